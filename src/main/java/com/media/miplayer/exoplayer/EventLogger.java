package com.media.miplayer.exoplayer;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.media.miplayer.utils.AppApplication;
import com.media.miplayer.utils.Logger;

/**
 * Hears the player's analytics events. It hands the audio session id on to the application,
 * where the equalizer reads it.
 */
public class EventLogger implements AnalyticsListener {

    @Override
    public void onAudioSessionIdChanged(EventTime eventTime, int audioSessionId) {
        Logger.show("audioSessionId: " + audioSessionId);
        AppApplication.getInstance().setAudioSessionId(audioSessionId);
    }
}
