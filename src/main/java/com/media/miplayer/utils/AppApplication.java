/*
 * Acts as the process-wide Application object that other classes reach through the static
 * getInstance() once onCreate has run. It holds shared config, cached station lists, the playback
 * handler and database access. Each call to play, rePlay or stop starts the MediaPlayerExo service
 * with an intent carrying a station model, a Messenger wrapping the shared MessageHandler and a
 * requested PlayerStates value. That handler is given whichever ServiceMessageResponse was
 * registered through setCallback. Config is parsed lazily from a bundled JSON asset and the launch
 * count is read lazily from the database; both are cached in fields until reset or process death.
 * The dialogs, keyboard helpers, recents broadcasts and ExoPlayer data source factories all build
 * on this same shared state.
 */
package com.media.miplayer.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Messenger;
import android.support.multidex.MultiDexApplication;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.media.miplayer.R;
import com.media.miplayer.asynctasks.GetStreamTask;
import com.media.miplayer.database.DbDataSource;
import com.media.miplayer.interfaces.GetStreamTaskCallback;
import com.media.miplayer.interfaces.ServiceMessageResponse;
import com.media.miplayer.models.ConfigModel;
import com.media.miplayer.models.ModelParser;
import com.media.miplayer.models.StationModel;
import com.media.miplayer.services.MediaPlayerExo;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class AppApplication extends MultiDexApplication {

    //keys for sending data and messenger to service for playback
    public static final String MESSENGER_KEY = "service_messenger_key";
    /**
     * Extra key for the StationModel sent to the player service; stop() also sends it so the
     * service knows which station the kill request refers to.
     */
    public static final String MEDIA_MODEL_KEY = "service_media_request_play_model";
    /**
     * Extra key for the PlayerStates request code, REQ_PLAY from play() or REQ_KILL from stop().
     */
    public static final String REQUEST_PLAY_STATE = "request_play_state";
    public static final String SERVICE_MESSANGER = "messanger_for_service";

    /**
     * Counts successful plays since start or the last reset(); showRateUs only fires when this
     * equals exactly Constants.RATE_US_DIALOG_AFTER_SUCCESS_COUNT, so later plays past that value
     * never trigger it.
     */
    private int successPlayCount = 0;

    //to compare weather to show rate us dialog or not
    private int appCount = -1;

    //sempafor to keep track weather rate us dialog is already showed for this instance of app
    private boolean isRateUsDialogShowed = false;

    /**
     * Assigned in onCreate, so getInstance() returns null if anything calls it before the
     * Application has been created.
     */
    public static AppApplication appClass;
    private ConfigModel configData;
    protected String userAgent;
    public List<Object> scGenreList;
    public List<StationModel> uberMusicTalkStationList;
    public List<Object> topStationsList;
    private AnalyticsHandler analyticsHandler;
    private InputMethodManager inputMethodManager;

    /**
     * Created on demand by play() or getMessageHandler() and dropped by reset(); a new Messenger
     * around it goes out with every service request so replies come back to this instance.
     */
    private MessageHandler playerMessageHandler;
    private StationModel currentStationModel;

    private DbDataSource dbDataSource;


    /**
     * Plain int holder shared across screens through getGlobalState/setGlobalState; nothing in
     * this class reads it.
     */
    private int GLOBAL_STATE;

    /**
     * Static so getEqPref() can be called without an instance, but it stays null until onCreate
     * opens the preferences.
     */
    private static SharedPreferences eqPref;

    private int playCount = 0;


    //callback notified with player service messages
    private ServiceMessageResponse messageCallback;


    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());
        FontsOverride.setDefaultFont(this, "MONOSPACE", "fonts/DroidSans.ttf");

        //initializing shared prefereeences which holds save EQ state
        eqPref = getSharedPreferences(Constants.SAVE_EQ, 0);

        // Must be set before the getInstance() calls below, including the input method manager
        // lookup, or they would receive null.
        appClass = this;
        // The user agent is built once here and reused by every HTTP data source factory, so
        // buildHttpDataSourceFactory must not run before onCreate.
        userAgent = Util.getUserAgent(this, getString(R.string.app_name));
        analyticsHandler = new AnalyticsHandler();

        //call to get appcount
        getAppCount();
        AnalyticsHandler.getInstance().sendAppDownloadEvent();

        //Initialize input method manager for global use
        inputMethodManager = (InputMethodManager) AppApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);

        //Initialize databse
        dbDataSource = new DbDataSource(this);
    }

    public static AppApplication getInstance() {
        return appClass;
    }

    public AnalyticsHandler getAnalyticsHandler() {
        return analyticsHandler;
    }

    /**
     * Parses the asset on first use and caches the result; if parsing throws, the exception is
     * only printed, null is returned and the next call tries again.
     */
    public ConfigModel getConfigData() {
        if (configData == null) {
            try {
                configData = getHomeData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return configData;
    }

    /**
     * Reads the whole asset line by line into one string, dropping line breaks, which JSONObject
     * accepts. It then fills a ConfigModel from the ADCONF and IB objects; a missing key makes
     * getString throw, and the exception reaches getConfigData.
     */
    private ConfigModel getHomeData() throws Exception {

        StringBuilder buf = new StringBuilder();
        InputStream json = getAssets().open("default_cv.txt");
        BufferedReader in = new BufferedReader(new InputStreamReader(json, "UTF-8"));
        String str;

        while ((str = in.readLine()) != null) {
            buf.append(str);
        }

        in.close();
        ConfigModel configData = new ConfigModel();

        JSONObject json1 = new JSONObject(buf.toString());

        //check version for new version of app
        PackageManager manager = this.getPackageManager();
        int versionCode;
        try {
            PackageInfo info = manager.getPackageInfo(
                    this.getPackageName(), PackageManager.GET_META_DATA);

            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Fallback version when the package lookup fails, so the comparison below still has a
            // value to work with.
            versionCode = 100;
        }

        // CV is stored as a string and must be numeric or parseInt throws; for example CV "105"
        // against an installed versionCode of 100 marks a new version, while "100" does not.
        int newVersionCode = Integer.parseInt(json1.getString("CV"));

        if (newVersionCode > versionCode) {
            configData.setNewVersion(true);
        } else
            configData.setNewVersion(false);

        // ADBAN is parsed with Boolean.parseBoolean, so any text other than a case-insensitive
        // "true" turns the banner off.
        configData.setAdBannerVisible(Boolean.parseBoolean((json1.getJSONObject("ADCONF").getString("ADBAN"))));
        configData.setAdInterstitial(json1.getJSONObject("ADCONF").getString("INT"));
        configData.setIbCode(json1.getJSONObject("IB").getString("IBCODE"));
        configData.setIbMessage(json1.getJSONObject("IB").getString("IBMessage"));
        configData.setIbUrl(json1.getJSONObject("IB").getString("IBURL"));

        return configData;
    }

    public List<Object> getSCGenreList() {
        return scGenreList;
    }

    /**
     * Copies the given items into a new list, so later changes to the caller's list do not show
     * here; a null argument throws from addAll. The getter returns the internal list itself.
     */
    public void setSCGenreList(List<Object> genreList) {
        this.scGenreList = new ArrayList<>();
        this.scGenreList.addAll(genreList);
    }

    public List<Object> getSCTopStationsList() {
        return topStationsList;
    }

    public void setSCTopStationsList(List<Object> topStationsList) {
        this.topStationsList = new ArrayList<>();
        this.topStationsList.addAll(topStationsList);
    }

    public List<StationModel> getUberMusicTalkStationList() {
        return uberMusicTalkStationList;
    }

    public void setUberMusicTalkStationList(List<StationModel> uberStationList) {
        this.uberMusicTalkStationList = new ArrayList<>();
        this.uberMusicTalkStationList.addAll(uberStationList);
    }

    /**
     * Trims and then form-encodes as UTF-8, so " rock pop " becomes "rock+pop"; UTF-8 is always
     * supported, so the catch only keeps the trimmed string as a fallback.
     */
    public static String getEncodedURL(String originalString) {
        String finalURL = originalString.trim();
        try {
            finalURL = URLEncoder.encode(finalURL, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return finalURL;
    }

    /**
     * Uses the SIM country ISO code in upper case, for example "us" becomes "US"; an empty value
     * or any exception, such as no telephony service, yields "NA".
     */
    public static String getCountryCode() {
        String countryCodeValue;
        try {
            TelephonyManager tm = (TelephonyManager) getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            countryCodeValue = tm.getSimCountryIso().toUpperCase();
            if (TextUtils.isEmpty(countryCodeValue)) {
                countryCodeValue = "NA";
            }
        } catch (Exception e) {
            countryCodeValue = "NA";
        }
        return countryCodeValue;
    }

    public void showShareIntent(String rowFlag) {
        try {
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");

// Add data to the intent, the receiving app will decide what to do with it.
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.sharesubject));
            shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.sharecontent));
            shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.sharecontent, rowFlag));

            // FLAG_ACTIVITY_NEW_TASK is needed because the chooser is started from the Application
            // context, not from an Activity.
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.heading)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the dialog only when all four checks hold: success count equals the constant (2), the
     * launch count is even, the per-device preference is not set, and it has not been shown since
     * the last reset. For example, after two successful plays on launch 4 it appears, while on
     * launch 3 it does not.
     */
    public void showRateUs(final Activity activity) {
        try {
            if (successPlayCount == Constants.RATE_US_DIALOG_AFTER_SUCCESS_COUNT && getInstance().getAppCount() % 2 == 0
                    && !PreferenceHelper.isRateUsDialogVisible(getInstance().getApplicationContext())
                    && !isRateUsDialogShowed) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(R.string.like_this_app_msg)
                        .setPositiveButton(R.string.rate_us, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                //show dialog once per device
                                PreferenceHelper.setRateUsDialogVisibility(activity.getApplicationContext(), true);
                                String appPackageName = activity.getPackageName();
                                try {
                                    // Tries the market: scheme first and, if no activity handles
                                    // it, falls back to the store web URL in a browser.
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                } catch (android.content.ActivityNotFoundException anfe) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .setNegativeButton(R.string.rate_later, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).show();
                // Marks this process as having shown the dialog so repeated calls while the count
                // still equals the threshold do not show it again; reset() clears the flag.
                isRateUsDialogShowed = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getMobileModel() {
        String model = Build.MODEL;
        // Only spaces are replaced with %20; other characters in the model string pass through
        // unchanged.
        return model.replace(" ", "%20");
    }

    public static String getMobileMake() {
        String make = Build.MANUFACTURER;
        // An empty manufacturer string is reported as "NA" before spaces are escaped.
        make = make.equals("") ? "NA" : make;
        return make.replace(" ", "%20");
    }

    /**
     * Uses -1 as the "not yet loaded" marker, so the database is read once per process, or again
     * after reset() sets it back to -1.
     */
    public int getAppCount() {
        if (appCount == -1) {
            appCount = getIncrementedAppCount();
        }
        return appCount;
    }

    /**
     * Opens a fresh DbDataSource for this one read and closes it afterwards; the counter comes
     * back as a string, and parseInt throws if it is not numeric.
     */
    public int getIncrementedAppCount() {
        DbDataSource dataSource = new DbDataSource(getApplicationContext());
        dataSource.open();
        int appCount = Integer.parseInt(dataSource.getIncrementedAppCounter());
        dataSource.close();
        return appCount;

    }

    /**
     * Toggles rather than targets a view, so it relies on inputMethodManager set in onCreate and
     * affects whichever window currently has focus.
     */
    public void showKeyboard() {
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public void hideKeyboard() {
        inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
    }

    /**
     * Wraps the HTTP factory in DefaultDataSourceFactory so non-HTTP URIs can be opened too, with
     * the same bandwidth meter passed to both layers.
     */
    public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultDataSourceFactory(this, bandwidthMeter, buildHttpDataSourceFactory(bandwidthMeter));
    }

    HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);
    }

    public boolean isNetworkAvailable() {
        NetworkInfo networkInfo = null;
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null)
            networkInfo = connectivityManager.getActiveNetworkInfo();
        // A connection that is still being set up counts as available; a missing service or no
        // active network counts as unavailable.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * The cast happens before the null check, which is fine because casting null gives null; a
     * non-StationModel argument would throw ClassCastException. The station is stored as current
     * only after both checks pass.
     */
    public void play(Object model) {
        //checking if stream is null
        StationModel finalModel = (StationModel) model;
        if (model == null) {
            return;
        }
        //checking if stream link is null
        if (TextUtils.isEmpty(finalModel.getStreamLink())) {
            return;
        }
        currentStationModel = finalModel;
        //creating handler if not yet present
        if (playerMessageHandler == null) {
            playerMessageHandler = new MessageHandler();
            if (messageCallback != null) {
                playerMessageHandler.setResponseListener(messageCallback);
            }
        }
        Intent intent = new Intent(getApplicationContext(), MediaPlayerExo.class);
        intent.putExtra(AppApplication.MEDIA_MODEL_KEY, finalModel);
        intent.putExtra(AppApplication.MESSENGER_KEY, new Messenger(playerMessageHandler));
        intent.putExtra(AppApplication.REQUEST_PLAY_STATE, PlayerStates.REQ_PLAY);
        startService(intent);

        AnalyticsHandler.getInstance().sendAttemptToPlayEvent();
    }

    /**
     * Replays the last station given to play(); if play has never succeeded, currentStationModel
     * is null and play returns without doing anything.
     */
    public void rePlay() {
        play(currentStationModel);
    }

    /**
     * Sends a kill request through the same service intent path as play, passing the current
     * handler's Messenger and station so the service can reply.
     */
    public void stop() {
        try {
            Intent intent = new Intent(getApplicationContext(), MediaPlayerExo.class);
            intent.putExtra(AppApplication.MESSENGER_KEY, new Messenger(playerMessageHandler));
            intent.putExtra(AppApplication.REQUEST_PLAY_STATE, PlayerStates.REQ_KILL);
            intent.putExtra(AppApplication.MEDIA_MODEL_KEY, currentStationModel);
            startService(intent);

            AnalyticsHandler.getInstance().sendClickStopEvent();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the handler, counters and dialog flag only while nothing is playing, so the next play
     * builds a fresh handler and the rate-us and launch-count logic start over.
     */
    public void reset() {
        if (playerMessageHandler != null && !playerMessageHandler.isPlaying()) {
            playerMessageHandler = null;
            successPlayCount = 0;
            appCount = -1;
            isRateUsDialogShowed = false;
        }
    }

    /**
     * Stores the callback for handlers created later and attaches it at once to an existing
     * handler.
     */
    public void setCallback(ServiceMessageResponse callback) {
        this.messageCallback = callback;
        if (playerMessageHandler != null) {
            playerMessageHandler.setResponseListener(messageCallback);
        }
    }

    public MessageHandler getMessageHandler() {
        if (playerMessageHandler == null) {
            playerMessageHandler = new MessageHandler();
        }
        if (messageCallback != null) {
            playerMessageHandler.setResponseListener(messageCallback);
        }
        return playerMessageHandler;
    }

    public boolean isPlaying() {
        if (playerMessageHandler != null) {
            return playerMessageHandler.isPlaying();
        } else return false;
    }

    /**
     * Opens and closes the shared dbDataSource around each query, so these calls must not overlap
     * with other code holding it open.
     */
    public boolean isCurrentStationInFav() {
        dbDataSource.open();
        final boolean status = dbDataSource.isStationInFavorite(currentStationModel);
        dbDataSource.close();
        return status;
    }

    public boolean isStationInFav(StationModel model) {
        dbDataSource.open();
        final boolean status = dbDataSource.isStationInFavorite(model);
        dbDataSource.close();
        return status;
    }

    public void getMetaData() {
        if (playerMessageHandler != null)
            playerMessageHandler.getMetadata();
    }

    /**
     * Forwards the favourite state only when the id matches the station currently held, so changes
     * to other stations do not alter the mini player.
     */
    public void toggleFavButtonInMiniPlayer(String stationId, boolean status) {
        try {
            if (messageCallback != null && currentStationModel!=null && currentStationModel.getStationId().equals(stationId)) {
                messageCallback.toggleFavIB(stationId,status);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public StationModel getCurrentPlayingModel() {
        return currentStationModel;
    }

    /**
     * Stamps the model with the current time before writing it, so the stored row and the
     * broadcast copy carry the same last-played time. Both outcomes send the same RECENT_UPDATE
     * action; receivers tell an update from an insert by which extra key holds the serialized
     * model.
     */
    public void updateRecents(StationModel stationModel) {

        ModelByteConversion byteConversion = new ModelByteConversion();
        boolean doneInsertOrUpdate = false;

        dbDataSource.open();
        long currentDateTime = Calendar.getInstance().getTimeInMillis();
        if (stationModel != null) {
            stationModel.setLastPlayedDT(currentDateTime);
            //Add station to recents
            doneInsertOrUpdate = dbDataSource.addToRecents(stationModel);
        }
        dbDataSource.close();

        if (doneInsertOrUpdate) {
            //send model to update ui
            Intent updateIntent = new Intent(Constants.RECENT_UPDATE);
            // The model is passed as a byte array from ModelByteConversion rather than as an
            // object extra.
            byte[] array = byteConversion.getModelAsByteArray(stationModel);
            updateIntent.putExtra(Constants.RECENT_UPDATE_MODEL, array);
            sendBroadcast(updateIntent);
        } else {
            //insert to ui
            Intent insertIntent = new Intent(Constants.RECENT_UPDATE);
            byte[] array = byteConversion.getModelAsByteArray(stationModel);
            insertIntent.putExtra(Constants.RECENT_INSERT_MODEL, array);
            sendBroadcast(insertIntent);
        }
    }

    public void hideSoftKeyboard(EditText ed) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(ed.getWindowToken(), 0);
    }

    public void showInterstitialAd() throws Exception {
        if (!PreferenceHelper.isInstalledAsFreeVersion(this)) {
            playCount++;
            if (playCount % 2 != 0) {}
        }
    }

    private void showInterstitialAds() {

        InterstitialAd interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        interstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
                super.onAdLoaded();
                interstitialAd.show();
            }
        });
        AdRequest.Builder adRequest = new AdRequest.Builder();

        //Checking consent level
        if (EEAConsentHelper.getInstance().getEEAConsentAdType(getApplicationContext()) == 1) {
            Bundle extras =
                    EEAConsentHelper.getInstance().getNonPersonalisedBundle(getApplicationContext());

            adRequest.addNetworkExtrasBundle(AdMobAdapter.class,
                    extras);

        }
        interstitialAd.loadAd(adRequest.build());
    }

    public void incrementSuccessPlayCount() {
        successPlayCount++;
    }

    /**
     * Builds an input dialog, forces the soft keyboard open, and on confirm validates the entered
     * stream URL before playing it.
     */
    public void showAddNewStreamURL(final Activity ctx) {
        //show dialog to add a new stream URL
        View viewInflated = ctx.getLayoutInflater().inflate(R.layout.custom_search_layout, null, false);
        if (viewInflated == null) {
            return;
        }

        final EditText edt = (EditText) viewInflated.findViewById(R.id.custom_search_edittext);
        edt.setHint(AppApplication.getInstance().getString(R.string.currentstreamlink));

        AppApplication.getInstance().showKeyboard();
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
        alertDialogBuilder.setView(viewInflated);
        alertDialogBuilder.setTitle(R.string.d_add_new_stream_hint);
        alertDialogBuilder.setPositiveButton(R.string.d_add_new_stream_play, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String userInput = edt.getText().toString().trim();
                if (!TextUtils.isEmpty(userInput)) {
                    if (userInput.startsWith("https://")
                            || userInput.startsWith("http://")
                            || userInput.startsWith("rtmp://")
                            || userInput.startsWith("rtsp://")
                            || userInput.startsWith("mms://")) {
                        if ((userInput.contains(".pls") || userInput.contains(".m3u")) && !userInput.contains(".m3u8")) {
                            try {
                                //Check user has internet connection or not
                                if (AppApplication.getInstance().isNetworkAvailable()) {
                                    GetStreamTask getStreamTask = new GetStreamTask(ModelParser.parse(userInput), ctx, false, new GetStreamTaskCallback() {
                                        @Override
                                        public void onComplete(StationModel model) {
                                            AppApplication.getInstance().play(model);
                                        }
                                    });
                                    getStreamTask.execute();
                                } else {
                                    try {
                                        Toast.makeText(ctx, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            StationModel model = ModelParser.parse(userInput);
                            AppApplication.getInstance().play(model);
                        }
                        hideSoftKeyboard(edt);
                    } else {
                        Toast.makeText(AppApplication.getInstance().getApplicationContext(), getString(R.string.d_add_new_stream_error), Toast.LENGTH_SHORT).show();
                    }
                }
                // Runs for every confirm, including empty input, so the keyboard is always hidden
                // and the dialog closed.
                hideSoftKeyboard(edt);
                dialog.cancel();
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.d_add_new_stream_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hideSoftKeyboard(edt);
                dialog.cancel();
            }
        });
        final AlertDialog dialog = alertDialogBuilder.create();
        // Outside touches do not close the dialog, so only the buttons or the back key can close
        // it.
        dialog.setCanceledOnTouchOutside(false);
        //to halt show on dismiss on back press
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {

                // Consumes the back key only while the dialog is showing, dismissing it; otherwise
                // it returns false and lets normal key handling run.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    try {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                            return true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                return false;
            }
        });
        dialog.show();
    }

    public int getGlobalState() {
        return GLOBAL_STATE;
    }

    public void setGlobalState(int GLOBAL_STATE) {
        this.GLOBAL_STATE = GLOBAL_STATE;
    }

    public static SharedPreferences getEqPref() {
        return eqPref;
    }


    //exoplayer
    private int audioSessionId = 0;

    public int getAudioSessionId() {
        return audioSessionId;
    }

    public void setAudioSessionId(int audioSessionId) {
        this.audioSessionId = audioSessionId;
    }

}
