/*
 * Callback for a genre request: notified on start, with results, or on error.
 */
package com.media.miplayer.interfaces;

import java.util.List;

public interface SCGenreCallback {
    void onStartCall();

    void onComplete(List<Object> results);

    void onError();
}
