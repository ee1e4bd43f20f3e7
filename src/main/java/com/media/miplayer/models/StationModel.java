/*
 * Serializable record of one station and, optionally, the track playing on it. Most fields are
 * plain get/set pairs. The song, artist and album strings can be set but are read back only
 * through getSongName, which combines them into a display label. The selected and shown flags
 * start false, and the last-played value starts at -1, until they are set.
 */
package com.media.miplayer.models;

import android.text.TextUtils;

import java.io.Serializable;

public class StationModel implements Serializable {

    private String stationId;
    private String stationName;
    private String stationGenre;
    private String stationCountry;
    /**
     * An int code; ModelParser sets it to Constants.STREAM_TYPE_USER_ADDED for streams the user
     * adds.
     */
    private int directoryType;
    private String stationBitrate;
    private String stationCity;
    private String streamLink;
    private String imageLink;
    /**
     * The track fields have public setters but private getters. Album is stored, but getSongName
     * does not use it.
     */
    private String song;
    private String artist;
    private String album;

    /**
     * Stays -1 until setLastPlayedDT is called; the unit is whatever callers store.
     */
    private long lastPlayedDT = -1;
    /**
     * UI state flags; nothing in this class ties them to the other fields.
     */
    private boolean selected = false;
    private boolean shown = false;


    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }


    public String getStationGenre() {
        return stationGenre;
    }

    public void setStationGenre(String stationGenre) {
        this.stationGenre = stationGenre;
    }


    public String getStationCountry() {
        return stationCountry;
    }

    public void setStationCountry(String stationCountry) {
        this.stationCountry = stationCountry;
    }

    public int getDirectoryType() {
        return directoryType;
    }

    public void setDirectoryType(int directoryType) {
        this.directoryType = directoryType;
    }

    public String getStationBitrate() {
        return stationBitrate;
    }

    public void setStationBitrate(String stationBitrate) {
        this.stationBitrate = stationBitrate;
    }

    public String getStationCity() {
        return stationCity;
    }

    public void setStationCity(String stationCity) {
        this.stationCity = stationCity;
    }


    public String getStreamLink() {
        return streamLink;
    }

    public void setStreamLink(String streamLink) {
        this.streamLink = streamLink;
    }


    public long getLastPlayedDT() {
        return lastPlayedDT;
    }

    public void setLastPlayedDT(long lastPlayedDT) {
        this.lastPlayedDT = lastPlayedDT;
    }

    public void setSong(String song) {
        this.song = song;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    private String getSong() {
        return song;
    }

    private String getArtist() {
        return artist;
    }

    private String getAlbum() {
        return album;
    }

    /**
     * Builds a label from song and artist, treating null and empty alike through
     * TextUtils.isEmpty. For example, song "A" with artist "B" gives "A - B", song "A" alone gives
     * "A", and artist "B" alone gives "B". With neither set it returns an empty string, never
     * null.
     */
    public String getSongName() {
        StringBuilder songName = new StringBuilder();
        if (!TextUtils.isEmpty(getSong())) {

            if (!TextUtils.isEmpty(getArtist())) {
                songName.append(getSong() + " - " + getArtist());
            } else {
                songName.append(getSong());
            }
        } else {
            if (!TextUtils.isEmpty(getArtist())) {
                songName.append(getArtist());
            }
        }
        return songName.toString();
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isShown() {
        return shown;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public String getImageLink() {
        return imageLink;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }
}
