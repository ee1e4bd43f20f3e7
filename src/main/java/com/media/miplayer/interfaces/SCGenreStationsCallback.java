/*
 * Callback for a station request that reports its start, its results with a hasMore flag, or an
 * error.
 */
package com.media.miplayer.interfaces;

import com.media.miplayer.models.StationModel;

import java.util.List;

public interface SCGenreStationsCallback {
    void onStartCall();
    void onComplete(List<StationModel> results, Boolean hasMore);
    void onError();
}
