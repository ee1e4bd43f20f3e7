package com.media.miplayer.models;

public class ModelParser {

    /**
     * No parsing takes place: the URL is stored exactly as given, null included, and the other
     * fields get fixed values.
     */
    public static StationModel parse(String shoutcastUrl) {
        StationModel stationModel = new StationModel();
        stationModel.setStationId("-1");
        stationModel.setStationName("");
        stationModel.setStationGenre("USER");
        stationModel.setStreamLink(shoutcastUrl);
        stationModel.setDirectoryType(1);
        return stationModel;
    }
}
