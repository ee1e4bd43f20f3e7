/*
 * Robolectric tests of the search screen. Before each test StationServer starts and
 * SearchMainActivity opens through an AppHost. The tests then submit queries through the toolbar's
 * SearchView and read the two result tabs: SearchSCFragment at pager index 0 and
 * SearchUberFragment at index 1. The helpers share the host and search fields set in openSearch,
 * so every lookup happens in that one activity. After each test host.stopPlayback runs, so a
 * station started by a click does not stay playing into the next test.
 */
package com.media.miplayer;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.media.miplayer.activities.SearchMainActivity;
import com.media.miplayer.fragments.SearchSCFragment;
import com.media.miplayer.fragments.SearchUberFragment;
import com.media.miplayer.utils.AppApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import standin.StationServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private AppHost host;
    /**
     * Set once per test in openSearch; submit, tab and the view lookups in the tests all search
     * this activity's view tree.
     */
    private Activity search;

    @Before
    public void openSearch() throws Exception {
        // The server runs for every test; uberResultsListAndAnEmptyResultCanBeSearchedAgain stops
        // it and starts it again partway through.
        StationServer.start();
        host = new AppHost();
        search = host.start(new Intent(host.app(), SearchMainActivity.class));
        host.pump(300);
    }

    @After
    public void stopPlayback() {
        host.stopPlayback();
    }

    /**
     * Finds the SearchView as the action view of the sc_uber_search menu item in the toolbar.
     * setQuery with true as its second argument also submits, so the query listener fires the way
     * a keyboard submit would.
     */
    private void submit(String query) {
        Toolbar toolbar = search.findViewById(R.id.toolbar);
        SearchView view = (SearchView) toolbar.getMenu().findItem(R.id.sc_uber_search).getActionView();
        view.setQuery(query, true);
        host.pump(200);
    }

    /**
     * Selects the pager page first, then returns the first fragment of the wanted type that has a
     * view. Fragments without a view are skipped because list dereferences getView. If none
     * matches, an AssertionError naming the type fails the test instead of a later
     * NullPointerException.
     */
    private <T extends Fragment> T tab(Class<T> type, int index) {
        ((ViewPager) search.findViewById(R.id.tabs_view_viewpager)).setCurrentItem(index);
        host.pump(200);
        for (Fragment f : ((FragmentActivity) search).getSupportFragmentManager().getFragments())
            if (type.isInstance(f) && f.getView() != null)
                return type.cast(f);
        throw new AssertionError(type.getSimpleName());
    }

    private RecyclerView list(Fragment f) {
        return f.getView().findViewById(R.id.my_recycler_view);
    }

    /**
     * Builds and binds a fresh holder for every adapter position, not only the rows laid out on
     * screen, so off-screen items are counted too. Names go into a set, so repeated titles
     * collapse. A set size equal to the item count, such as 57 names for 57 rows, shows there are
     * no repeats.
     */
    private Set<String> titles(RecyclerView list) {
        Set<String> names = new HashSet<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.custom_two_text_title)).getText().toString());
        }
        return names;
    }

    @Test
    public void aQueryFillsBothTabsAndTheNextQueryReplacesThem() {
        TabLayout tabs = search.findViewById(R.id.tabs_view_tabs);
        assertEquals(View.GONE, tabs.getVisibility());

        submit("Jazz");
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(2, tabs.getTabCount());
        assertTrue(host.loaded(list(tab(SearchSCFragment.class, 0)), 12));
        assertTrue(host.loaded(list(tab(SearchUberFragment.class, 1)), 2));

        submit("Country");
        assertTrue(host.loaded(list(tab(SearchSCFragment.class, 0)), 6));
        assertTrue(host.loaded(list(tab(SearchUberFragment.class, 1)), 4));

        // With the network off, the only check is the no_internet_connection toast; the lists are
        // not read.
        host.setNetwork(false);
        submit("Rock");
        assertEquals(host.app().getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shoutcastResultsLoadTheNextPageAndSayWhenNothingMatches() {
        submit("Oskar");
        RecyclerView sc = list(tab(SearchSCFragment.class, 0));
        assertTrue(host.loaded(sc, 50));
        sc.scrollToPosition(49);
        host.pump(100);
        sc.scrollBy(0, 200);
        assertTrue(host.loaded(sc, 57));
        assertEquals(57, titles(sc).size());
        // that page was the last: the end of the list asks for no more
        sc.scrollToPosition(56);
        host.pump(100);
        sc.scrollBy(0, 200);
        host.pump(1000);
        // A null latest toast means nothing, not even an error message, was raised by scrolling
        // past the last page.
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        submit("Polka");
        // The return value is unused; the call only brings the tab at index 0 to the front so its
        // no-result toast, formatted with the query, can appear.
        tab(SearchSCFragment.class, 0);
        assertTrue(host.pumpUntil(() -> host.app().getString(R.string.noResultFound, "Polka").equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void uberResultsListAndAnEmptyResultCanBeSearchedAgain() throws Exception {
        submit("Quiz");
        RecyclerView nameless = list(tab(SearchUberFragment.class, 1));
        assertTrue(host.loaded(nameless, 2));
        assertTrue(titles(nameless).contains(""));

        submit("Rock");
        RecyclerView uber = list(tab(SearchUberFragment.class, 1));
        assertTrue(host.loaded(uber, 6));
        assertEquals(6, titles(uber).size());

        // With the server down, the Technology search still ends with an adapter set. pumpUntil
        // waits for that adapter, and the list holds 0 rows.
        StationServer.stop();
        submit("Technology");
        SearchUberFragment empty = tab(SearchUberFragment.class, 1);
        assertTrue(host.pumpUntil(() -> list(empty).getAdapter() != null, 5000));
        assertEquals(0, list(empty).getAdapter().getItemCount());
        StationServer.start();
        // Called directly, as a swipe refresh would. With the server back, the same tab fills with
        // 2 rows.
        empty.onRefresh();
        assertTrue(host.loaded(list(empty), 2));
    }

    @Test
    public void aResultPlaysAndItsPanelSavesAndShares() {
        submit("Jazz");
        RecyclerView sc = list(tab(SearchSCFragment.class, 0));
        assertTrue(host.loaded(sc, 12));
        // pumpUntil waits until row 0 is laid out; otherwise findViewHolderForAdapterPosition
        // would return null.
        host.pumpUntil(() -> sc.findViewHolderForAdapterPosition(0) != null, 1000);
        View row = sc.findViewHolderForAdapterPosition(0).itemView;
        String name = ((TextView) row.findViewById(R.id.custom_two_text_title)).getText().toString();
        row.performClick();
        assertTrue(host.pumpUntil(() -> AppApplication.getInstance().isPlaying(), 5000));
        assertEquals(name, AppApplication.getInstance().getCurrentPlayingModel().getStationName());

        RecyclerView uber = list(tab(SearchUberFragment.class, 1));
        assertTrue(host.loaded(uber, 2));
        host.pumpUntil(() -> uber.findViewHolderForAdapterPosition(1) != null, 1000);
        View uberRow = uber.findViewHolderForAdapterPosition(1).itemView;
        String callsign = ((TextView) uberRow.findViewById(R.id.custom_two_text_title)).getText().toString();
        // The image button opens the row's panel, and the panel holds the favorite and share
        // entries. The first heart tap adds the station, and that toast is awaited. The second tap
        // removes it and is checked at once.
        uberRow.findViewById(R.id.custom_two_text_imagebutton).performClick();
        host.pump(500);
        uberRow.findViewById(R.id.favorite_layout).performClick();
        assertTrue(host.pumpUntil(() -> host.app().getString(R.string.addedtofavorite, callsign).equals(ShadowToast.getTextOfLatestToast()), 3000));
        uberRow.findViewById(R.id.favorite_layout).performClick();
        assertEquals(host.app().getString(R.string.removedfromfavorite, callsign), ShadowToast.getTextOfLatestToast());
        uberRow.findViewById(R.id.share_layout).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(host.app()).getNextStartedActivity().getAction());
        // a closed panel keeps its whole height for the row it is shown in next
        uberRow.findViewById(R.id.custom_two_text_imagebutton).performClick();
        host.pump(500);
        // After the panel is closed, share_fav_layout keeps WRAP_CONTENT as its height rather than
        // a fixed size.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, uberRow.findViewById(R.id.share_fav_layout).getLayoutParams().height);
        // a heart tapped on a row that is no longer in the list does nothing
        RecyclerView.ViewHolder gone = uber.getAdapter().createViewHolder(uber, uber.getAdapter().getItemViewType(1));
        // This holder is bound to position 1 but never attached to the list. Tapping its heart
        // must not fail, and no toast is checked afterwards.
        uber.getAdapter().bindViewHolder(gone, 1);
        gone.itemView.findViewById(R.id.favorite_layout).performClick();

        uberRow.performClick();
        // Both conditions must hold together, so a still-playing earlier station does not satisfy
        // the wait.
        assertTrue(host.pumpUntil(() -> callsign.equals(AppApplication.getInstance().getCurrentPlayingModel().getStationName())
                && AppApplication.getInstance().isPlaying(), 5000));
    }

    @Test
    public void upClosesTheSearchScreen() {
        shadowOf(search).clickMenuItem(android.R.id.home);
        assertTrue(search.isFinishing());
    }
}
