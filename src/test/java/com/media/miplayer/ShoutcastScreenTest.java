/*
 * Robolectric tests of ShoutcastActivity. They cover the top-hits tab (SCTopHitsFragment), the
 * genre tab (SCGenreFragment at pager index 1), the filter box, the fallback to lists saved by an
 * earlier load, genre paging, playback, the row panel and navigation. Each test opens fresh
 * activities with openShoutcast while StationServer runs. Some tests stop the server, so @After
 * starts it again besides stopping playback. The offline test clears the AppApplication
 * singleton's topStationsList and scGenreList so a new screen cannot reuse lists held in memory.
 */
package com.media.miplayer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.media.miplayer.activities.SCGenreStationsActivity;
import com.media.miplayer.activities.SearchMainActivity;
import com.media.miplayer.activities.ShoutcastActivity;
import com.media.miplayer.activities.UberActivity;
import com.media.miplayer.fragments.SCGenreFragment;
import com.media.miplayer.fragments.SCTopHitsFragment;
import com.media.miplayer.utils.AppApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import standin.StationServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShoutcastScreenTest {
    private AppHost host;

    @Before
    public void startServer() throws Exception {
        StationServer.start();
        host = new AppHost();
    }

    @After
    public void stopPlaybackAndRestartServer() throws Exception {
        // The server is restarted here because the offline test leaves it stopped.
        host.stopPlayback();
        StationServer.start();
    }

    private Activity openShoutcast() {
        Activity screen = host.start(new Intent(host.app(), ShoutcastActivity.class));
        host.pump(200);
        return screen;
    }

    /**
     * Unlike the helper in the search tests, this returns the first fragment of the type even when
     * it has no view yet.
     */
    private <T extends Fragment> T fragment(Activity screen, Class<T> type) {
        for (Fragment f : ((ShoutcastActivity) screen).getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static RecyclerView list(Fragment f) {
        return f.getView().findViewById(R.id.my_recycler_view);
    }

    /**
     * Index 1 is the genre page; selecting it gives SCGenreFragment its view before list reads it.
     */
    private RecyclerView genreTab(Activity screen) {
        ((ViewPager) screen.findViewById(R.id.tabs_view_viewpager)).setCurrentItem(1);
        host.pump(200);
        return list(fragment(screen, SCGenreFragment.class));
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.custom_two_text_title)).getText().toString();
    }

    @Test
    public void topHitsLoadAndTheFilterNarrowsAndClears() {
        Activity screen = openShoutcast();
        RecyclerView top = list(fragment(screen, SCTopHitsFragment.class));
        assertTrue(host.loaded(top, 100));

        EditText filter = screen.findViewById(R.id.search_et);
        filter.setText("Radio");
        host.pump(100);
        assertTrue(top.getAdapter().getItemCount() > 0 && top.getAdapter().getItemCount() < 100);
        assertTrue(title(host.row(top, 0)).contains("Radio"));

        filter.setText("no such station");
        host.pump(100);
        assertEquals(0, top.getAdapter().getItemCount());

        long now = SystemClock.uptimeMillis();
        // An ACTION_UP 2 px inside the right edge of the field, at y 10, clears the text. The list
        // then shows all 100 rows again.
        filter.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, filter.getRight() - 2, 10, 0));
        host.pump(100);
        assertEquals("", filter.getText().toString());
        assertEquals(100, top.getAdapter().getItemCount());
    }

    @Test
    public void withTheServerDownTheLastSyncedListsShowAndAFailedFirstLoadStopsItsSpinner() throws Exception {
        StationServer.stop();
        // the first load fails at once: its result is queued before the spinner's posted start
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity failed = openShoutcast();
        ShadowPausedAsyncTask.overrideExecutor(null);
        SwipeRefreshLayout swipe = fragment(failed, SCTopHitsFragment.class).getView().findViewById(R.id.swipe_refresh_layout);
        host.pump(500);
        // After the failed load the spinner must not keep turning.
        assertFalse(swipe.isRefreshing());

        StationServer.start();
        long now = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        // A DOWN at y 10, then MOVEs at y 10, 110 and so on up to 910, then an UP at 1000 together
        // make a long downward pull. The assertion shows that this pull is enough to start
        // refreshing.
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 10; y <= 1000; y += 100)
            swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, x, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + 1100, MotionEvent.ACTION_UP, x, 1000, 0));
        assertTrue(swipe.isRefreshing());
        // what the layout calls once its spinner has slid in
        fragment(failed, SCTopHitsFragment.class).onRefresh();
        // After one successful load, both lists come from the server: 100 top hits and 7 genres.
        assertTrue(host.loaded(list(fragment(failed, SCTopHitsFragment.class)), 100));
        assertTrue(host.loaded(genreTab(failed), 7));

        // Clearing the in-memory lists and stopping the server makes a new screen fall back on the
        // copy saved by the earlier load. It still shows 100 and 7.
        AppApplication.getInstance().topStationsList = null;
        AppApplication.getInstance().scGenreList = null;
        StationServer.stop();
        Activity offline = openShoutcast();
        assertTrue(host.loaded(list(fragment(offline, SCTopHitsFragment.class)), 100));
        assertTrue(host.loaded(genreTab(offline), 7));

        // A second offline open shows the same counts, so reading the saved copy does not remove
        // it.
        AppApplication.getInstance().topStationsList = null;
        AppApplication.getInstance().scGenreList = null;
        Activity offlineAgain = openShoutcast();
        assertTrue(host.loaded(list(fragment(offlineAgain, SCTopHitsFragment.class)), 100));
        assertTrue(host.loaded(genreTab(offlineAgain), 7));
    }

    @Test
    public void genreTabListsGenresWithStationsAgainOnASecondVisit() {
        RecyclerView genres = genreTab(openShoutcast());
        assertTrue(host.loaded(genres, 7));
        assertTrue(title(host.row(genres, 0)).length() > 0);

        Activity screen = openShoutcast();
        assertTrue(host.loaded(genreTab(screen), 7));
        // a recreated screen shows the lists it holds on its new views
        screen.recreate();
        host.pump(200);
        // recreate replaces the activity, so the new one is taken from host.current.
        assertTrue(host.loaded(list(fragment(host.current, SCTopHitsFragment.class)), 100));
    }

    @Test
    public void aGenreOpensItsStationsAndScrollingLoadsTheNextPageWithoutRepeats() {
        RecyclerView genres = genreTab(openShoutcast());
        assertTrue(host.loaded(genres, 7));
        // pop stays -1 if no genre title starts with Pop, and then host.row is called with -1.
        int pop = -1;
        for (int i = 0; i < 7 && pop < 0; i++)
            if (title(host.row(genres, i)).startsWith("Pop"))
                pop = i;
        host.row(genres, pop).performClick();
        Activity stations = host.follow();
        assertTrue(stations instanceof SCGenreStationsActivity);
        assertEquals("Pop", ((TextView) stations.findViewById(R.id.toolbar_title)).getText().toString());

        RecyclerView list = stations.findViewById(R.id.my_recycler_view);
        // The Pop genre opens with a first page of 250 stations. Scrolling past the end adds 20
        // more, for 270. Binding all 270 rows and counting distinct titles proves the second page
        // repeats none of the first.
        assertTrue(host.loaded(list, 250));
        list.scrollToPosition(249);
        host.pump(100);
        list.scrollBy(0, 200);
        assertTrue(host.loaded(list, 270));
        Set<String> names = new HashSet<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < 270; i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            names.add(title(holder.itemView));
        }
        assertEquals(270, names.size());

        stations.findViewById(R.id.fab).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aTappedStationResolvesItsPlaylistAndPlaysOrSaysThereIsNoNetwork() {
        Activity screen = openShoutcast();
        RecyclerView top = list(fragment(screen, SCTopHitsFragment.class));
        assertTrue(host.loaded(top, 100));

        // Offline, a tapped row does not play. The no_internet_connection text is looked for in
        // the screen's views by findText, not in a toast.
        host.setNetwork(false);
        host.row(top, 2).performClick();
        host.pump(100);
        assertFalse(AppApplication.getInstance().isPlaying());
        assertNotNull(host.findText(screen, host.app().getString(R.string.no_internet_connection)));

        host.setNetwork(true);
        host.row(top, 2).performClick();
        // Online, the tap shows a ProgressDialog at once, while the station's playlist is
        // resolved. The playing model then carries the row's title and a stream link containing
        // /stream/.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(host.pumpUntil(() -> AppApplication.getInstance().isPlaying(), 5000));
        assertEquals(title(host.row(top, 2)), AppApplication.getInstance().getCurrentPlayingModel().getStationName());
        assertTrue(AppApplication.getInstance().getCurrentPlayingModel().getStreamLink().contains("/stream/"));
    }

    @Test
    public void aRowsPanelAddsAndRemovesTheFavouriteAndShares() {
        Activity screen = openShoutcast();
        RecyclerView top = list(fragment(screen, SCTopHitsFragment.class));
        assertTrue(host.loaded(top, 100));
        View first = host.row(top, 0);
        first.findViewById(R.id.custom_two_text_imagebutton).performClick();
        host.pump(500);
        assertEquals(View.VISIBLE, first.findViewById(R.id.share_fav_layout).getVisibility());
        View second = host.row(top, 1);
        second.findViewById(R.id.custom_two_text_imagebutton).performClick();
        host.pump(500);
        assertEquals(View.GONE, first.findViewById(R.id.share_fav_layout).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.share_fav_layout).getVisibility());

        second.findViewById(R.id.favorite_layout).performClick();
        assertTrue(host.pumpUntil(() -> ShadowToast.getTextOfLatestToast() != null, 3000));
        String name = title(second);
        assertEquals(host.app().getString(R.string.addedtofavorite, name), ShadowToast.getTextOfLatestToast());
        // Once added, the row's favorite text is drawn in colorAccent.
        assertEquals(host.app().getColor(R.color.colorAccent), ((TextView) second.findViewById(R.id.favorite)).getCurrentTextColor());

        second.findViewById(R.id.favorite_layout).performClick();
        assertEquals(host.app().getString(R.string.removedfromfavorite, name), ShadowToast.getTextOfLatestToast());

        second.findViewById(R.id.share_layout).performClick();
        Intent chooser = shadowOf(host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent as EXTRA_INTENT, and its EXTRA_TEXT is sharecontent
        // formatted with the station name.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(host.app().getString(R.string.sharecontent, name), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void drawerSearchIconAndFloatingButtonLeadToTheirScreens() {
        Activity screen = openShoutcast();
        DrawerLayout drawer = screen.findViewById(R.id.navigationDrawer);
        // false opens the drawer without animation. The menu action is then fired directly on the
        // navigation view's menu.
        drawer.openDrawer(GravityCompat.START, false);
        ((NavigationView) screen.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.uber, 0);
        drawer.closeDrawer(GravityCompat.START, false); // where the closing slide ends
        assertEquals(UberActivity.class.getName(), shadowOf(host.app()).getNextStartedActivity().getComponent().getClassName());

        // The search icon opens SearchMainActivity. The floating button shows a dialog that
        // contains custom_search_edittext.
        shadowOf(screen).clickMenuItem(R.id.action_search);
        assertEquals(SearchMainActivity.class.getName(), shadowOf(host.app()).getNextStartedActivity().getComponent().getClassName());

        screen.findViewById(R.id.fab).performClick();
        assertNotNull(((android.app.Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.custom_search_edittext));
    }
}
