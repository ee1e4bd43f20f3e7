package com.media.miplayer.interfaces;

import com.media.miplayer.models.SongModel;

/**
 * Callback interface on update of metadata
 */
public interface OnMetadataUpdate {
    /**
     * Delivers the song metadata each time an update arrives.
     */
    void onUpdate(SongModel songModel);
}
