/*
 * Callback that reports a call's start, its StationModel list result, or its failure.
 */
package com.media.miplayer.interfaces;

import com.media.miplayer.models.StationModel;

import java.util.List;

public interface ConfigCallback {
    void onStartCall();
    void onComplete(List<StationModel> results);
    void onError();
}
