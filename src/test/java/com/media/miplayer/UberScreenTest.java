/*
 * Drives the category screens end to end under Robolectric, with a StationServer that each test
 * starts first. The tests open UberActivity on the music or talk tab, find the list of the shown
 * fragment, tap rows, and check which screen opens, its toolbar title and what it lists. The
 * helpers chain: openStations goes through openUber and shownList to find a music row by its
 * title, then open taps it and returns the screen that host.follow() gives. A single AppHost per
 * test carries the current screen and the pump and pumpUntil calls that let the app's work run
 * before each assertion.
 */
package com.media.miplayer;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.media.miplayer.activities.SearchMainActivity;
import com.media.miplayer.activities.UberActivity;
import com.media.miplayer.activities.UberMusicSubCatActivity;
import com.media.miplayer.activities.UberStationsActivity;
import com.media.miplayer.activities.UberTalkSubCatActivity;
import com.media.miplayer.fragments.UberStationsFragment;
import com.media.miplayer.models.StationModel;
import com.media.miplayer.utils.AppApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StationServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UberScreenTest {
    /**
     * Replaced before every test; every helper below goes through it.
     */
    private AppHost host;

    @Before
    public void startServer() throws Exception {
        StationServer.start();
        host = new AppHost();
    }

    @After
    public void stopPlaybackAndRestartServer() throws Exception {
        // Playback is stopped so a station started by one test does not keep playing into the
        // next. The server is started again in case a test stopped it and failed before restarting
        // it.
        host.stopPlayback();
        StationServer.start();
    }

    /** The list of the shown tab, or the screen's only list. */
    private RecyclerView shownList(Activity screen) {
        // Support-library pager adapters set a false user-visible hint on every tab but the shown
        // one. A fragment outside a pager keeps the default true. So this picks the shown tab on
        // UberActivity and the only list on other screens, and the first match wins.
        for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments())
            if (f.getUserVisibleHint() && f.getView() != null && f.getView().findViewById(R.id.my_recycler_view) != null)
                return f.getView().findViewById(R.id.my_recycler_view);
        // Reached when no attached fragment has a view holding my_recycler_view, for example
        // before the screen's fragments have built their views.
        throw new AssertionError("no list");
    }

    private static String text(View view, int id) {
        // The view under id must be a TextView: another type gives a ClassCastException, and an
        // absent id gives a NullPointerException.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps a row and returns the screen it opens. */
    private Activity open(RecyclerView list, int position) {
        // The click must come before follow, which returns the screen the click opened; the pump
        // then lets that screen run before the caller looks at it.
        host.row(list, position).performClick();
        Activity next = host.follow();
        host.pump(200);
        return next;
    }

    private Activity openUber(int tab) {
        Activity uber = host.start(new Intent(host.app(), UberActivity.class));
        ((ViewPager) uber.findViewById(R.id.tabs_view_viewpager)).setCurrentItem(tab);
        // Pumping after setCurrentItem lets the chosen tab become the shown fragment before
        // shownList searches; in the tests below tab 0 is music and tab 1 is talk.
        host.pump(200);
        return uber;
    }

    private Activity openStations(String category) {
        RecyclerView music = shownList(openUber(0));
        // Only rows present when the loop starts are searched, so if the music list has not loaded
        // yet its count is 0 and the method throws with the category's name.
        for (int i = 0; i < music.getAdapter().getItemCount(); i++)
            if (text(host.row(music, i), R.id.custom_two_text_title).equals(category))
                return open(music, i);
        throw new AssertionError(category);
    }

    @Test
    public void eachCategoryTapOpensTheCategoryItNames() {
        RecyclerView music = shownList(openUber(0));
        // Expects 19 music categories; rows are then read by position: 0 is Acoustic, 1 is Blues
        // and 4 is Adult Contemporary.
        assertTrue(host.loaded(music, 19));
        assertEquals("Acoustic", text(host.row(music, 0), R.id.custom_two_text_title));
        // A category with sub-categories opens UberMusicSubCatActivity, while Blues at row 1 goes
        // straight to its stations screen.
        Activity sub = open(music, 4);
        assertTrue(sub instanceof UberMusicSubCatActivity);
        assertEquals("Adult Contemporary", text(sub.getWindow().getDecorView(), R.id.toolbar_title));
        Activity blues = open(music, 1);
        assertTrue(blues instanceof UberStationsActivity);
        assertEquals("Blues", text(blues.getWindow().getDecorView(), R.id.toolbar_title));
        assertEquals(1, ((UberStationsActivity) blues).getUberGenreType()); // music

        RecyclerView talk = shownList(openUber(1));
        assertTrue(host.loaded(talk, 10));
        // On the talk tab, row 2 (News) opens the talk sub-category screen and not a stations
        // list.
        Activity news = open(talk, 2);
        assertTrue(news instanceof UberTalkSubCatActivity);
        assertEquals("News", text(news.getWindow().getDecorView(), R.id.toolbar_title));
    }

    @Test
    public void aSubCategoryListsItsArrayAndOpensItsStations() {
        Activity news = open(shownList(openUber(1)), 2);
        assertTrue(host.loaded(shownList(news), 2));
        // a recreated screen lists each sub-category once
        news.recreate();
        host.pump(200);
        // recreate replaces the Activity, so the list is taken from host.current rather than from
        // the old news object.
        RecyclerView subs = shownList(host.current);
        assertTrue(host.loaded(subs, 2));
        assertEquals("World News", text(host.row(subs, 0), R.id.custom_two_text_title));
        Activity stations = open(subs, 1);
        assertTrue(stations instanceof UberStationsActivity);
        assertEquals("Local News", text(stations.getWindow().getDecorView(), R.id.toolbar_title));
        assertTrue(host.loaded(shownList(stations), 2));
    }

    @Test
    public void stationsOfACategoryLoadAndAnEmptyOrFailedLoadStopsTheSpinner() throws Exception {
        Activity blues = openStations("Blues");
        RecyclerView list = shownList(blues);
        assertTrue(host.loaded(list, 2));
        // Each Blues row's subtitle joins two parts with " - ".
        assertTrue(text(host.row(list, 0), R.id.custom_two_text_subtitle).contains(" - "));
        // a station that has no name is listed too
        RecyclerView acoustic = shownList(openStations("Acoustic"));
        assertTrue(host.loaded(acoustic, 3));
        assertEquals("", text(host.row(acoustic, 2), R.id.custom_two_text_title));

        Activity comedy = openStations("Comedy");
        // The list's parent is the SwipeRefreshLayout. Comedy is the empty-load case: the spinner
        // must stop and the list must hold 0 stations.
        SwipeRefreshLayout comedySwipe = (SwipeRefreshLayout) shownList(comedy).getParent();
        assertTrue(host.pumpUntil(() -> !comedySwipe.isRefreshing(), 5000));
        assertEquals(0, shownList(comedy).getAdapter().getItemCount());

        // With the server down the Jazz load fails, and the spinner must still stop with an empty
        // list.
        StationServer.stop();
        Activity jazz = openStations("Jazz");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) shownList(jazz).getParent();
        assertTrue(host.pumpUntil(() -> !swipe.isRefreshing(), 5000));
        assertEquals(0, shownList(jazz).getAdapter().getItemCount());
        StationServer.start();
        swipe.setRefreshing(true); // the pull gesture
        ((UberStationsFragment) ((UberStationsActivity) jazz).getSupportFragmentManager().findFragmentById(R.id.uber_stations_fragment)).onRefresh();
        assertTrue(host.loaded(shownList(jazz), 2));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void aTappedStationPlaysFromTheRedirectWithItsImage() {
        RecyclerView list = shownList(openStations("Blues"));
        assertTrue(host.loaded(list, 2));
        String callsign = text(host.row(list, 0), R.id.custom_two_text_title);
        host.row(list, 0).performClick();
        // Playback starts some time after the tap, so the test waits on AppApplication's playing
        // flag instead of checking at once.
        assertTrue(host.pumpUntil(() -> AppApplication.getInstance().isPlaying(), 5000));

        StationModel playing = AppApplication.getInstance().getCurrentPlayingModel();
        assertEquals(callsign, playing.getStationName());
        // Both the stream link and the image link are built from the playing station's id on the
        // local StationServer.
        assertEquals("http://127.0.0.1:8765/stream/" + playing.getStationId(), playing.getStreamLink());
        assertEquals("http://127.0.0.1:8765/image/" + playing.getStationId() + ".png", playing.getImageLink());
    }

    @Test
    public void aRowsPanelAddsAndRemovesTheFavouriteAndShares() {
        RecyclerView list = shownList(openStations("Blues"));
        assertTrue(host.loaded(list, 2));
        View first = host.row(list, 0);
        String callsign = text(first, R.id.custom_two_text_title);
        // The row's image button opens its share and favourite panel; the pump lets the panel show
        // before its visibility is checked.
        first.findViewById(R.id.custom_two_text_imagebutton).performClick();
        host.pump(500);
        assertEquals(View.VISIBLE, first.findViewById(R.id.share_fav_layout).getVisibility());

        first.findViewById(R.id.favorite_layout).performClick();
        // The first tap adds the favourite, and its toast may come later, so the test waits for
        // it. The second tap removes the favourite, and its toast is expected at once.
        assertTrue(host.pumpUntil(() -> host.app().getString(R.string.addedtofavorite, callsign).equals(ShadowToast.getTextOfLatestToast()), 3000));
        first.findViewById(R.id.favorite_layout).performClick();
        assertEquals(host.app().getString(R.string.removedfromfavorite, callsign), ShadowToast.getTextOfLatestToast());

        first.findViewById(R.id.share_layout).performClick();
        // The started activity is a chooser, whose EXTRA_INTENT holds the share intent carrying
        // the text.
        Intent share = shadowOf(host.app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(host.app().getString(R.string.sharecontent, callsign), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void floatingButtonSearchIconAndUpOnTheStationsScreen() {
        Activity blues = openStations("Blues");
        // The floating button must show a dialog; then the search menu item starts
        // SearchMainActivity, and Up (android.R.id.home) finishes the screen.
        blues.findViewById(R.id.fab).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(blues).clickMenuItem(R.id.action_search);
        assertEquals(SearchMainActivity.class.getName(), shadowOf(host.app()).getNextStartedActivity().getComponent().getClassName());

        shadowOf(blues).clickMenuItem(android.R.id.home);
        assertTrue(blues.isFinishing());
    }
}
