/*
 * Single-method callback that receives a StationModel when a task completes.
 */
package com.media.miplayer.interfaces;

import com.media.miplayer.models.StationModel;

public interface GetStreamTaskCallback {
    void onComplete(StationModel stationModel);
}
