/*
 * Callback that reports a call's start, its StationModel list result, or failure.
 */
package com.media.miplayer.interfaces;

import com.media.miplayer.models.StationModel;

import java.util.List;

public interface TopUberStationsCallback {
    void onStartCall();
    void onComplete(List<StationModel> stationList);
    void onError();
}
