/*
 * Sends Firebase Analytics events and user properties. Each public method builds a Bundle or a
 * name and value pair. It then passes them to a private helper, which looks up the
 * FirebaseAnalytics instance from the application context on every call. getInstance returns a new
 * handler each time, so no state is kept between calls.
 */
package com.media.miplayer.utils;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseAnalyticsHandler {
    private FirebaseAnalytics mFirebaseAnalytics;
    Bundle bundle;
    public class Events {
        /**
         * Used as the user property name when a directory station is added to favorites.
         */
        public static final String ANALYTICS_CATEGORY_FAVORITES = "FavoriteS";
    }

    public static FirebaseAnalyticsHandler getInstance() {
        return new FirebaseAnalyticsHandler();
    }

    private void sendAnalyticsEvent(String event, Bundle bundle) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(AppApplication.getInstance().getApplicationContext());
        mFirebaseAnalytics.logEvent(event, bundle);
    }

    public void sendAttemptToPlayEvent(String id, String streamLink) {
        bundle = new Bundle();
        // Only the first 36 characters of the stream link are sent. A 50-character link loses its
        // last 14.
        if (streamLink.length() > 36) {
            streamLink = streamLink.substring(0, 36);
        }
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        // The shortened link goes in the content type parameter of the SELECT_CONTENT event.
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, streamLink);
        sendAnalyticsEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    public void sendSearchEvent(String searchTerm) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, searchTerm);
        sendAnalyticsEvent(FirebaseAnalytics.Event.SEARCH, bundle);
    }

    public void sendAddToFavFromDirEvent(String dirName) {
        // Recorded as a user property rather than an event, so each call overwrites the previous
        // directory name.
        sendAnalyticsUserProperty(Events.ANALYTICS_CATEGORY_FAVORITES, dirName);
    }

    private void sendAnalyticsUserProperty(String name, String value) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(AppApplication.getInstance().getApplicationContext());
        mFirebaseAnalytics.setUserProperty(name, value);
    }

}
