/*
 * Receiver for mini player controls; the favorite handler returns a boolean result.
 */
package com.media.miplayer.interfaces;

public interface MiniPlayerEventListener {
    boolean onMiniPlayerFavorite(boolean flag);

    void onMiniPlayerPlay();

    void onMiniPlayerPause();

    void onMiniPlayerStop();
}
