/*
 * Single-method callback signalling that data should be updated; it carries no arguments.
 */
package com.media.miplayer.interfaces;

public interface FPMetaDataUpdateCallback {
    void updateData();
}
