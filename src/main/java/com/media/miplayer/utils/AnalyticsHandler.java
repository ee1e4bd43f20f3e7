/*
 * Sends Google Analytics events describing app activity, all through one lazily created global
 * tracker. Each public send method pairs a fixed category string from Events with an action. The
 * action is the country code, the launch count, "DIB" or "POSTE" for error codes 1 or 2, a caller
 * string, or caller parameters joined by getHashedString. sendAnalyticsEvent fetches the tracker
 * via getTracker, which caches one Tracker per TrackerName under the instance lock, and attaches
 * the country code as every hit's label. Callers reach the instance through getInstance, which
 * returns the handler held by AppApplication.
 */
package com.media.miplayer.utils;

import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.media.miplayer.R;

import java.util.HashMap;

/**
 * Clase para analytics
 */

public class AnalyticsHandler {


    /**
     * Holds only string constants, and each value is sent verbatim as a hit category. The class is
     * an inner, non-static class, but the constants are compile-time values, so code reads them as
     * Events.NAME without any AnalyticsHandler instance.
     */
    public class Events {
        public static final String ANALYTICS_CATEGORY_STARTUP = "Startup";
        public static final String ANALYTICS_CATEGORY_SEARCH = "Search";
        public static final String ANALYTICS_CATEGORY_FAVORITES = "FavoriteS";
        public static final String ANALYTICS_CATEGORY_FAVORITEL = "FavoriteL";
        public static final String ANALYTICS_CATEGORY_DOWNLOAD = "Downloads";
        public static final String ANALYTICS_CATEGORY_PLAY = "Play";
        public static final String ANALYTICS_CATEGORY_PLAY_SHOUTCAST = "PlaySHOUT";
        public static final String ANALYTICS_CATEGORY_PLAYS = "PlayS";
        public static final String ANALYTICS_CATEGORY_PLAYD = "PlayD";
        public static final String ANALYTICS_CATEGORY_PLAYL = "PlayL";
        public static final String ANALYTICS_CATEGORY_PLAYU = "PlayU";
        public static final String ANALYTICS_CATEGORY_PLAY_RECENTS = "PlayRecents";
        public static final String ANALYTICS_CATEGORY_PLAY_SC_TOP = "PlaySCTop";
        public static final String ANALYTICS_CATEGORY_PLAY_SC_GENRE = "PlaySCGenre";
        public static final String ANALYTICS_CATEGORY_PLAYT = "PlayT";
        public static final String ANALYTICS_CATEGORY_PLAYM = "PlayM";
        public static final String ANALYTICS_CATEGORY_ERROR_PLAY_SHOUTCAST = "Error_PlaySHOUT";
        public static final String ANALYTICS_CATEGORY_ERROR_PLAY_UBER = "Error_Play";
        public static final String ANALYTICS_CATEGORY_UBER_MUSIC_TALK = "Error_UBMusicTalk";
        public static final String ANALYTICS_CATEGORY_ERROR_SHOUTCAST_SEARCH = "Error_SHSearch";
        public static final String ANALYTICS_CATEGORY_ERROR_UBER_SEARCH = "Error_UBSearch";
        public static final String ANALYTICS_CATEGORY_ERROR_ALL_GENRE = "Error_AllGenre";
        public static final String ANALYTICS_CATEGORY_ERROR_TOP = "Error_SHTop";
        public static final String ANALYTICS_CATEGORY_ERROR_MUSIC = "Error_Music";
        public static final String ANALYTICS_CATEGORY_ERROR_GET_PLS = "Error_GETPLS";
        public static final String ANALYTICS_CATEGORY_ERROR_UBER_STREAM = "Error_UBStream";
        public static final String ANALYTICS_CATEGORY_ERROR_TALK = "Error_Talk";
        public static final String ANALYTICS_CATEGORY_CLICK_SHOUTCAST = "Click_Shoutcast";
        public static final String ANALYTICS_CATEGORY_CLICK_UBER = "Click_Uber";
        public static final String ANALYTICS_CATEGORY_CLICK_FAVORITE = "Click_Favorite";
        public static final String ANALYTICS_CATEGORY_CLICK_SETTINGS = "Click_Settings";
        public static final String ANALYTICS_CATEGORY_CLICK_FAB = "Click_FAB";
        public static final String ANALYTICS_CATEGORY_CLICK_STOP = "Click_STOP";
        public static final String ANALYTICS_CATEGORY_CLICK_RECENTS = "Click_Recents";
        public static final String ANALYTICS_CATEGORY_CONSENT_FORM_CLOSED = "CONSENT_CLOSED";
        public static final String ANALYTICS_CATEGORY_CONSENT_OPENED = "CONSENT_OPENED";
        public static final String ANALYTICS_CATEGORY_CONSENT_ERROR = "CONSENT_ERROR";
    }
    /**
     * Read and written only inside synchronized getTracker, so each TrackerName gets at most one
     * Tracker per handler instance.
     */
    private HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
    /**
     * Chooses which configuration getTracker builds; within this class only GLOBAL_TRACKER is ever
     * requested.
     */
    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }


    /**
     * Builds a tracker on the first request for a name, stores it, and returns the cached one on
     * every later call. The method is synchronized so two threads asking for the same name cannot
     * both create and store a tracker. APP_TRACKER is built from the property id in string
     * resources, GLOBAL_TRACKER from an XML tracker config, and anything else from the ecommerce
     * XML config.
     */
    synchronized Tracker getTracker(AppApplication app, TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {

            // Passing the application context keeps the analytics singleton from holding on to a
            // shorter-lived context.
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(app.getApplicationContext());
            Tracker tracker;
            if (trackerId == TrackerName.APP_TRACKER) {
                tracker = analytics
                        .newTracker(app.getString(R.string.analytics_api_id));

            } else if (trackerId == TrackerName.GLOBAL_TRACKER) {
                tracker = analytics.newTracker(R.xml.global_tracker);

            } else {
                tracker = analytics.newTracker(R.xml.ecommerce_tracker);

            }

            mTrackers.put(trackerId, tracker);


        }
        // Both the new and the cached path end here, so the caller always gets the instance stored
        // in the map.
        return mTrackers.get(trackerId);
    }

    /**
     * Single exit point for every event: global tracker, the given category and action, and the
     * country code as label. Click events therefore carry the country code twice, once as action
     * and once as label.
     */
    private void sendAnalyticsEvent(String category, String action) {
        Tracker t = this.getTracker(AppApplication.getInstance(), TrackerName.GLOBAL_TRACKER);

        t.send(new HitBuilders.EventBuilder().
                setCategory(category)
                .setAction(action)
                .setLabel(AppApplication.getCountryCode())
                .build());
    }

    /**
     * The handler is not a singleton by itself; this only works once AppApplication has created
     * its instance and handler.
     */
    public static AnalyticsHandler getInstance() {
        return AppApplication.getInstance().getAnalyticsHandler();
    }

    /**
     * Trims each parameter and joins them with "#". A blank parameter before the last becomes
     * "NA_#", and a blank last parameter becomes "_NA". For example ("US", " ", "rock ") gives
     * "US#NA_#rock", and ("a", "") gives "a#_NA". Elements must be non-null because trim is called
     * on each.
     */
    private String getHashedString(String... params) {
        StringBuilder res = new StringBuilder();
        for (int i = 0; i < params.length; i++) {

            // The last element gets no trailing separator, so the result never ends in "#".
            if (i == params.length - 1) {
                if (!TextUtils.isEmpty(params[i].trim())) {
                    res.append(params[i].trim());
                } else {
                    res.append("_NA");
                }

            } else {
                if (!TextUtils.isEmpty(params[i].trim())) {
                    res.append(params[i].trim() + "#");

                } else {
                    res.append("NA_#");
                }

            }
        }
        // Every element appends at least one character, so the builder is empty only when no
        // parameters were passed, and then the result is "NA".
        return res.toString().trim().length() > 0 ? res.toString() : "NA";
    }

    public void sendAppDownloadEvent() {
        // Fires only when the launch count is exactly 1; any other count sends nothing, so repeat
        // launches are not reported as downloads.
        boolean condition = AppApplication.getInstance().getAppCount() == 1;
        if (condition) {
            this.sendAnalyticsEvent(Events.ANALYTICS_CATEGORY_DOWNLOAD, AppApplication.getCountryCode());
        }

    }

    /**
     * The startup action is the joined parameter string, for example ("US", "v") gives "US#v".
     */
    public void sendAppStartupEvent(String... mhash) {


        this.sendAnalyticsEvent(Events.ANALYTICS_CATEGORY_STARTUP, getHashedString(mhash));
    }

    public void sendAttemptToPlayEvent() {


        // The action is the launch count as decimal text, so a count of 3 is sent as "3".
        this.sendAnalyticsEvent(Events.ANALYTICS_CATEGORY_PLAY, String.valueOf(AppApplication.getInstance().getAppCount()));
    }

    /**
     * The success-play and attempt-play methods below all share this shape: a fixed category plus
     * the parameters joined by getHashedString.
     */
    public void sendSuccessPlayShoutcastEvent(String... mhash) {


        this.sendAnalyticsEvent(Events.ANALYTICS_CATEGORY_PLAY_SHOUTCAST, getHashedString(mhash));
    }


    /**
     * Reported under category "PlayS".
     */
    public void sendSuccessPlayUberEvent(String... mhash) {


        this.sendAnalyticsEvent(Events.ANALYTICS_CATEGORY_PLAYS, getHashedString(mhash));
    }

    /**
     * Reported under category "PlayD".
     */
    public void sendSuccessPlayDirFavoriteEvent(String... mhash) {


        this.sendAnalyticsEvent(Events.ANALYTICS_CATEGORY_PLAYD, getHashedString(mhash));
    }

    /**
     * Reported under category "PlayL".
     */
    public void sendSuccessPlayUserStreamEvent(String... mhash) {


        this.sendAnalyticsEvent(Events.ANALYTICS_CATEGORY_PLAYL, getHashedString(mhash));
    }

    public void sendSuccessPlayUserFavoriteEvent(String... mhash) {


        this.sendAnalyticsEvent(Events.ANALYTICS_CATEGORY_PLAYU, getHashedString(mhash));
    }
    public void sendSuccessPlayRecentsEvent(String... mhash) {


        this.sendAnalyticsEvent(Events.ANALYTICS_CATEGORY_PLAY_RECENTS, getHashedString(mhash));
    }

    /**
     * Attempts from the top list and from a genre use separate categories, "PlaySCTop" and
     * "PlaySCGenre", so they can be counted apart.
     */
    public void sendAttemptPlayFromSCTopEvent(String... mhash) {


        this.sendAnalyticsEvent(Events.ANALYTICS_CATEGORY_PLAY_SC_TOP, getHashedString(mhash));
    }

    public void sendAttemptPlayFromSCGenreEvent(String... mhash) {


        this.sendAnalyticsEvent(Events.ANALYTICS_CATEGORY_PLAY_SC_GENRE, getHashedString(mhash));
    }

    /**
     * The music attempt reports under "PlayM" and the talk attempt under "PlayT".
     */
    public void sendAttemptPlayFromUBMusicEvent(String... mhash) {


        this.sendAnalyticsEvent(Events.ANALYTICS_CATEGORY_PLAYM, getHashedString(mhash));
    }

    public void sendAttemptPlayFromUBTalkEvent(String... mhash) {


        this.sendAnalyticsEvent(Events.ANALYTICS_CATEGORY_PLAYT, getHashedString(mhash));
    }


    /**
     * Playback failures use the same joined-parameter action as successes, so a failure can be
     * matched to its success event by action text.
     */
    public void sendErrorPlayFromSCEvent(String... mhash) {


        this.sendAnalyticsEvent(Events.ANALYTICS_CATEGORY_ERROR_PLAY_SHOUTCAST, getHashedString(mhash));
    }

    public void sendErrorPlayFromUberEvent(String... mhash) {


        this.sendAnalyticsEvent(Events.ANALYTICS_CATEGORY_ERROR_PLAY_UBER, getHashedString(mhash));
    }

    /**
     * Code 1 sends "DIB" and code 2 sends "POSTE"; any other code, including 0, sends nothing. The
     * error-task methods that follow map codes the same way and differ only in category.
     */
    public void sendErrorSCSearchTaskEvent(int errorCode) {

        if (errorCode == 1) {
            this.sendAnalyticsEvent(Events.ANALYTICS_CATEGORY_ERROR_SHOUTCAST_SEARCH, "DIB");

        } else if (errorCode == 2) {

            this.sendAnalyticsEvent(Events.ANALYTICS_CATEGORY_ERROR_SHOUTCAST_SEARCH, "POSTE");

        }

    }

    /**
     * Same code mapping as above, under category "Error_UBSearch".
     */
    public void sendErrorUBSearchTaskEvent(int errorCode) {

        if (errorCode == 1) {
            this.sendAnalyticsEvent(Events.ANALYTICS_CATEGORY_ERROR_UBER_SEARCH, "DIB");

        } else if (errorCode == 2) {

            this.sendAnalyticsEvent(Events.ANALYTICS_CATEGORY_ERROR_UBER_SEARCH, "POSTE");

        }

    }

    /**
     * Same code mapping, under category "Error_AllGenre".
     */
    public void sendErrorSCAllGenreTaskEvent(int errorCode) {

        if (errorCode == 1) {
            this.sendAnalyticsEvent(Events.ANALYTICS_CATEGORY_ERROR_ALL_GENRE, "DIB");

        } else if (errorCode == 2) {

            this.sendAnalyticsEvent(Events.ANALYTICS_CATEGORY_ERROR_ALL_GENRE, "POSTE");

        }

    }

    /**
     * Same code mapping, under category "Error_SHTop".
     */
    public void sendErrorSCTopTaskEvent(int errorCode) {

        if (errorCode == 1) {
            this.sendAnalyticsEvent(Events.ANALYTICS_CATEGORY_ERROR_TOP, "DIB");

        } else if (errorCode == 2) {

            this.sendAnalyticsEvent(Events.ANALYTICS_CATEGORY_ERROR_TOP, "POSTE");

        }

    }

    /**
     * Same code mapping, under category "Error_UBMusicTalk".
     */
    public void sendErrorUberMusicTalkTaskEvent(int errorCode) {

        if (errorCode == 1) {
            this.sendAnalyticsEvent(Events.ANALYTICS_CATEGORY_UBER_MUSIC_TALK, "DIB");

        } else if (errorCode == 2) {

            this.sendAnalyticsEvent(Events.ANALYTICS_CATEGORY_UBER_MUSIC_TALK, "POSTE");

        }

    }

    /**
     * Same code mapping, under category "Error_GETPLS".
     */
    public void sendErrorGetPlsTaskEvent(int errorCode) {

        if (errorCode == 1) {
            this.sendAnalyticsEvent(Events.ANALYTICS_CATEGORY_ERROR_GET_PLS, "DIB");

        } else if (errorCode == 2) {

            this.sendAnalyticsEvent(Events.ANALYTICS_CATEGORY_ERROR_GET_PLS, "POSTE");

        }

    }


    /**
     * Adding a favorite from the directory reports under "FavoriteS", and adding one from a user
     * stream reports under "FavoriteL".
     */
    public void sendAddToFavFromDirEvent(String... mhash) {


        this.sendAnalyticsEvent(Events.ANALYTICS_CATEGORY_FAVORITES, getHashedString(mhash));
    }

    public void sendAddToFavFromUserEvent(String... mhash) {


        this.sendAnalyticsEvent(Events.ANALYTICS_CATEGORY_FAVORITEL, getHashedString(mhash));
    }

    /**
     * The search action is the joined parameters, for example ("jazz", "") gives "jazz#_NA".
     */
    public void sendSearchEvent(String... mhash) {


        this.sendAnalyticsEvent(Events.ANALYTICS_CATEGORY_SEARCH, getHashedString(mhash));
    }

    /**
     * Navigation click events send the country code as both action and label and take no
     * arguments.
     */
    public void sendClickNavShoutcastEvent() {


        this.sendAnalyticsEvent(Events.ANALYTICS_CATEGORY_CLICK_SHOUTCAST, AppApplication.getCountryCode());
    }

    public void sendClickNavUberEvent() {


        this.sendAnalyticsEvent(Events.ANALYTICS_CATEGORY_CLICK_UBER, AppApplication.getCountryCode());
    }

    public void sendClickNavFavoriteEvent() {


        this.sendAnalyticsEvent(Events.ANALYTICS_CATEGORY_CLICK_FAVORITE, AppApplication.getCountryCode());
    }

    public void sendClickNavRecentsEvent() {


        this.sendAnalyticsEvent(Events.ANALYTICS_CATEGORY_CLICK_RECENTS, AppApplication.getCountryCode());
    }
    public void sendClickNavSettingsEvent() {


        this.sendAnalyticsEvent(Events.ANALYTICS_CATEGORY_CLICK_SETTINGS, AppApplication.getCountryCode());
    }

    /**
     * The FAB click event follows the same country-code pattern as the navigation clicks.
     */
    public void sendClickFabEvent() {


        this.sendAnalyticsEvent(Events.ANALYTICS_CATEGORY_CLICK_FAB, AppApplication.getCountryCode());
    }

    public void sendClickStopEvent() {


        this.sendAnalyticsEvent(Events.ANALYTICS_CATEGORY_CLICK_STOP, AppApplication.getCountryCode());
    }

    /**
     * String.valueOf turns a null url into the text "null" instead of throwing, so a missing url
     * is still reported.
     */
    public void sendErrorUberStreamEvent(String url) {


        this.sendAnalyticsEvent(Events.ANALYTICS_CATEGORY_ERROR_UBER_STREAM, String.valueOf(url));
    }

    /**
     * Same code mapping as the other task errors, under category "Error_Music".
     */
    public void sendErrorUBMusicTaskEvent(int errorCode) {

        if (errorCode == 1) {
            this.sendAnalyticsEvent(Events.ANALYTICS_CATEGORY_ERROR_MUSIC, "DIB");

        } else if (errorCode == 2) {

            this.sendAnalyticsEvent(Events.ANALYTICS_CATEGORY_ERROR_MUSIC, "POSTE");

        }

    }

    /**
     * Same code mapping, under category "Error_Talk".
     */
    public void sendErrorUBTalkTaskEvent(int errorCode) {

        if (errorCode == 1) {
            this.sendAnalyticsEvent(Events.ANALYTICS_CATEGORY_ERROR_TALK, "DIB");

        } else if (errorCode == 2) {

            this.sendAnalyticsEvent(Events.ANALYTICS_CATEGORY_ERROR_TALK, "POSTE");

        }

    }

    /**
     * The three consent methods pass the caller's string through unchanged as the action, with no
     * joining or trimming.
     */
    public void sendConsentOpenAnalytics(String paramsString) {

        this.sendAnalyticsEvent(Events.ANALYTICS_CATEGORY_CONSENT_OPENED, paramsString);

    }

    public void sendConsentClosedAnalytics(String paramsString) {

            this.sendAnalyticsEvent(Events.ANALYTICS_CATEGORY_CONSENT_FORM_CLOSED, paramsString);

    }

    public void sendConsentErrorAnalytics(String paramsString) {

        this.sendAnalyticsEvent(Events.ANALYTICS_CATEGORY_CONSENT_ERROR, paramsString);

    }


}
