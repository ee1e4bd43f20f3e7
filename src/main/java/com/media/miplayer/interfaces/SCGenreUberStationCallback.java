/*
 * Callback that reports a call's start, an untyped Object result list, or failure.
 */
package com.media.miplayer.interfaces;

import java.util.List;

public interface SCGenreUberStationCallback {
    void onStartCall();
    void onComplete(List<Object> results);
    void onError();
}
