package com.media.miplayer.models;

/**
 * A Shoutcast genre with its station count as the directory sent it.
 */
public class SCGenreDataModel {
    private String genreName;
    private String count;

    public String getGenreName() {
        return genreName;
    }

    public void setGenreName(String genreName) {
        this.genreName = genreName;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    /**
     * The count as a number, 0 when it does not parse.
     */
    public int getCountInt() {
        try {
            return Integer.parseInt(count.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
