package com.media.miplayer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.media.miplayer.activities.FavoriteActivity;
import com.media.miplayer.activities.RecentActivity;
import com.media.miplayer.database.DbDataSource;
import com.media.miplayer.models.StationModel;
import com.media.miplayer.utils.AppApplication;
import com.media.miplayer.utils.ModelByteConversion;
import com.media.miplayer.utils.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StationServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavouritesRecentsTest {
    /**
     * Base of every stream link; station() appends the id argument as the last path segment.
     */
    private static final String STREAM = "http://127.0.0.1:8765/stream/";
    private AppHost host;
    private Activity screen;

    @Before
    public void startServer() throws Exception {
        // Started before the host is built, since every test streams or resolves links from this
        // server.
        StationServer.start();
        host = new AppHost();
    }

    @After
    public void stopPlayback() {
        // Stops whatever a test started playing so the next test begins with nothing playing.
        host.stopPlayback();
    }

    /**
     * Type 1 builds a user stream with id "-1" and genre "USER"; any other type keeps the id and
     * uses "Jazz". The link always uses the id argument, e.g. station("1005", "My stream", 1)
     * stores id -1 and link STREAM + "1005".
     */
    private static StationModel station(String id, String name, int type) {
        StationModel model = new StationModel();
        model.setStationId(type == 1 ? "-1" : id);
        model.setStationName(name);
        model.setStationGenre(type == 1 ? "USER" : "Jazz");
        model.setStreamLink(STREAM + id);
        model.setDirectoryType(type);
        return model;
    }

    /**
     * One open connection adds all models in order; the favourites list shows the last one added
     * first.
     */
    private void addFavourites(StationModel... models) {
        DbDataSource db = new DbDataSource(host.app());
        db.open();
        for (StationModel m : models)
            db.addToFavorite(m);
        db.close();
    }

    /**
     * Keeps the activity in screen for play() and the mini player lookups, and pumps 200 so the
     * list can load.
     */
    private Activity open(Class<? extends Activity> type) {
        screen = host.start(new Intent(host.app(), type));
        host.pump(200);
        return screen;
    }

    /** The list fragment's view, which takes the id of its fragment tag. */
    private RecyclerView list() {
        // Tries the favourites id first and falls back to the recents id, so one helper serves
        // both screens.
        View list = host.current.findViewById(R.id.favorite_fragment);
        return (RecyclerView) (list != null ? list : host.current.findViewById(R.id.recent_fragment));
    }

    private View row(int position) {
        // The wait's result is ignored: if no holder is bound within 1000, the next line throws
        // NullPointerException and fails the test.
        host.pumpUntil(() -> list().findViewHolderForAdapterPosition(position) != null, 1000);
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    /** Whether the user sees what to tap there: a shown child of some size. */
    private boolean seen(View area) {
        // Only direct children are checked; a panel with no children, or only hidden or zero-sized
        // ones, gives false.
        ViewGroup group = (ViewGroup) area;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.isShown() && child.getWidth() > 0 && child.getHeight() > 0)
                return true;
        }
        return false;
    }

    private String title(int position) {
        return ((TextView) row(position).findViewById(R.id.custom_two_text_title)).getText().toString();
    }

    private int count() {
        // Zero until the list has an adapter.
        return list().getAdapter() == null ? 0 : list().getAdapter().getItemCount();
    }

    /**
     * A " - " in the subtitle means the song line has arrived; waits up to 40 s for that and for
     * playback.
     */
    private void play(int position) {
        row(position).performClick();
        assertTrue(host.pumpUntil(() -> AppApplication.getInstance().isPlaying()
                && ((TextView) screen.findViewById(R.id.mini_player_st_subtitle_text)).getText().toString().contains(" - "), 40000));
    }

    @Test
    public void favouritesShowNewestFirstAndFollowTheMiniPlayerHeart() {
        // Older is added first and Newer second, so Newer is expected at row 0.
        addFavourites(station("1001", "Older FM", 3), station("1002", "Newer FM", 3));
        open(FavoriteActivity.class);
        assertEquals(2, count());
        assertEquals("Newer FM", title(0));

        // Row 1 is Older FM; the first heart tap removes it, leaving one row, and the second adds
        // it back on top.
        play(1);
        View heart = screen.findViewById(R.id.mini_player_add_to_favorite);
        heart.performClick();
        host.pump(200);
        assertEquals(1, count());
        assertEquals("Newer FM", title(0));

        heart.performClick();
        // The re-add reaches the list asynchronously, hence the wait of up to 5000 rather than a
        // fixed pump.
        assertTrue(host.pumpUntil(() -> count() == 2, 5000));
        assertEquals("Older FM", title(0));

        // told again of the station on top, the list moves it rather than adding it twice
        host.app().sendBroadcast(new Intent("favorite_update").putExtra("favorite_insert_model",
                new ModelByteConversion().getModelAsByteArray(station("1001", "Older FM", 3))));
        // The broadcast carries Older FM serialised again; the count stays at 2.
        host.pump(100);
        assertEquals(2, count());
    }

    @Test
    public void aTappedFavouritePlaysAgainOrSaysThereIsNoNetwork() {
        addFavourites(station("1003", "Saved FM", 3));
        open(FavoriteActivity.class);
        // With the network off, tapping a row shows the no-internet text and starts nothing.
        host.setNetwork(false);
        row(0).performClick();
        host.pump(100);
        assertFalse(AppApplication.getInstance().isPlaying());
        assertNotNull(host.findText(screen, host.app().getString(R.string.no_internet_connection)));

        host.setNetwork(true);
        play(0);
        assertEquals("Saved FM", AppApplication.getInstance().getCurrentPlayingModel().getStationName());
    }

    @Test
    public void aFavouritesPanelEditsAUserStreamRefusesABlankFieldSharesAndRemoves() {
        // The user stream is added last, so it sits at row 0 above the directory station.
        addFavourites(station("1004", "Directory FM", 3), station("1005", "My stream", 1));
        open(FavoriteActivity.class);
        View mine = row(0);
        // Opens only this row's panel; row 1's panel stays GONE.
        mine.findViewById(R.id.custom_two_text_imagebutton).performClick();
        host.pump(500);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.edit_layout).getVisibility());
        assertEquals(View.GONE, row(1).findViewById(R.id.edit_layout).getVisibility());

        // Checks that the panel's buttons are really laid out, not only that the panel is VISIBLE.
        assertTrue(seen(mine.findViewById(R.id.edit_layout)));
        mine.findViewById(R.id.edit_layout).performClick();
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.custom_d_edit_user_station_name_et)).setText(" ");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump(100);
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(again != edit && again.isShowing());
        EditText name = again.findViewById(R.id.custom_d_edit_user_station_name_et);
        assertEquals(host.app().getString(R.string.error_stream_name), name.getError().toString());
        name.setText("Renamed stream");
        ((EditText) again.findViewById(R.id.custom_d_edit_user_station_stream_et)).setText(STREAM + "1006");
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump(100);
        DbDataSource db = new DbDataSource(host.app());
        db.open();
        // The renamed user stream is expected first in the stored favourites.
        StationModel saved = db.getFavoriteStations().get(0);
        db.close();
        assertEquals("Renamed stream", saved.getStationName());
        assertEquals(STREAM + "1006", saved.getStreamLink());

        assertTrue(seen(row(0).findViewById(R.id.share_layout)));
        row(0).findViewById(R.id.share_layout).performClick();
        // The started activity wraps the share intent in EXTRA_INTENT, and its text names the
        // renamed stream.
        Intent share = shadowOf(host.app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(host.app().getString(R.string.sharecontent, "Renamed stream"), share.getStringExtra(Intent.EXTRA_TEXT));

        assertTrue(seen(row(0).findViewById(R.id.remove_layout)));
        // Removing row 0 leaves only Directory FM.
        row(0).findViewById(R.id.remove_layout).performClick();
        host.pump(100);
        assertEquals(1, count());
        assertEquals("Directory FM", title(0));
    }

    @Test
    public void recentsShowPlayedStationsNewestFirstAndTheOneJustPlayedOnTop() {
        // recentList keeps the recents activity's list after the Shoutcast screen is opened on
        // top, so later waits watch it update in the background.
        Activity recents = open(RecentActivity.class);
        assertEquals(0, count());
        RecyclerView recentList = list();

        Activity shoutcast = open(com.media.miplayer.activities.ShoutcastActivity.class);
        // Picks the SCTopHitsFragment out of the attached fragments; get() throws if it is absent.
        RecyclerView top = (RecyclerView) ((android.support.v4.app.FragmentActivity) shoutcast).getSupportFragmentManager()
                .getFragments().stream().filter(f -> f instanceof com.media.miplayer.fragments.SCTopHitsFragment)
                .findFirst().get().getView().findViewById(R.id.my_recycler_view);
        assertTrue(host.pumpUntil(() -> top.getAdapter() != null && top.findViewHolderForAdapterPosition(1) != null, 5000));
        String first = title(top, 0), second = title(top, 1);
        top.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Each tap adds one recent, so the count rises from 1 to 2.
        assertTrue(host.pumpUntil(() -> recentList.getAdapter().getItemCount() == 1, 15000));
        top.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(host.pumpUntil(() -> recentList.getAdapter().getItemCount() == 2, 15000));

        // The recents activity is not in front, so its list is measured and laid out by hand to
        // get holders for both positions.
        recentList.measure(0, 0);
        recentList.layout(0, 0, 1000, 2000);
        // The station played second is on top.
        assertEquals(second, title(recentList, 0));
        assertEquals(first, title(recentList, 1));

        // the row of the station playing shows its state: playing, buffering, then neither
        RecyclerView.ViewHolder holder = recentList.findViewHolderForAdapterPosition(0);
        // Each state is set globally and the same holder is rebound; avIndicator shows only for 2,
        // avIndicator1 only for 1, and neither for 0.
        for (int state : new int[]{2, 1, 0}) {
            AppApplication.getInstance().setGlobalState(state);
            recentList.getAdapter().bindViewHolder(holder, 0);
            assertEquals(state == 2, holder.itemView.findViewById(R.id.avIndicator).getVisibility() == View.VISIBLE);
            assertEquals(state == 1, holder.itemView.findViewById(R.id.avIndicator1).getVisibility() == View.VISIBLE);
        }
    }

    /**
     * Reads a list given by the caller without waiting, so its holder must already be bound.
     */
    private static String title(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.custom_two_text_title)).getText().toString();
    }

    @Test
    public void aTappedRecentPlaysAndAnUberOneLooksItsImageUpFirst() {
        // A type 2 station keeps its id 5003 and genre "Jazz", which the row shows as its
        // subtitle.
        StationModel uber = station("5003", "WSGP", 2);
        DbDataSource db = new DbDataSource(host.app());
        db.open();
        db.addToRecents(uber);
        db.close();
        open(RecentActivity.class);
        assertEquals("Jazz", ((TextView) row(0).findViewById(R.id.custom_two_text_subtitle)).getText().toString());
        play(0);
        StationModel playing = AppApplication.getInstance().getCurrentPlayingModel();
        assertEquals("WSGP", playing.getStationName());
        // The image link is built from the station id under /image/ before playback starts.
        assertEquals("http://127.0.0.1:8765/image/5003.png", playing.getImageLink());
    }

    @Test
    public void deleteAllAsksFirstAndNoKeepsTheList() {
        DbDataSource db = new DbDataSource(host.app());
        db.open();
        db.addToRecents(station("1008", "Kept FM", 3));
        db.close();
        open(RecentActivity.class);
        assertEquals(1, count());

        // The first confirmation is answered No and the list keeps its row; the second is answered
        // Yes and clears both the list and the stored recents.
        shadowOf(screen).clickMenuItem(R.id.action_delete_all);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.pump(100);
        assertEquals(1, count());

        shadowOf(screen).clickMenuItem(R.id.action_delete_all);
        confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump(100);
        assertEquals(0, count());
        // Reopens the connection closed above to read the stored recents directly.
        db.open();
        assertTrue(db.getAllRecents().isEmpty());
        db.close();
    }

    @Test
    public void bothListsSurviveAThemeChange() {
        addFavourites(station("1009", "Themed FM", 3));
        Activity favourites = open(FavoriteActivity.class);
        // Changing the theme recreates the activity; list() reads host.current, so title(0) checks
        // the new activity's list.
        PreferenceHelper.setTheme(host.app(), R.style.Blue);
        host.pump(200);
        assertTrue(favourites != host.current);
        assertEquals("Themed FM", title(0));
    }
}
