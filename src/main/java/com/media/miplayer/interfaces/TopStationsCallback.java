/*
 * Callback for loading top stations: notified on start, with the loaded list, or on error.
 */
package com.media.miplayer.interfaces;

import com.media.miplayer.models.StationModel;

import java.util.List;

public interface TopStationsCallback {
    void onStartCall();

    void onComplete(List<StationModel> stationList);

    void onError();
}
