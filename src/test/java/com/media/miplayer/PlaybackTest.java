/*
 * Robolectric tests of playback started from the Shoutcast screen, checked through the mini player
 * text, the MediaPlayerExo service, its notification, the database and dialogs and toasts. Setup
 * starts StationServer, enables the app template preference, launches the app, follows it to
 * ShoutcastActivity and waits for its top list to fill. Tests tap rows or add links through the
 * floating button's dialog, then send broadcasts, audio focus changes or notification intents to
 * the service. screen holds the Shoutcast activity, while text() reads host.current, so after
 * following into the full player the same helpers read that screen.
 */
package com.media.miplayer;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.media.miplayer.activities.EqualizerActivity;
import com.media.miplayer.activities.FullPlayerActivityNew;
import com.media.miplayer.activities.ShoutcastActivity;
import com.media.miplayer.database.DbDataSource;
import com.media.miplayer.models.StationModel;
import com.media.miplayer.services.MediaPlayerExo;
import com.media.miplayer.utils.AppApplication;
import com.media.miplayer.utils.ParsingHeaderData;
import com.media.miplayer.utils.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StationServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private static final String STREAM = "http://127.0.0.1:8765/stream/";
    private AppHost host;
    private Activity screen;

    @Before
    public void startOnShoutcastScreen() throws Exception {
        StationServer.start();
        host = new AppHost();
        // Set before launch; the launch is then expected to end on ShoutcastActivity.
        PreferenceHelper.setAppTemplateVisibility(host.app(), true);
        host.launch();
        host.pump(1000);
        screen = host.follow();
        assertTrue(screen instanceof ShoutcastActivity);
        RecyclerView list = screen.findViewById(R.id.my_recycler_view);
        // Waits up to 5000 for at least one station row before any test taps.
        assertTrue(host.pumpUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, 5000));
    }

    @After
    public void stopPlayback() {
        host.stopPlayback();
    }

    /**
     * Reads from host.current rather than screen, so it follows whichever activity is in front.
     */
    private String text(int id) {
        return ((TextView) host.current.findViewById(id)).getText().toString();
    }

    /**
     * Needs an exact match, unlike the " - " checks that only look for a song line.
     */
    private boolean miniPlayerSays(String subtitle) {
        return subtitle.equals(text(R.id.mini_player_st_subtitle_text));
    }

    /**
     * Waits for the row's holder, taps it, then waits up to 40 s for playback and a song line;
     * returns the model the application reports as playing.
     */
    private StationModel tapTopStation(int position) {
        RecyclerView list = screen.findViewById(R.id.my_recycler_view);
        host.pumpUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 1000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        assertTrue(host.pumpUntil(() -> AppApplication.getInstance().isPlaying()
                && text(R.id.mini_player_st_subtitle_text).contains(" - "), 40000));
        return AppApplication.getInstance().getCurrentPlayingModel();
    }

    /**
     * The floating button opens the add-stream dialog; the link is typed and OK pressed on the
     * latest dialog.
     */
    private void addStream(String link) {
        screen.findViewById(R.id.fab).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.custom_search_edittext)).setText(link);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump(200);
    }

    @Test
    public void tappedStationPlaysWithItsSongAndGoesIntoRecents() {
        StationModel station = tapTopStation(0);

        assertEquals(station.getStationName(), text(R.id.mini_player_st_title_text));
        // The extra info line gives the bitrate ending in " kbps".
        assertTrue(text(R.id.mini_player_st_extrainfo_text).endsWith(" kbps"));
        assertTrue(station.getStreamLink().startsWith(STREAM));
        // A nonzero audio session id shows a player was created.
        assertNotEquals(0, AppApplication.getInstance().getAudioSessionId());
        DbDataSource db = new DbDataSource(host.app());
        db.open();
        List<StationModel> recents = db.getAllRecents();
        db.close();
        // The station just played is the first recent.
        assertEquals(station.getStationId(), recents.get(0).getStationId());
    }

    @Test
    public void addStreamDialogPlaysLinksResolvesPlaylistsAndRejectsOtherSchemes() {
        // A non-http scheme is refused with a toast and nothing plays.
        addStream("ftp://127.0.0.1/radio");
        assertEquals(host.app().getString(R.string.d_add_new_stream_error), ShadowToast.getTextOfLatestToast());
        assertFalse(AppApplication.getInstance().isPlaying());

        // A blank link closes the dialog without playing.
        addStream("   ");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(AppApplication.getInstance().isPlaying());

        // A playlist link is resolved to the stream inside it, here STREAM + "1003".
        addStream("http://127.0.0.1:8765/sc/sbin/tunein-station.m3u?id=1003");
        assertTrue(host.pumpUntil(() -> AppApplication.getInstance().isPlaying(), 5000));
        assertEquals(STREAM + "1003", AppApplication.getInstance().getCurrentPlayingModel().getStreamLink());

        addStream(STREAM + "1002");
        // A stream added by link shows the link itself as its title.
        assertTrue(host.pumpUntil(() -> (STREAM + "1002").equals(text(R.id.mini_player_st_title_text))
                && text(R.id.mini_player_st_subtitle_text).contains(" - "), 40000));
    }

    /**
     * Waits up to 3000 for the "stopped" subtitle, then pumps 2000 more and checks it still holds
     * with no playback and the stop button selected. This catches a restart that arrives late; it
     * returns false if "stopped" never appeared.
     */
    private boolean staysStopped() {
        String stopped = host.app().getString(R.string.stopped);
        if (!host.pumpUntil(() -> miniPlayerSays(stopped), 3000))
            return false;
        host.pump(2000);
        return miniPlayerSays(stopped) && !AppApplication.getInstance().isPlaying()
                && host.current.findViewById(R.id.mini_player_stop).isSelected();
    }

    @Test
    public void stopThenReplayFromMiniPlayerAndADownStreamFails() {
        RecyclerView list = screen.findViewById(R.id.my_recycler_view);
        // Waits only until playback starts and the subtitle shows, so the stop lands before the
        // song line.
        host.row(list, 1).performClick();
        View subtitle = screen.findViewById(R.id.mini_player_st_subtitle_text);
        assertTrue(host.pumpUntil(() -> AppApplication.getInstance().isPlaying() && subtitle.isShown(), 15000));
        View stop = screen.findViewById(R.id.mini_player_stop);
        // stopped as soon as it plays, before its song has arrived
        stop.performClick();
        assertTrue(staysStopped());

        StationModel station = AppApplication.getInstance().getCurrentPlayingModel();
        // The same button restarts the same station and clears its selected state once playing.
        stop.performClick();
        assertTrue(host.pumpUntil(() -> AppApplication.getInstance().isPlaying()
                && text(R.id.mini_player_st_subtitle_text).contains(" - "), 40000));
        assertFalse(stop.isSelected());
        assertEquals(station.getStationName(), text(R.id.mini_player_st_title_text));

        // Stream 1324 is expected to fail: the subtitle shows the connection-failed text and the
        // button is left selected.
        addStream(STREAM + "1324");
        assertTrue(host.pumpUntil(() -> miniPlayerSays(host.app().getString(R.string.connection_failed)), 15000));
        assertTrue(stop.isSelected());
    }

    @Test
    public void unplugAndFocusLossStopTheStreamWhileRegainAndReconnectStartItAgain() throws Exception {
        RecyclerView list = screen.findViewById(R.id.my_recycler_view);
        host.row(list, 0).performClick();
        View subtitle = screen.findViewById(R.id.mini_player_st_subtitle_text);
        BooleanSupplier playing = () -> AppApplication.getInstance().isPlaying() && subtitle.isShown();
        assertTrue(host.pumpUntil(playing, 15000));
        // A headset-unplug broadcast with state 0 stops playback and releases the wifi lock.
        host.app().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertTrue(staysStopped());
        assertFalse(wifiLockHeld(host.service(MediaPlayerExo.class)));

        screen.findViewById(R.id.mini_player_stop).performClick();
        assertTrue(host.pumpUntil(playing, 15000));
        MediaPlayerExo service = (MediaPlayerExo) host.service(MediaPlayerExo.class);
        // A transient focus loss stops playback and a regain resumes it; a full loss stays stopped
        // even after a regain.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(staysStopped());
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(host.pumpUntil(playing, 15000));

        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertTrue(staysStopped());
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(staysStopped());

        screen.findViewById(R.id.mini_player_stop).performClick();
        assertTrue(host.pumpUntil(() -> text(R.id.mini_player_st_subtitle_text).contains(" - "), 40000));
        host.setNetwork(true);
        // Once the network is back, the connectivity broadcast is handled on the main looper and
        // starts the service with play state 1; -1 means the extra was missing.
        host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Intent restart = shadowOf(host.app()).peekNextStartedService();
        assertEquals(1, restart.getIntExtra(AppApplication.REQUEST_PLAY_STATE, -1));
        assertTrue(host.pumpUntil(() -> text(R.id.mini_player_st_subtitle_text).contains(" - "), 40000));

        // the system ends the service while it streams
        MediaPlayerExo streaming = (MediaPlayerExo) host.service(MediaPlayerExo.class);
        assertTrue(wifiLockHeld(streaming));
        // runServices lets the stop take effect, after which the lock must be released.
        streaming.stopSelf();
        host.runServices();
        assertFalse(wifiLockHeld(streaming));
    }

    /**
     * Reads the private wifiLock field by reflection; a renamed field throws NoSuchFieldException.
     */
    private static boolean wifiLockHeld(Object service) throws Exception {
        Field lock = MediaPlayerExo.class.getDeclaredField("wifiLock");
        lock.setAccessible(true);
        return ((WifiManager.WifiLock) lock.get(service)).isHeld();
    }

    @Test
    public void aSongWhoseTitleFillsItsMetadataBlocksExactlyIsRead() {
        // Parses the metadata of stream 9901 directly, without playing it, and expects the artist
        // and title split apart.
        ParsingHeaderData.TrackData track = new ParsingHeaderData().getTrackDetails(STREAM + "9901");
        assertEquals("Ada Rivers", track.artist);
        assertEquals("Dawn", track.title);
    }

    @Test
    public void fullPlayerShowsThePlayingStationAndOpensTheEqualizer() {
        StationModel station = tapTopStation(0);
        // Tapping the mini player opens the full player; text() then reads that activity's views.
        screen.findViewById(R.id.mini_player).performClick();
        Activity full = host.follow();
        assertTrue(full instanceof FullPlayerActivityNew);
        host.pump(500);

        assertEquals(station.getStationName(), text(R.id.mini_player_st_title_text));
        assertTrue(text(R.id.mini_player_st_subtitle_text).contains(" - "));
        RecyclerView recents = full.findViewById(R.id.my_recycler_view);
        // The full player's list holds the one recent station.
        assertEquals(1, recents.getAdapter().getItemCount());

        // The play button stops playback, and tapping the recent row plays the station again.
        full.findViewById(R.id.play).performClick();
        assertTrue(host.pumpUntil(() -> miniPlayerSays(host.app().getString(R.string.stopped)), 3000));
        recents.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(host.pumpUntil(() -> text(R.id.mini_player_st_subtitle_text).contains(" - "), 40000));

        shadowOf(full).clickMenuItem(R.id.menu_equalizer);
        // The equalizer menu item starts EqualizerActivity.
        assertEquals(EqualizerActivity.class.getName(), shadowOf(host.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notificationShowsTheSongAndItsActionsReachTheService() throws Exception {
        StationModel station = tapTopStation(0);
        Notification notification = shadowOf(host.service(MediaPlayerExo.class)).getLastForegroundNotification();
        assertEquals(station.getStationName(), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // swiping it away still reaches the service: the close action leaves that intent in force
        assertFalse(shadowOf(notification.deleteIntent).isCanceled());
        // The title shows at once; the text gains the song line later, hence the wait.
        assertTrue(host.pumpUntil(() -> shadowOf(host.service(MediaPlayerExo.class)).getLastForegroundNotification()
                .extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains(" - "), 3000));

        // Tapping the notification opens ShoutcastActivity.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ShoutcastActivity.class.getName(), open.getComponent().getClassName());

        // the notification shown now: each rebuild, also one on the metadata thread, cancels the actions of the one before
        assertTrue(host.pumpUntil(() -> {
            try {
                shadowOf(host.service(MediaPlayerExo.class)).getLastForegroundNotification().actions[0].actionIntent.send();
                return true;
            } catch (PendingIntent.CanceledException e) {
                return false;
            }
        }, 3000));
        assertTrue(host.pumpUntil(() -> miniPlayerSays(host.app().getString(R.string.stopped)), 3000));

        Notification stopped = shadowOf(host.service(MediaPlayerExo.class)).getLastForegroundNotification();
        // The last action closes the app, leaving the Shoutcast screen finishing.
        PendingIntent close = stopped.actions[stopped.actions.length - 1].actionIntent;
        close.send();
        host.pump(300);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void miniPlayerHeartAddsTheStationToFavouritesAndTellsTheList() {
        StationModel station = tapTopStation(0);
        View heart = screen.findViewById(R.id.mini_player_add_to_favorite);

        heart.performClick();
        assertTrue(host.pumpUntil(heart::isSelected, 3000));
        assertTrue(AppApplication.getInstance().isStationInFav(station));
        // Takes the last favorite_update broadcast sent and checks it carries the inserted model.
        Intent broadcast = shadowOf(host.app()).getBroadcastIntents().stream()
                .filter(i -> "favorite_update".equals(i.getAction())).reduce((a, b) -> b).get();
        assertTrue(broadcast.hasExtra("favorite_insert_model"));

        // Removing a favourite unselects the heart at once, without waiting.
        heart.performClick();
        assertFalse(heart.isSelected());
        assertFalse(AppApplication.getInstance().isStationInFav(station));

        addStream(STREAM + "1005");
        assertTrue(host.pumpUntil(() -> text(R.id.mini_player_st_subtitle_text).contains(" - "), 40000));
        // A stream added by link has no name, so the heart asks for one before saving.
        heart.performClick();
        AlertDialog nameDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(nameDialog.isShowing());
        ((EditText) nameDialog.findViewById(R.id.custom_search_edittext)).setText("My stream");
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump(100);
        assertTrue(AppApplication.getInstance().isCurrentStationInFav());
        assertTrue(heart.isSelected());

        // taken off, then added again by a user who leaves the screen before the stream is resolved
        heart.performClick();
        assertFalse(AppApplication.getInstance().isCurrentStationInFav());
        heart.performClick();
        // The host closes the screen right after the add, and the add must still finish and show
        // its toast with the typed name.
        host.close();
        assertTrue(host.pumpUntil(() -> AppApplication.getInstance().isCurrentStationInFav(), 3000));
        host.pump(200);
        assertEquals(host.app().getString(R.string.addedtofavorite, "My stream"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateUsAsksAfterTheSecondPlayOnAnEvenLaunch() {
        // Plays, stops and relaunches once, so that the launch count becomes even.
        tapTopStation(0);
        screen.findViewById(R.id.mini_player_stop).performClick();
        host.pump(500);
        host.launch();
        host.pump(1000);
        screen = host.follow();
        RecyclerView list = screen.findViewById(R.id.my_recycler_view);
        assertTrue(host.pumpUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, 5000));
        assertEquals(0, AppApplication.getInstance().getAppCount() % 2);

        tapTopStation(0);
        // The dialog showing before is remembered, so the wait below succeeds only when a new one
        // appears after the second play.
        Object first = ShadowDialog.getLatestDialog();
        screen.findViewById(R.id.mini_player_stop).performClick();
        host.pump(500);
        screen.findViewById(R.id.mini_player_stop).performClick();
        assertTrue(host.pumpUntil(() -> ShadowDialog.getLatestDialog() != first, 15000));

        AlertDialog rateUs = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(host.app().getString(R.string.like_this_app_msg),
                ((TextView) rateUs.findViewById(android.R.id.message)).getText().toString());
        // After dismissal another stop and replay shows no new dialog; the latest dialog stays
        // this one.
        rateUs.dismiss();
        screen.findViewById(R.id.mini_player_stop).performClick();
        host.pump(500);
        screen.findViewById(R.id.mini_player_stop).performClick();
        host.pump(3000);
        assertEquals(rateUs, ShadowDialog.getLatestDialog());
    }
}
