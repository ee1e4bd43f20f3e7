/*
 * Builds a StationModel for a stream address the user supplies. It fills in a fixed id, name and
 * genre and marks the model with the user-added directory type.
 */
package com.media.miplayer.models;

import com.media.miplayer.utils.Constants;

public class ModelParser {

    public static StationModel parse(String shoutcastUrl) {
        StationModel stationModel = new StationModel();
        stationModel.setStationId("-1");
        stationModel.setStationName("");
        stationModel.setStationGenre("USER");
        stationModel.setStreamLink(shoutcastUrl);
        stationModel.setDirectoryType(Constants.STREAM_TYPE_USER_ADDED);
        return stationModel;
    }
}
