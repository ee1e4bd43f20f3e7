/*
 * Callback that receives a station whose favorite status should be refreshed.
 */
package com.media.miplayer.interfaces;

import com.media.miplayer.models.StationModel;

public interface FavoriteUpdateListener {
    void updateFavorites(StationModel model);
}
