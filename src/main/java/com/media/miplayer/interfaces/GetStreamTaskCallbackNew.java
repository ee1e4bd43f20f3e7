/*
 * Completion callback that passes its result as a plain Object, so receivers must cast it.
 */
package com.media.miplayer.interfaces;

public interface GetStreamTaskCallbackNew {
    void onComplete(Object stationModel);
}
