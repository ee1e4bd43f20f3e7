/*
 * Receives media state changes as a MetaDataModel, and favorite toggles keyed by station id with
 * the new favorite flag.
 */
package com.media.miplayer.interfaces;

import com.media.miplayer.models.MetaDataModel;

/**
 * MediaStreamService Callback Interface<br>
 */
public interface ServiceMessageResponse {

    void onMediaStateChange(MetaDataModel metaDataModel);

    void toggleFavIB(String stationId, boolean isFavorite);
}
