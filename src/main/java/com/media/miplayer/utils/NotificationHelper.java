/*
 * Builds and posts the foreground media notification for a playback service, and rebuilds it as
 * the station, song text, image or player state changes. The helper keeps the last station, song,
 * image and player state, so setSong and setBitmap can redraw the notification without the caller
 * passing the state again. buildNotification records the state it is given, picks the title, text
 * and actions for that state, creates the channel on Android O and later, and hands the result to
 * startForeground. Each button and the swipe-away action send a "request_play_state" extra to
 * MediaPlayerExo. Tapping the notification opens the activity chosen by the startup-screen
 * preference.
 */
package com.media.miplayer.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.app.NotificationCompat.MediaStyle;
import android.text.TextUtils;

import com.media.miplayer.R;
import com.media.miplayer.activities.FavoriteActivity;
import com.media.miplayer.activities.RecentActivity;
import com.media.miplayer.activities.ShoutcastActivity;
import com.media.miplayer.activities.UberActivity;
import com.media.miplayer.models.StationModel;
import com.media.miplayer.services.MediaPlayerExo;

public class NotificationHelper
{
    
    /**
     * Stop and play use separate request codes, so their PendingIntents to the same service stay
     * distinct and cancelling one with FLAG_CANCEL_CURRENT leaves the other alone.
     */
    private static final int RC_NOTIFICATION_PLAY_PAUSE = 110001;
    private static final int RC_NOTIFICATION_STOP = 110002;
    /**
     * One id is used for both startForeground and cancel, so every rebuild replaces the same
     * notification and cancel removes it.
     */
    private static final int NOTIFICATION_ID = 110110;
    private static final int REQUEST_CODE_ACTIVITY_OPEN = 110102;
    private static final int REQUEST_CODE_DELETE = 10101;
    private NotificationManager manager;
    private Intent intent;
    private Service serviceContext;
    /**
     * Must be set through setStationModel before buildNotification runs, because the build reads
     * it with no null check.
     */
    private StationModel lastProcessedStationModel;
    /**
     * An empty string means there is no song to show. It is cleared on a new station, on stop, and
     * whenever setSong arrives outside the playing state.
     */
    private String lastPlaySong = "";
    /**
     * Stays NONE until the first build and again after resetData. setBitmap uses it to tell
     * whether there is a notification to refresh.
     */
    private int lastPlayerState = PlayerStates.NONE;
    private Bitmap stationImage;
    /**
     * The builder and the channel created on Android O and later share this id, so posted
     * notifications land in that channel.
     */
    private String CHANNEL_ID = "NotificationHelper";
    
    public NotificationHelper(Service serviceContext) {
        this.serviceContext = serviceContext;
        manager = (NotificationManager) serviceContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }
    
    /**
     * Clears the old song so it is not shown under the new station. Nothing is rebuilt here; the
     * next buildNotification picks up the model.
     */
    public void setStationModel(StationModel stationModel) {
        this.lastPlaySong = "";
        this.lastProcessedStationModel = stationModel;
    }
    
    /**
     * Song text is kept and shown only while playing. In any other state it is dropped, so stale
     * metadata cannot show up after a later successful play.
     */
    public void setSong(String lastPlaySong) {
        if (lastPlayerState == PlayerStates.PLAY_SUCCESSFUL) {
            this.lastPlaySong = lastPlaySong;
            buildNotification(lastPlayerState);
        } else
            this.lastPlaySong = "";
    }
    
    /**
     * The image is always stored, but a redraw happens only if a notification has been built since
     * the last reset.
     */
    public void setBitmap(Bitmap bitmap) {
        stationImage = bitmap;
        if (lastPlayerState != PlayerStates.NONE)
            buildNotification(lastPlayerState);
    }
    
    public void buildNotification(int action) {
            // Stored first so that later setSong or setBitmap calls redraw the same state.
            lastPlayerState = action;
            NotificationCompat.Builder builder = new
                    NotificationCompat.Builder(serviceContext, CHANNEL_ID);
            // User-added streams may have no name. For example, an empty name gives the stream
            // link as the title, while directory stations always use their name.
            if (lastProcessedStationModel.getDirectoryType() == Constants.STREAM_TYPE_USER_ADDED) {
                if (!TextUtils.isEmpty(lastProcessedStationModel.getStationName())) {
                    builder.setContentTitle(lastProcessedStationModel.getStationName());
                } else {
                    builder.setContentTitle(lastProcessedStationModel.getStreamLink());
                }
            } else {
                builder.setContentTitle(lastProcessedStationModel.getStationName());
            }
            builder.setSmallIcon(R.mipmap.app_icon_full);
            if (stationImage != null) {
                builder.setLargeIcon(stationImage);
            } else {
                // Without a station image, the app icon is decoded again on every build and used
                // as the large icon.
                builder.setLargeIcon(BitmapFactory.decodeResource(serviceContext
                        .getResources(), R.mipmap.app_icon_full));
            }
            MediaStyle mediaStyle = new MediaStyle();
            // Compact-view indices follow the order in which actions are added. Playing,
            // connecting and stopped add a state button and then close, which gives indices 0 and
            // 1. A failed play adds only close, at index 0.
            if (action == PlayerStates.PLAY_FAILED) {
                mediaStyle.setShowActionsInCompactView(0);
            } else {
                mediaStyle.setShowActionsInCompactView(0, 1);
            }
            mediaStyle.build();
            
            builder.setStyle(mediaStyle);
            builder.setShowWhen(false);
            // Swiping the notification away sends REQ_KILL_ALL to MediaPlayerExo.
            builder.setDeleteIntent(getDeletePendingIntent());
            builder.setColor(ContextCompat.getColor(serviceContext.getApplicationContext(),
                    R.color.colorPrimary));
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            builder.setContentIntent(getContentPendingIntent());
            switch (action) {
                case PlayerStates.PLAY_SUCCESSFUL:
                    // Text priority is the song, then the genre for directory stations, then
                    // blank. For example, a directory station with no song yet shows its genre.
                    if (TextUtils.isEmpty(lastPlaySong)) {
                        if (lastProcessedStationModel.getDirectoryType() != Constants.STREAM_TYPE_USER_ADDED) {
                            builder.setContentText(lastProcessedStationModel
                                    .getStationGenre());
                        } else {
                            builder.setContentText("");
                        }
                    } else {
                        builder.setContentText(lastPlaySong);
                    }
                    builder.addAction(getAction(PlayerStates.REQ_STOP));
                    break;
                case PlayerStates.PLAY_INITIATED:
                    builder.setContentText(serviceContext.getString(R.string.notification_connecting));
                    builder.addAction(getAction(PlayerStates.REQ_STOP));
                    break;
                case PlayerStates.PLAY_FAILED:
                    builder.setContentText(serviceContext.getString(R.string.connection_failed));
                    break;
                case PlayerStates.STOP_SUCCESSFUL:
                    builder.setContentText(serviceContext.getString(R.string.stopped));
                    builder.addAction(getAction(PlayerStates.REQ_PLAY));
                    // Clearing the song on stop means a later successful play shows the genre
                    // until new metadata arrives through setSong.
                    lastPlaySong = "";
                    break;
                // Any other state, such as buffering, gets no content text and only the close
                // button.
                default:
                    break;
            }
            // Close is added last in every state, so it sits at index 0 or 1 to match the
            // compact-view indices.
            builder.addAction(getAction(PlayerStates.REQ_KILL_ALL));
            // Rebuilds happen on every metadata or image change. Alerting only once and using no
            // defaults keeps those updates silent.
            builder.setOnlyAlertOnce(true);
            builder.setDefaults(0);
            // Channels exist only on Android O and later. Creating a channel whose id already
            // exists on every build does not reset settings the user has changed for it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = AppApplication.getInstance().getString(R.string.channel_name);
                builder.setBadgeIconType(NotificationCompat.BADGE_ICON_NONE);
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name,
                        NotificationManager.IMPORTANCE_MIN);
                channel.setShowBadge(false);
                channel.enableVibration(false);
                if (manager != null)
                    manager.createNotificationChannel(channel);
            }
            // Posts or replaces the notification under NOTIFICATION_ID and keeps the service in
            // the foreground while it is shown.
            serviceContext.startForeground(NOTIFICATION_ID, builder.build());
    }
    
    private PendingIntent getContentPendingIntent() {
        // Any unrecognized startup-screen value falls back to the same activity as the SHOUTCAST
        // case.
        switch (PreferenceHelper.getAppStartupScreen(serviceContext)) {
            case AppStartupScreen.SHOUTCAST:
                intent = new Intent(serviceContext, ShoutcastActivity.class);
                break;
            case AppStartupScreen.UBER:
                intent = new Intent(serviceContext, UberActivity.class);
                break;
            case AppStartupScreen.FAVORITE:
                intent = new Intent(serviceContext, FavoriteActivity.class);
                break;
            case AppStartupScreen.RECENTS:
                intent = new Intent(serviceContext, RecentActivity.class);
                break;
            default:
                intent = new Intent(serviceContext, ShoutcastActivity.class);
                break;
        }

        return PendingIntent.getActivity(serviceContext.getApplicationContext(), REQUEST_CODE_ACTIVITY_OPEN,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
    
    private void requestImage() {
    }
    
    /**
     * Clears the song, image and state so that setBitmap stops redrawing until buildNotification
     * runs again. The station model is kept.
     */
    public void resetData() {
        lastPlaySong = "";
        stationImage = null;
        lastPlayerState = PlayerStates.NONE;
        requestImage();
    }
    
    private PendingIntent getDeletePendingIntent() {
        Intent intent = new Intent(serviceContext, MediaPlayerExo.class);
        intent.putExtra("request_play_state", PlayerStates.REQ_KILL_ALL);
        return PendingIntent.getService(serviceContext, REQUEST_CODE_DELETE,
                intent, 0);
    }
    
    /**
     * Any exception from the manager is printed and swallowed, so calling this with no
     * notification posted does not throw.
     */
    public void cancelNotification() {
        try {
            manager.cancel(NOTIFICATION_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Each action is icon-only, with an empty label, and targets MediaPlayerExo. REQ_PLAY also
     * carries the current station model so the service knows what to play. Stop and play use
     * FLAG_CANCEL_CURRENT, so every rebuild invalidates the previous PendingIntent for that
     * button.
     */
    private NotificationCompat.Action getAction(int requestCode) {
        Intent intent = new Intent(serviceContext.getApplicationContext(),
                MediaPlayerExo.class);
        switch (requestCode) {
            case PlayerStates.REQ_PLAY:
                intent.putExtra("request_play_state", requestCode);
                intent.putExtra("service_media_request_play_model", lastProcessedStationModel);
                break;
            case PlayerStates.REQ_STOP:
                intent.putExtra("request_play_state", requestCode);
                break;
            case PlayerStates.REQ_KILL_ALL:
                intent.putExtra("request_play_state", requestCode);
                break;
            
        }
        switch (requestCode) {
            case PlayerStates.REQ_STOP:
                PendingIntent pm = PendingIntent.getService(serviceContext
                                .getApplicationContext(),
                        RC_NOTIFICATION_STOP,
                        intent, PendingIntent.FLAG_CANCEL_CURRENT);
                return new NotificationCompat.Action.Builder(
                        R.drawable.ic_stop_white_36dp, "", pm).build();
            
            case PlayerStates.REQ_PLAY:
                PendingIntent pm1 = PendingIntent.getService(serviceContext
                                .getApplicationContext(),
                        RC_NOTIFICATION_PLAY_PAUSE,
                        intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                
                return new NotificationCompat.Action.Builder(
                        R.drawable.ic_play_white_36dp, "", pm1).build();
                
        }
        // Any other request code is turned into the close action. It shares the delete intent's
        // request code and intent, so it updates that PendingIntent rather than cancelling it.
        PendingIntent pm = PendingIntent.getService(serviceContext,
                REQUEST_CODE_DELETE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return new NotificationCompat.Action.Builder(
                R.drawable.ic_close_white_36dp, "", pm).build();
    }
    
}
