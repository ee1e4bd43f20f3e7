package com.media.miplayer.models;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * The song a stream is playing, as read from its ICY metadata, with the stream's bitrate.
 */
public class SongModel implements Serializable {
    private String title;
    private String artist;
    private String bitrate;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getBitrate() {
        return bitrate;
    }

    public void setBitrate(String bitrate) {
        this.bitrate = bitrate;
    }

    /**
     * "Artist - Title", or the title alone when there is no artist.
     */
    public String getSong() {
        if (TextUtils.isEmpty(artist))
            return title;
        if (TextUtils.isEmpty(title))
            return artist;
        return artist + " - " + title;
    }
}
