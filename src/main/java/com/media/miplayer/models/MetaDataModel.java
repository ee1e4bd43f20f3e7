/*
 * Serializable bundle that carries a song, a station and an int state as one object, for example
 * through ServiceMessageResponse.onMediaStateChange.
 */
package com.media.miplayer.models;

import java.io.Serializable;

public class MetaDataModel implements Serializable {
    private SongModel songModel;
    private StationModel stationModel;
    /**
     * Raw int whose meaning comes from the code that sets it; it is 0 until setState is called.
     */
    private int state;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public StationModel getStationModel() {
        return stationModel;
    }

    public void setStationModel(StationModel stationModel) {
        this.stationModel = stationModel;
    }

    public SongModel getSongModel() {
        return songModel;
    }

    public void setSongModel(SongModel songModel) {
        this.songModel = songModel;
    }
}
