/*
 * Plays a station's stream in a service, driven by start intents whose request_play_state asks it
 * to play, stop, stop itself or end the whole app. Each state change is wrapped with the current
 * station and song into a Bundle, sent through a Messenger and mirrored in the notification. play
 * builds a MediaPlayer and prepares it on a worker thread, while stopMediaPlayer releases it,
 * stops song metadata updates and drops the Wi-Fi lock. Audio focus changes, headset unplugging
 * and network changes feed into the same play and stop paths.
 */
package com.media.miplayer.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.media.miplayer.asynctasks.GetMetadataTask;
import com.media.miplayer.interfaces.OnMetadataUpdate;
import com.media.miplayer.models.MetaDataModel;
import com.media.miplayer.models.SongModel;
import com.media.miplayer.models.StationModel;
import com.media.miplayer.utils.AppApplication;
import com.media.miplayer.utils.NotificationHelper;
import com.media.miplayer.utils.PlayerStates;

public class MediaPlayerDef extends Service implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Null whenever nothing is playing or preparing; stopMediaPlayer releases and clears it so the
     * next play starts from a new instance.
     */
    MediaPlayer mDefMediaPlayer = null;
    /**
     * messageHandler receives every state message; it is replaced on each start command.
     */
    private Messenger messageHandler, activityMessenger;
    private StationModel stationModel;
    private NotificationHelper notificationHandler;
    private MusicIntentReceiver myReceiver;
    private AudioManager mAudioManager;
    private ConnectivityReceiver conReceiver;
    private WifiManager.WifiLock wifiLock;
    /**
     * Set when a transient focus loss stopped playback, so only that case resumes on regaining
     * focus.
     */
    private boolean isAfterTransientLoss = false;

    private GetMetadataTask metadataTask;
    private SongModel songModel;

    @Override
    public void onCreate() {
        super.onCreate();
        mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

        // Both receivers live as long as the service and are unregistered in onDestroy.
        myReceiver = new MusicIntentReceiver();
        // ACTION_HEADSET_PLUG is sticky, so the current headset state arrives on registration; an
        // unplugged state then finds no player and does nothing.
        IntentFilter myReceiverFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        this.registerReceiver(myReceiver, myReceiverFilter);

        conReceiver = new ConnectivityReceiver();
        IntentFilter conReceiverFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiver(conReceiver, conReceiverFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A null intent means the system restarted the service without a request, so it stops
            // and asks not to be restarted.
            if (intent == null) {
                stopSelf();
                return START_NOT_STICKY;
            }
            init(intent);

            // Defaults to -1, which matches no case, so an intent without it only updates the
            // station, messenger and notification.
            int requestPlayState = intent.getIntExtra("request_play_state", -1);
            // The station persists across commands, so a stop or a later play without this extra
            // reuses the last one.
            if (intent.hasExtra("service_media_request_play_model"))
                stationModel = (StationModel) intent.getSerializableExtra("service_media_request_play_model");

            if (intent.hasExtra("service_messenger_key"))
                messageHandler = (Messenger) intent.getExtras().get("service_messenger_key");
            else
                messageHandler = new Messenger(AppApplication.getInstance().getMessageHandler());

            if (stationModel != null && notificationHandler != null)
                notificationHandler.setStationModel(stationModel);

            // REQ_PLAY releases any current player before play creates a fresh one; REQ_KILL and
            // REQ_KILL_ALL also stop the service, the latter after asking the receiver to end the
            // application.
            switch (requestPlayState) {
                case PlayerStates.REQ_PLAY:
                    startMetadataUpdate();
                    stopMediaPlayer();
                    play();
                    break;
                case PlayerStates.REQ_STOP:
                    stopMediaPlayer();
                    break;
                case PlayerStates.REQ_KILL:
                    stopMediaPlayer();
                    stopSelf();
                    break;
                case PlayerStates.REQ_KILL_ALL:
                    try {
                        stopMediaPlayer();
                        sendMessageToHandler(PlayerStates.KILL_ENTIRE_APPLICATION);
                        stopSelf();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Returns Service's default restart mode for handled requests.
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * Creates the notification helper and Wi-Fi lock once and keeps the first activity messenger
     * found; later intents do not replace them.
     */
    private void init(Intent intent) {
        if (notificationHandler == null)
            notificationHandler = new NotificationHelper(this);

        //Init WifiLock
        if (wifiLock == null)
            wifiLock = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");

        if (activityMessenger == null && intent != null)
            activityMessenger = (Messenger) intent.getExtras().get("messanger_for_service");
    }

    /**
     * Focus is requested and PLAY_INITIATED is sent on the calling thread; listener setup,
     * setDataSource and prepareAsync run on a new thread, and playback starts in onPrepared once
     * the stream is ready.
     */
    public void play() {
        if (mDefMediaPlayer == null) {
            mDefMediaPlayer = new MediaPlayer();
        }

        mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        sendMessageToHandler(PlayerStates.PLAY_INITIATED);
        if (notificationHandler != null) {
            notificationHandler.buildNotification(PlayerStates.PLAY_INITIATED);
        }

        new Thread(new Runnable() {
            public void run() {
                mDefMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        stopMediaPlayer();
                        sendMessageToHandler(PlayerStates.PLAY_FAILED);
                        if (notificationHandler != null)
                            notificationHandler.buildNotification(PlayerStates.PLAY_FAILED);
                        return false;
                    }
                });

                mDefMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {

                    }
                });

                mDefMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        return false;
                    }
                });

                mDefMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Holds a partial wake lock while playing, and a Wi-Fi lock whenever the
                        // active network of any type is connected, so the CPU and Wi-Fi stay up
                        // with the screen off.
                        mDefMediaPlayer.start();
                        mDefMediaPlayer.setWakeMode(MediaPlayerDef.this, PowerManager.PARTIAL_WAKE_LOCK);
                        try {
                            ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo mWifi = connManager.getActiveNetworkInfo();
                            if (mWifi.isConnected()) {
                                if (!wifiLock.isHeld())
                                    wifiLock.acquire();
                            }

                            sendMessageToHandler(PlayerStates.PLAY_SUCCESSFUL);
                            if (notificationHandler != null)
                                notificationHandler.buildNotification(PlayerStates.PLAY_SUCCESSFUL);

                            // Start getting Metadata
                            startMetadataUpdate();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                try {
                    mDefMediaPlayer.setDataSource(stationModel.getStreamLink());
                    mDefMediaPlayer.prepareAsync();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Works with no player: it still stops metadata updates, shows and sends STOP_SUCCESSFUL and
     * releases the Wi-Fi lock. Audio focus stays requested, which lets a transient loss be
     * resumed; stop also abandons focus.
     */
    private void stopMediaPlayer() {
        try {
            if (mDefMediaPlayer != null) {
                try {
                    mDefMediaPlayer.stop();
                } catch (IllegalStateException e) {
                    // still preparing or in error: there is nothing to stop, but it is released
                    e.printStackTrace();
                }
                // release runs even when stop threw, and clearing the field makes the next play
                // build a new player.
                mDefMediaPlayer.release();
                mDefMediaPlayer = null;
            }

            stopMetadataUpdate();
            if (notificationHandler != null) {
                notificationHandler.buildNotification(PlayerStates.STOP_SUCCESSFUL);
            }

            if (wifiLock.isHeld())
                wifiLock.release();

            sendMessageToHandler(PlayerStates.STOP_SUCCESSFUL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Used for a permanent focus loss: after focus is abandoned, no focus callback will restart
     * playback.
     */
    private void stop() {
        stopMediaPlayer();
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(this);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Any failure, such as a messenger whose target is gone, is printed and the message dropped.
     */
    public void sendMessageToHandler(int state) {
        try {
            Message msg = Message.obtain();
            Bundle bundle = getMessageBundle(state);
            msg.setData(bundle);
            messageHandler.send(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each message snapshots the current station, the state code and the latest song, which is
     * null after metadata updates stop.
     */
    private Bundle getMessageBundle(int state) {
        MetaDataModel model = new MetaDataModel();
        model.setStationModel(stationModel);
        model.setState(state);
        model.setSongModel(songModel);

        //Store the model in a bundle
        Bundle bundle = new Bundle();
        bundle.putSerializable("messageDataKey", model);
        return bundle;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                if (isAfterTransientLoss) {
                    isAfterTransientLoss = false;
                    if (mDefMediaPlayer == null) {
                        play();
                    }
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS: // Lost focus for an unbounded amount of time: stop playback and release media player
                // Only acts while the application reports playback, so a loss while already
                // stopped changes nothing.
                if (AppApplication.getInstance().isPlaying()) {
                    stop();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: // Lost focus for a short time, user will resume playback
                if (AppApplication.getInstance().isPlaying()) {
                    stopMediaPlayer();
                    isAfterTransientLoss = true;
                }
                break;
        }
    }

    private class MusicIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // State 0 means the headset was unplugged and playback stops; plugging in (1) is
                // ignored.
                if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                    switch (intent.getIntExtra("state", -1)) {
                        case 0:
                            if (AppApplication.getInstance().isPlaying() && mDefMediaPlayer != null) {
                                stopMediaPlayer();
                            }
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // Any connected mobile or Wi-Fi network while playing makes the application replay the
            // stream, so a switch between them resumes on the new network; other network types and
            // disconnects do nothing here.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

                if (activeNetwork != null) {
                    if (activeNetwork.isConnected()) {
                        if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                            if (AppApplication.getInstance().isPlaying()) {
                                AppApplication.getInstance().rePlay();
                            }
                        } else if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                            if (AppApplication.getInstance().isPlaying())
                                AppApplication.getInstance().rePlay();
                        }
                    } else {
                        activeNetwork.isConnectedOrConnecting();
                    }
                }
            }
        }
    }

    /**
     * Releases the Wi-Fi lock, unregisters both receivers from onCreate and removes the
     * notification.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (wifiLock != null && wifiLock.isHeld())
            wifiLock.release();

        if (conReceiver != null)
            this.unregisterReceiver(conReceiver);

        if (myReceiver != null)
            this.unregisterReceiver(myReceiver);

        if (notificationHandler != null)
            notificationHandler.cancelNotification();
    }

    /**
     * Returns early while the existing task is ongoing, so repeated calls do not start a second
     * task. It needs a station: with none, the stream link lookup throws and is only printed.
     */
    private void startMetadataUpdate() {
        try {
            if (metadataTask != null && metadataTask.isOnGoing()) {
                return;
            }

            metadataTask = new GetMetadataTask(new OnMetadataUpdate() {

                // Runs for each metadata result: stores the song for later messages, sends
                // METADATA_UPDATE, and shows only a non-empty song title in the notification.
                @Override
                public void onUpdate(SongModel model) {
                    songModel = model;
                    sendMessageToHandler(PlayerStates.METADATA_UPDATE);
                    if (model != null && notificationHandler != null) {
                        if (!TextUtils.isEmpty(model.getSong())) {
                            notificationHandler.setSong(model.getSong());
                        }
                    }
                }

            }, stationModel.getStreamLink());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the song so later state messages carry none until a new task reports one.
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
}
