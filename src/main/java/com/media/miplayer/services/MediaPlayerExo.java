/*
 * Plays a station's stream with ExoPlayer as a started service driven by intents that carry an
 * action code, a StationModel and a reply Messenger. onStartCommand reads those extras, lets init
 * lazily create the notification helper and Wi-Fi lock, then plays, releases or stops according to
 * the action. initializePlayer builds the player, takes audio focus and the Wi-Fi lock, and
 * attaches a source built from the station link. The player's callbacks reach onStateChanged,
 * which on READY reports success and starts a metadata task whose song updates are forwarded.
 * State reports go to the messenger as a MetaDataModel holding the station, the state code and the
 * current song. Receivers registered in onCreate (headset, connectivity, audio capabilities) and
 * audio focus changes can release or restart the player, and onDestroy undoes the registrations.
 */
package com.media.miplayer.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioCapabilities;
import com.google.android.exoplayer2.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.media.miplayer.asynctasks.GetMetadataTask;
import com.media.miplayer.database.DbDataSource;
import com.media.miplayer.exoplayer.EventLogger;
import com.media.miplayer.exoplayer.IcyURLStreamHandler;
import com.media.miplayer.interfaces.OnMetadataUpdate;
import com.media.miplayer.models.MetaDataModel;
import com.media.miplayer.models.SongModel;
import com.media.miplayer.models.StationModel;
import com.media.miplayer.utils.AppApplication;
import com.media.miplayer.utils.EqualizerClass;
import com.media.miplayer.utils.Logger;
import com.media.miplayer.utils.NotificationHelper;
import com.media.miplayer.utils.PlayerStates;

import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

public class MediaPlayerExo extends Service implements Player.EventListener,
        AudioManager.OnAudioFocusChangeListener, AudioCapabilitiesReceiver.Listener {

    /**
     * Intent extra key for the action code; a missing extra reads as -1, which matches no case, so
     * such an intent only runs init and updates the station and messenger.
     */
    public static final String REQUEST_PLAY_STATE = "request_play_state";
    private static final String TAG = "MediaPlayerExo";

    private final IBinder mIBinder = new PlayerBinder();

    private Handler mainHandler;
    private SimpleExoPlayer player;
    private Messenger activityMessenger;
    private AudioCapabilitiesReceiver audioCapabilitiesReceiver;
    /**
     * True from the moment a new player is built until its source is attached, so calling
     * initializePlayer on a player that already has a source only bumps the attempt counter.
     */
    private boolean playerNeedsSource;

    private boolean shouldAutoPlay;

    private AudioManager mAudioManager;
    private DataSource.Factory mediaDataSourceFactory;
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    private DbDataSource db;
    private StationModel stationModel;
    private SongModel songModel;
    /**
     * Destination of every state report; it is replaced on each start command, falling back to the
     * application's handler when the intent carries none.
     */
    private Messenger messageHandler;
    private ConnectivityReceiver connectionReceiver;
    private EventLogger eventLogger;

    private GetMetadataTask metadataTask;

    private Intent intent;

    private WifiManager.WifiLock wifiLock;

    /**
     * Set only when a transient focus loss released a playing player, so that regaining focus
     * restarts it; a permanent loss leaves it false and playback stays stopped.
     */
    private boolean isAfterTransientLoss = false;

    private MusicIntentReceiver mediaJackReceiver;
    private NotificationHelper notificationHandler;
    /**
     * Counts initializePlayer calls since the last REQ_PLAY or stop. Before Lollipop, values below
     * 2 rewrite the link to the icy scheme: the first call makes it 1 and uses icy, and a second
     * call without a new REQ_PLAY makes it 2 and uses the link as given.
     */
    private int numberOfAttempts = 0;


    @Override
    public void onCreate() {
        super.onCreate();
        shouldAutoPlay = true;
        mainHandler = new Handler();
        mediaDataSourceFactory = buildDataSourceFactory(true);
        // URL accepts a stream handler factory only once per process and throws an Error on a
        // second call, so Throwable is caught to let a later creation of the service in the same
        // process continue.
        try {
            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
                @Override
                public URLStreamHandler createURLStreamHandler(String protocol) {
                    // Only the icy scheme gets a custom handler; returning null lets URL fall back
                    // to its built-in handlers for every other protocol.
                    if ("icy".equals(protocol)) {
                        return new IcyURLStreamHandler();
                    }
                    return null;
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        registerListeners();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // The system can restart a service with a null intent; with no action or station to
            // act on, the service stops and asks not to be restarted again.
            if (intent == null) {
                stopSelf();
                return START_NOT_STICKY;
            } else {
                init(intent);
                // REQ_PLAY starts fresh and resets the attempt counter, REQ_STOP releases the
                // player but keeps the service, REQ_KILL stops and then reports STOP_SUCCESSFUL,
                // REQ_KILL_ALL reports KILL_ENTIRE_APPLICATION and then stops.
                int action = intent.getIntExtra(REQUEST_PLAY_STATE, -1);
                // The station is replaced only when the intent carries one, so a stop or kill
                // intent without it keeps the previous station for later reports.
                if (intent.hasExtra("service_media_request_play_model")) {
                    stationModel = (StationModel) intent.getSerializableExtra("service_media_request_play_model");
                }
                if (intent.hasExtra("service_messenger_key"))
                    messageHandler = (Messenger) intent.getExtras().get("service_messenger_key");
                else
                    messageHandler = new Messenger(AppApplication.getInstance().getMessageHandler());
                switch (action) {
                    case PlayerStates.REQ_PLAY:
                        numberOfAttempts = 0;
                        releasePlayer();
                        initializePlayer();
                        break;
                    case PlayerStates.REQ_STOP:
                        releasePlayer();
                        break;
                    case PlayerStates.REQ_KILL:
                        stop();
                        sendMessageToHandler(PlayerStates.STOP_SUCCESSFUL);
                        break;
                    case PlayerStates.REQ_KILL_ALL:
                        try {
                            sendMessageToHandler(PlayerStates.KILL_ENTIRE_APPLICATION);
                            stop();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns the default Service result, so a restart by the system can arrive with the null
        // intent handled above.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Full teardown: releases the player, resets the attempt counter, gives up audio focus and the
     * Wi-Fi lock, then asks the system to stop the service, which leads to onDestroy.
     */
    private void stop() {
        releasePlayer();
        numberOfAttempts = 0;
        if (mAudioManager != null)
            mAudioManager.abandonAudioFocus(this);

        if (wifiLock != null && wifiLock.isHeld())
            wifiLock.release();

        stopSelf();
    }

    private void releasePlayer() {
        if (player != null) {
            // Remembers whether playback was wanted before the player is discarded. The whole block
            // runs only when a player exists, so repeated calls send no extra STOP_SUCCESSFUL.
            shouldAutoPlay = player.getPlayWhenReady();
            player.release();
            player = null;
            eventLogger = null;
            // Metadata polling stops and the song is cleared before STOP_SUCCESSFUL is built, so
            // that report carries the station but no song.
            stopMetadataUpdate();
            if (notificationHandler != null)
                notificationHandler.buildNotification(PlayerStates.STOP_SUCCESSFUL);
            sendMessageToHandler(PlayerStates.STOP_SUCCESSFUL);
        }
        // Nothing streams now, so the Wi-Fi lock is let go; the next start takes it again.
        if (wifiLock != null && wifiLock.isHeld())
            wifiLock.release();
    }

    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {

    }
    /**
     * No binder is handed out, so clients cannot bind and the service is controlled only through
     * start intents.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private class PlayerBinder extends Binder {
        MediaPlayerExo getService() {
            return MediaPlayerExo.this;
        }
    }

    /**
     * The application builds the data source factory; passing the shared static meter or null
     * decides whether transfers are measured.
     */
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        return ((AppApplication) getApplication())
                .buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    /**
     * Every player state change is funnelled into onStateChanged, which reads the current state
     * back from the player itself.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        onStateChanged(playWhenReady);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        error.printStackTrace();

        // releasePlayer reports STOP_SUCCESSFUL first. PLAY_FAILED is sent afterwards so that the
        // error state is the last one the handler and notification see.
        releasePlayer();

        sendMessageToHandler(PlayerStates.PLAY_FAILED);

        if (notificationHandler != null)
            notificationHandler.buildNotification(PlayerStates.PLAY_FAILED);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Each branch reads the application's isPlaying flag, so focus changes act only when the
        // application considers playback active.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                if (isAfterTransientLoss) {
                    isAfterTransientLoss = false;

                    // After a transient loss, the player is rebuilt only if nothing else restarted
                    // playback meanwhile; this call increments the attempt counter without a
                    // reset.
                    if (!AppApplication.getInstance().isPlaying()) {
                        initializePlayer();
                    }
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                if (AppApplication.getInstance().isPlaying()) {
                    releasePlayer();
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (AppApplication.getInstance().isPlaying()) {
                    releasePlayer();
                    isAfterTransientLoss = true;
                }
                break;

            // Ducking is ignored: the stream keeps playing at its current volume.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                break;
        }
    }

    /**
     * Only STATE_READY has effects: it applies the equalizer to the application's audio session
     * id, reports PLAY_SUCCESSFUL to the handler and the notification, and starts metadata
     * polling. READY can arrive more than once for one player, for example after rebuffering,
     * which is why startMetadataUpdate avoids starting a second running task. The other states
     * only extend a text label.
     */
    public void onStateChanged(boolean playWhenReady) {
        int playbackState = player.getPlaybackState();
        String text = "playWhenReady= " + playWhenReady + ", playbackState= ";
        switch (playbackState) {
            case ExoPlayer.STATE_READY:
                text += "ready";

                Logger.show("setEqualizer : " + AppApplication.getInstance().getAudioSessionId());

                EqualizerClass.setEqualizer(AppApplication.getInstance().getAudioSessionId());

                sendMessageToHandler(PlayerStates.PLAY_SUCCESSFUL);
                if (notificationHandler != null)
                    notificationHandler.buildNotification(PlayerStates.PLAY_SUCCESSFUL);
                startMetadataUpdate();
                break;
            case ExoPlayer.STATE_BUFFERING:
                text += "buffering";
                break;
            case ExoPlayer.STATE_ENDED:
                text += "ended";
                break;
            case ExoPlayer.STATE_IDLE:
                text += "idle";
                break;
            default:
                text += "unknown";
                break;
        }
    }

    /**
     * Creates the notification helper and the Wi-Fi lock once per service instance; WIFI_MODE_FULL
     * keeps the Wi-Fi radio active while the lock is held during streaming.
     */
    private void init(Intent intent) {
        if (notificationHandler == null)
            notificationHandler = new NotificationHelper(this);
        if (wifiLock == null) {
            WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");
        }
        if (activityMessenger == null && intent != null)
            activityMessenger = (Messenger) intent.getExtras().get("messanger_for_service");
    }

    // Internal methods
    private void initializePlayer() {
        // Incremented on every call, including calls that find a player with a source already
        // attached, which affects the icy rewrite in the two link builders.
        numberOfAttempts++;
        if (player == null) {
            eventLogger = new EventLogger();

            // Create a player instance
            player = new SimpleExoPlayer.Builder(this).setTrackSelector(new DefaultTrackSelector(this))
                    .setLoadControl(new DefaultLoadControl()).build();

            // Focus is requested only when a new player is built, and this service receives the
            // resulting focus callbacks.
            mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

            player.addAnalyticsListener(eventLogger);
            // A fresh session id reaches the logger, which hands it to the equalizer.
            player.setAudioSessionId(C.AUDIO_SESSION_ID_UNSET);

            player.addListener(this);

            playerNeedsSource = true;
        }

        // The lock, notification reset, PLAY_INITIATED report and source setup happen once per new
        // player, in this order, so listeners see the station before the source starts loading.
        if (playerNeedsSource) {
            if (wifiLock != null && !wifiLock.isHeld())
                wifiLock.acquire();

            if (notificationHandler != null) {
                notificationHandler.setStationModel(stationModel);
                notificationHandler.resetData();
                notificationHandler.buildNotification(PlayerStates.PLAY_INITIATED);
            }

            sendMessageToHandler(PlayerStates.PLAY_INITIATED);

            // The URI comes from getRendererBuilder while buildMediaSource reads the station link
            // again to choose the source type; both apply the same icy rewrite under the same
            // condition, so they agree.
            MediaSource audioSource = buildMediaSource(Uri.parse(getRendererBuilder()));
            ConcatenatingMediaSource mediaSource = new ConcatenatingMediaSource(audioSource);
            // Replaces any previous source and resets the position, prepares it, and starts
            // playback as soon as the player is ready.
            player.setMediaSource(mediaSource, true);
            player.prepare();
            player.setPlayWhenReady(true);
            playerNeedsSource = false;
        }
    }

    /**
     * Chooses the source type from the station link, not from the passed URI. With no station or
     * an empty link it throws IllegalStateException, which leaves initializePlayer; from
     * onStartCommand that exception is caught and printed.
     */
    private MediaSource buildMediaSource(Uri uri) {
        String url = null;
        if (stationModel != null)
            url = stationModel.getStreamLink();

        // Before Lollipop, on the first attempt, the part before the first colon is swapped for
        // icy, so a link with scheme http keeps everything from its colon on and gets scheme icy.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && numberOfAttempts < 2) {
            if (!TextUtils.isEmpty(url)) {
                url = "icy" + url.substring(url.indexOf(":"));
            }
        }

        if (TextUtils.isEmpty(url)) {
            throw new IllegalStateException("Unsupported type: ");
        }
        // HLS playlists by extension, everything else through the extractor source
        if (url.substring(url.lastIndexOf(".") + 1).equals("m3u8")) {
            return new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
        }
        return new ProgressiveMediaSource.Factory(mediaDataSourceFactory, new DefaultExtractorsFactory())
                .createMediaSource(MediaItem.fromUri(uri));
    }

    /**
     * Returns the station link, rewritten to the icy scheme under the same rule as
     * buildMediaSource, or null when no station has been received yet.
     */
    private String getRendererBuilder() {
        if (stationModel != null) {
            String link = stationModel.getStreamLink();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && numberOfAttempts < 2) {
                if (!TextUtils.isEmpty(link)) {
                    link = "icy" + link.substring(link.indexOf(":"));
                }
            }
            return link;
        }
        return null;
    }

    /**
     * Any exception, including one from a messenger that is not set yet, is printed and swallowed,
     * so a lost report never interrupts the caller's teardown or start-up.
     */
    public void sendMessageToHandler(int state) {
        try {
            Message msg = Message.obtain();
            msg.setData(getMessageBundle(state));
            messageHandler.send(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every report uses the key messageDataKey and bundles the current station, the state code and
     * the last known song, which is null after a stop.
     */
    private Bundle getMessageBundle(int state) {
        MetaDataModel metaDataModel = new MetaDataModel();
        metaDataModel.setStationModel(stationModel);
        metaDataModel.setState(state);
        metaDataModel.setSongModel(songModel);
        Bundle data = new Bundle();
        data.putSerializable("messageDataKey", metaDataModel);
        return data;
    }

    /**
     * Called once from onCreate; unRegisterListeners in onDestroy is its counterpart, and each
     * receiver must be registered before it can be unregistered.
     */
    private void registerListeners() {
        mediaJackReceiver = new MusicIntentReceiver();
        IntentFilter receiverFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(mediaJackReceiver, receiverFilter);

        connectionReceiver = new ConnectivityReceiver();
        IntentFilter netFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(connectionReceiver, netFilter);

        audioCapabilitiesReceiver = new AudioCapabilitiesReceiver(this, this);
        audioCapabilitiesReceiver.register();
    }

    private void unRegisterListeners() {
        if (mediaJackReceiver != null) {
            unregisterReceiver(mediaJackReceiver);
        }
        if (mAudioManager != null)
            mAudioManager.abandonAudioFocus(this);

        if (connectionReceiver != null) {
            unregisterReceiver(connectionReceiver);
        }

        if (audioCapabilitiesReceiver != null)
            audioCapabilitiesReceiver.unregister();
    }

    /**
     * A new task is created only when there is none or the previous one is no longer ongoing, so
     * repeated READY states do not start parallel polling. A null station makes getStreamLink
     * throw, which is caught and printed.
     */
    private void startMetadataUpdate() {
        try {

            if (metadataTask == null || !metadataTask.isOnGoing()) {
                metadataTask = new GetMetadataTask(new OnMetadataUpdate() {
                    @Override
                    public void onUpdate(SongModel songModel) {
                        // Each update replaces the stored song and reports METADATA_UPDATE; the
                        // notification text changes only for a non-empty song title.
                        MediaPlayerExo.this.songModel = songModel;
                        sendMessageToHandler(PlayerStates.METADATA_UPDATE);

                        if (songModel != null && notificationHandler != null && !TextUtils.isEmpty(songModel.getSong()))
                            notificationHandler.setSong(songModel.getSong());
                    }
                }, stationModel.getStreamLink());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the current task if any and clears the song, so the next report after a release
     * carries no stale title.
     */
    private void stopMetadataUpdate() {
        try {
            if (metadataTask != null)
                metadataTask.stopMetadata();
            songModel = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registrations made in onCreate. Skipping this would leak the receivers after
        // the service is destroyed. A player still streaming is released with its Wi-Fi lock.
        unRegisterListeners();
        releasePlayer();
        if (notificationHandler != null)
            notificationHandler.cancelNotification();
    }

    /**
     * When the active network connects over mobile data or Wi-Fi and the application reports it is
     * playing, asks the application to restart playback on the new connection; other network types
     * and disconnections trigger nothing.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {

                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = cm.getActiveNetworkInfo();

                if (netInfo != null) {
                    if (netInfo.isConnected()) {

                        if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {

                            if (AppApplication.getInstance().isPlaying())
                                AppApplication.getInstance().rePlay();
                        } else if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {

                            if (AppApplication.getInstance().isPlaying())
                                AppApplication.getInstance().rePlay();
                        }
                    } else {
                        netInfo.isConnectedOrConnecting();
                    }
                }
            }
        }
    }

    /**
     * Reacts to the standard headset-plug broadcast, whose state extra is 0 for unplugged and 1
     * for plugged.
     */
    private class MusicIntentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                    // A missing extra reads as -1 and reaches the empty default branch; only an
                    // unplug (0) while the application reports playing releases the player, so
                    // audio does not switch to the speaker.
                    int state = intent.getIntExtra("state", -1);
                    switch (state) {
                        case 0:
                            if (AppApplication.getInstance().isPlaying())
                                releasePlayer();

                            break;

                        case 1:
                            break;

                        default:
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
