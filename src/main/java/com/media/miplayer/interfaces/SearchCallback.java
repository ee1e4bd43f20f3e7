/*
 * Callback that reports a call's start, an Object result list with a hasMore flag, or failure.
 */
package com.media.miplayer.interfaces;

import java.util.List;

public interface SearchCallback {
    void onStartCall();
    void onComplete(List<Object> results, Boolean hasMore);
    void onError();
}
