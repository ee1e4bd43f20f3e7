/*
 * Receives player state messages on a Handler and passes each MetaDataModel to a registered
 * listener. It keeps the latest model and the last state that was not a metadata update.
 * getMetadata can replay those, and isPlaying reads them. On a successful play it counts the play,
 * updates recent stations and sends one analytics event. The directory type and favorite status
 * decide which event that is.
 */
package com.media.miplayer.utils;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.media.miplayer.interfaces.ServiceMessageResponse;
import com.media.miplayer.models.MetaDataModel;

public class MessageHandler extends Handler {
    ServiceMessageResponse responseListener;
    MetaDataModel metaDataModel;
    int metadataLastState = 0;

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        try {
            // Messages that arrive before setResponseListener are dropped, and the cached model is
            // not updated.
            if (responseListener != null) {

                metaDataModel = (MetaDataModel) msg.getData().getSerializable("messageDataKey");
                // Metadata updates do not replace the remembered state. After PLAY_SUCCESSFUL and
                // then METADATA_UPDATE, the remembered state stays PLAY_SUCCESSFUL.
                if (metaDataModel.getState() != PlayerStates.METADATA_UPDATE)
                    metadataLastState = metaDataModel.getState();
                if (metaDataModel.getState() == PlayerStates.PLAY_SUCCESSFUL) {
                    // The count goes up before the listener is told, so the listener already sees
                    // the new count.
                    AppApplication.getInstance().incrementSuccessPlayCount();
                }
                responseListener.onMediaStateChange(metaDataModel);
                if (metaDataModel.getState() == PlayerStates.PLAY_SUCCESSFUL) {
                    // Stations without a name are not added to recents.
                    if (!TextUtils.isEmpty(metaDataModel.getStationModel().getStationName())) {
                        AppApplication.getInstance().updateRecents(metaDataModel.getStationModel());
                    }
                    // An analytics failure is caught here, so it cannot skip any later step in
                    // this method.
                    try {
                        sendAnalytics();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (metaDataModel != null) {
                    if (metaDataModel.getState() == PlayerStates.PLAY_SUCCESSFUL) {
                        AppApplication.getInstance();
                    }

                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setResponseListener(ServiceMessageResponse responseListener) {
        this.responseListener = responseListener;
    }

    public void getMetadata() {
        if (responseListener != null && metaDataModel != null) {
            // This overwrites the state on the cached model itself, so any holder of that object
            // also sees the replayed state.
            metaDataModel.setState(metadataLastState);
            responseListener.onMediaStateChange(metaDataModel);
        }
    }

    public boolean isPlaying() {
        if (metaDataModel != null) {
            // METADATA_UPDATE counts as playing, because those updates arrive during playback.
            return metaDataModel.getState() == PlayerStates.PLAY_INITIATED ||
                    metaDataModel.getState() == PlayerStates.PLAY_SUCCESSFUL ||
                    metaDataModel.getState() == PlayerStates.METADATA_UPDATE;
        } else {
            return false;
        }
    }

    public void sendAnalytics() throws Exception {
        if(metaDataModel==null) return;
        if(metaDataModel.getStationModel()==null) return;
        // Shoutcast and Uber stations send the directory-favorite event if they are in favorites.
        // Otherwise each sends its own directory event.
        if (metaDataModel.getStationModel().getDirectoryType() == Constants.STREAM_TYPE_SHOUTCAST_STATION_ADDED) {
            if (AppApplication.getInstance().isStationInFav(metaDataModel.getStationModel())) {
                AnalyticsHandler.getInstance().sendSuccessPlayDirFavoriteEvent(metaDataModel.getStationModel().getStationName(), metaDataModel.getStationModel().getStationId());
            } else {
                AnalyticsHandler.getInstance().sendSuccessPlayShoutcastEvent(metaDataModel.getStationModel().getStationName(), metaDataModel.getStationModel().getStationId());
            }
        } else if (metaDataModel.getStationModel().getDirectoryType() == Constants.STREAM_TYPE_UBER_STATION_ADDED) {
            if (AppApplication.getInstance().isStationInFav(metaDataModel.getStationModel())) {
                AnalyticsHandler.getInstance().sendSuccessPlayDirFavoriteEvent(metaDataModel.getStationModel().getStationName(), metaDataModel.getStationModel().getStationId());
            } else {
                AnalyticsHandler.getInstance().sendSuccessPlayUberEvent(metaDataModel.getStationModel().getStationName(), metaDataModel.getStationModel().getStationId());

            }
        } else if (metaDataModel.getStationModel().getDirectoryType() == Constants.STREAM_TYPE_USER_ADDED && !TextUtils.isEmpty(metaDataModel.getStationModel().getStationName())) {
            AnalyticsHandler.getInstance().sendSuccessPlayUserFavoriteEvent(metaDataModel.getStationModel().getStationName(), metaDataModel.getStationModel().getStreamLink());
        } else if (metaDataModel.getStationModel().getDirectoryType() == Constants.STREAM_TYPE_USER_ADDED && TextUtils.isEmpty(metaDataModel.getStationModel().getStationName())) {
            AnalyticsHandler.getInstance().sendSuccessPlayUserStreamEvent(metaDataModel.getStationModel().getStreamLink());
        }
    }

}
