/*
 * Completion callback that hands back a single URL string.
 */
package com.media.miplayer.interfaces;

public interface GetUberImageCallback {
    void onComplete(String url);
}
