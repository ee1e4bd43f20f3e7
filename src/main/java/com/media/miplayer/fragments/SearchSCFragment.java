/*
 * Shows paged search results for a stored query in a pull-to-refresh list. Each page is fetched by
 * a SearchSCAT that gets this fragment as its SearchCallback, so progress, rows and failure come
 * back through onStartCall, onComplete and onError. The first request starts when the page first
 * becomes visible to the user, and later pages are requested from the scroll listener. Each
 * completed batch is appended to mDataList, the same list the adapter reads, with an ad
 * placeholder row put at the top when the free-version check returns false. The instance is
 * retained, so the list, task and adapter outlive a recreated view and are reattached in
 * onActivityCreated. Tapping a station row resolves its stream and plays it.
 */
package com.media.miplayer.fragments;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.media.miplayer.R;
import com.media.miplayer.adapters.SearchSCAdapter;
import com.media.miplayer.asynctasks.GetStreamTask;
import com.media.miplayer.asynctasks.SearchSCAT;
import com.media.miplayer.database.DbDataSource;
import com.media.miplayer.interfaces.GetStreamTaskCallback;
import com.media.miplayer.interfaces.OnRecyclerItemClickListener;
import com.media.miplayer.interfaces.RecyclerLoadMore;
import com.media.miplayer.interfaces.SearchCallback;
import com.media.miplayer.models.NativeAdTempModel;
import com.media.miplayer.models.StationModel;
import com.media.miplayer.utils.AnalyticsHandler;
import com.media.miplayer.utils.AppApplication;
import com.media.miplayer.utils.FirebaseAnalyticsHandler;
import com.media.miplayer.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class SearchSCFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, SearchCallback, OnRecyclerItemClickListener {

    public static final String TAG = "SearchSCFragment";

    private RecyclerView recyclerView;

    private NativeAppInstallAdView adView;

    private SearchSCAT mTask;

    private SearchSCAdapter mAdapter;

    private DbDataSource db;

    /**
     * Every row shown, across all pages, as StationModel and NativeAdTempModel objects; the
     * adapter is built on this same list, so appending here is what makes new rows visible.
     */
    private List<Object> mDataList;

    /**
     * Holds only the most recent batch plus any ad row added for it; onLoadMore reads its size to
     * decide whether another page may exist, and onComplete uses it to size the inserted range.
     */
    private List<Object> mShoutcastTempList;

    private static final String SEARCHED_STRING = "searched_sc_setring_key";

    /**
     * Static, so every instance of this fragment shares one query; whichever instance last ran
     * onCreate or loadContent sets the value that onLoadMore and onRefresh send.
     */
    private static String searchString;

    private SwipeRefreshLayout swipeableView;

    private LinearLayoutManager mLinearLayoutManager;

    /**
     * Set to the batch size minus one, so a batch of 50 rows gives 49; this is the start index
     * passed to notifyItemRangeInserted.
     */
    private int lastItemCount;

    /**
     * -1 marks the first page, fetched from 0. Once rows arrive it is 0, and SearchSCAT asks for
     * the next page at OFFSET + LAST_STATION_SIZE, the size of the whole list.
     */
    private int OFFSET = -1;

    private static int PAGE_SIZE = 50;

    /**
     * Set by stopSwipeProgress to mDataList.size(), which includes any ad rows. Scrolling fetches
     * another page only when the last batch, in mShoutcastTempList, was a full page.
     */
    private int LAST_STATION_SIZE = 0;


    /**
     * Keeps the initial load to a single call no matter how often the visibility hint turns true.
     */
    private boolean isContentLoaded = false;

    /**
     * Within this class it is read only in onStart, to decide whether the adapter's ad should be
     * refreshed.
     */
    public boolean isAfterBindView = false;


    /**
     * The query goes into the arguments Bundle, which the framework keeps with the fragment,
     * rather than into a field set by the caller.
     */
    public static SearchSCFragment getInstance(String searchText) {
        SearchSCFragment frag = new SearchSCFragment();
        Bundle args = new Bundle();
        args.putString(SEARCHED_STRING, searchText);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps mTask, mDataList and mAdapter across a configuration change;
        // only the views are rebuilt.
        setRetainInstance(true);
        if (getArguments() != null) {
            searchString = getArguments().getString(SEARCHED_STRING);
        }
        // The list is created only when absent, and onComplete keeps appending to it.
        if (mDataList == null) {
            mDataList = new ArrayList<>();
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.search_sc_recyclerview, container, false);

        swipeableView = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        if (getActivity() != null) {
            // For any theme but White, the spinner takes the colorPrimary attribute resolved from
            // the activity theme; the White theme uses a fixed color resource.
            if (PreferenceHelper.getTheme(getActivity()) != R.style.White) {
                TypedValue typedValue = new TypedValue();
                Resources.Theme theme = getActivity().getTheme();
                theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
                int color = typedValue.data;
                swipeableView.setColorSchemeColors(color);
            } else {
                swipeableView.setColorSchemeColors(ContextCompat.getColor(getActivity(),
                        R.color.default_colors));
            }
        }
        recyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        //refreshing native ad when the fragment is started again
        if (isAfterBindView && mAdapter != null) {
            mAdapter.refreshAd();
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The view is new after recreation, so it needs a fresh layout manager; the scroll
        // listener below is built on this same instance.
        mLinearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLinearLayoutManager);
        resetSwipeRefreshLayout();
        // A request still in flight from before recreation gets its spinner back on the new view.
        if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
            showSwipeProgress();
        }

        // A finished request left its rows in the retained mDataList, so a new adapter over that
        // list restores them without fetching again.
        if (mTask != null && mTask.getStatus() == AsyncTask.Status.FINISHED) {
            mAdapter = new SearchSCAdapter(mDataList,
                    getActivity(),
                    recyclerView,
                    this,
                    adView);
            recyclerView.setAdapter(mAdapter);
            stopSwipeProgress();
        }
        db = new DbDataSource(getContext());
        // The listener calls onLoadMore as the user nears the end of the list.
        recyclerView.addOnScrollListener(new RecyclerLoadMore(mLinearLayoutManager) {
            @Override
            public void onLoadMore() {
                // fetch the next page only when the last page was full
                if (mShoutcastTempList != null && mShoutcastTempList.size() >= PAGE_SIZE) {
                    // Called first because it sets LAST_STATION_SIZE to the current list size,
                    // which the new request then uses to place the next page.
                    stopSwipeProgress();
                    if (AppApplication.getInstance().isNetworkAvailable()) {
                        mTask = new SearchSCAT(OFFSET, PAGE_SIZE, LAST_STATION_SIZE, searchString,
                                SearchSCFragment.this);

                    } else {
                        noInternetSnackbarFrag();
                    }
                }
            }
        });
    }

    /**
     * Shows the no-connection message only while the fragment has a view; any exception is printed
     * and ignored.
     */
    private void noInternetSnackbarFrag() {
        try {
            if (getView() != null) {
                Snackbar snackbar = Snackbar
                        .make(getView(), getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG);
                snackbar.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns pull-to-refresh on with this fragment as its listener, so onRefresh can retry the
     * search.
     */
    private void resetSwipeRefreshLayout() {
        try {
            if (swipeableView != null) {
                swipeableView.setOnRefreshListener(this);
                swipeableView.setEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showSwipeProgress() {
        try {
            // The spinner is shown only while the list is empty, so a page fetched by scrolling
            // does not pull the spinner over rows already shown.
            if (mDataList.size() == 0) {
                swipeableView.setOnRefreshListener(this);
                swipeableView.setEnabled(true);
                // post defers setRefreshing to the view's message queue, so it runs after any
                // pending layout of the SwipeRefreshLayout.
                swipeableView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!swipeableView.isRefreshing()) {
                            swipeableView.setRefreshing(true);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void stopSwipeProgress() {
        try {
            LAST_STATION_SIZE = mDataList.size();
            // Once rows exist, pull-to-refresh is switched off. With an empty list it stays on, so
            // the user can retry the search.
            if (mDataList != null) {
                if (mDataList.size() > 0) {
                    swipeableView.setOnRefreshListener(null);
                    swipeableView.setEnabled(false);
                } else {
                    swipeableView.setOnRefreshListener(this);
                    swipeableView.setEnabled(true);
                }

                if (swipeableView.isRefreshing()) {
                    swipeableView.setRefreshing(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Loading is tied to the first time the page becomes visible, not to view creation, so a
        // search page that is never shown sends no request.
        if (isVisibleToUser && !isContentLoaded) {
            isContentLoaded = true;
            loadContent();
        }
    }

    private void loadContent() {
        // Fetches only if nothing is shown yet. The query is read again from the arguments, which
        // also resets the shared static field to this instance's value.
        if (mDataList == null || mDataList.size() == 0) {
            searchString = getArguments().getString(SEARCHED_STRING);
            if (AppApplication.getInstance().isNetworkAvailable()) {
                mTask = new SearchSCAT(OFFSET, PAGE_SIZE, LAST_STATION_SIZE, searchString, this);
            } else {
                noInternetSnackbarFrag();
            }
        }

    }

    /**
     * Starts a request with the current paging values. Without a network it shows the message and
     * calls stopSwipeProgress, which also ends the pull gesture's spinner.
     */
    @Override
    public void onRefresh() {
        if (AppApplication.getInstance().isNetworkAvailable()) {
            mTask = new SearchSCAT(OFFSET, PAGE_SIZE, LAST_STATION_SIZE, searchString, this);
        } else {
            noInternetSnackbarFrag();
            stopSwipeProgress();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Cancelling stops the pending request from reporting back to a destroyed fragment.
            // The swipe view is reset only if its spinner was still running.
            if (mTask != null) {
                mTask.cancel();
                if (swipeableView.isRefreshing()) {
                    swipeableView.setRefreshing(false);
                    swipeableView.setOnRefreshListener(null);
                    swipeableView.setEnabled(false);
                }
            }

            // The ad view is destroyed whether or not a task exists.
            if (adView != null) {
                adView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The request reports that it has started. With no connection, the spinner is ended and
     * pull-to-refresh is disabled instead of showing progress.
     */
    @Override
    public void onStartCall() {
        if (AppApplication.getInstance().isNetworkAvailable()) {
            showSwipeProgress();
        } else {
            try {
                if (getView() != null) {
                    Snackbar snackbar = Snackbar
                            .make(getView(), getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
                if (swipeableView != null) {
                    if (swipeableView.isRefreshing()) {
                        swipeableView.setRefreshing(false);
                    }
                    swipeableView.setEnabled(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onComplete(List<Object> list, Boolean isLast) {
        try {
            lastItemCount = list.size() - 1;
            // The batch is appended after the rows already shown, so scrolling pages accumulate in
            // order.
            mDataList.addAll(list);
            // Set on every completion, even an empty one, so later requests no longer use the
            // first-page marker.
            OFFSET = 0;

            // keeps only the newly fetched batch to size the inserted range
            mShoutcastTempList = new ArrayList<>();
            mShoutcastTempList.addAll(list);

            // An empty batch adds no ad row, so a search with no results leaves the list empty.
            if (list.size() > 0) {
                addNativeAdModel();
            }

            // Runs after the ad row is added, so LAST_STATION_SIZE counts it. Two pages of 50 rows
            // with an ad each give 102.
            stopSwipeProgress();
            // An empty result means either no connection, which gets the message, or no match,
            // which gets a centred toast naming the query. In the no-match case pull-to-refresh is
            // switched off even though the list is empty.
            if (list.size() == 0) {
                if (!AppApplication.getInstance().isNetworkAvailable()) {
                    if (getView() != null) {
                        Snackbar snackbar = Snackbar
                                .make(getView(), getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG);
                        snackbar.show();
                    }
                } else {
                    Toast toast = Toast.makeText(getContext(),
                            getString(R.string.noResultFound, searchString), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    swipeableView.setOnRefreshListener(null);
                    swipeableView.setEnabled(false);
                    if (swipeableView.isRefreshing()) {
                        swipeableView.setRefreshing(false);
                    }
                }
            }

            // The adapter is created once and then only told about the inserted range, which
            // starts at lastItemCount and spans the batch plus any ad row.
            if (mAdapter == null) {
                mAdapter = new SearchSCAdapter(mDataList, getActivity(), recyclerView, this, adView);
                mAdapter.notifyItemRangeInserted(lastItemCount, mShoutcastTempList.size());
            } else {
                mAdapter.notifyItemRangeInserted(lastItemCount, mShoutcastTempList.size());
            }
            // The adapter is set again on each completion, since the view may have been rebuilt
            // after the adapter was made.
            if (recyclerView != null) {
                recyclerView.setAdapter(mAdapter);
            }
        } catch (Exception e) {
            // Any failure while applying results is printed and reported as an SC search error
            // event with the value 2.
            e.printStackTrace();
            AnalyticsHandler.getInstance().sendErrorSCSearchTaskEvent(2);
        }
    }

    /**
     * A failed request only ends the spinner and sets the refresh state from the rows already
     * shown.
     */
    @Override
    public void onError() {
        stopSwipeProgress();
    }

    @Override
    public void onItemClick(Object item, int position) {
        try {
            // The position indexes mDataList, so ad placeholder rows fall through this check and a
            // tap on them does nothing.
            if (mDataList.get(position) instanceof StationModel) {
                if (AppApplication.getInstance().isNetworkAvailable()) {
                    try {
                        // The analytics event is sent in its own try block, so a failure there
                        // does not stop playback.
                        FirebaseAnalyticsHandler.getInstance().sendAddToFavFromDirEvent(
                                "S_" + ((StationModel) mDataList.get(position)).getStationName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // GetStreamTask receives the tapped station; its callback passes the returned
                    // model to AppApplication.play.
                    new GetStreamTask((StationModel) mDataList.get(position),
                            getActivity(), false,

                            new GetStreamTaskCallback() {
                                @Override
                                public void onComplete(StationModel model) {
                                    AppApplication.getInstance().play(model);
                                }
                            }).execute();
                } else {
                    try {
                        if (getView() != null) {
                            Snackbar snackbar = Snackbar
                                    .make(getView(), getString(R.string.no_internet_connection),
                                            Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Puts a NativeAdTempModel at index 0 of both lists when the free-version check returns false.
     * Each non-empty batch adds one more, so after two pages the list starts with two ad rows.
     */
    private void addNativeAdModel() {
        try {
            if (!PreferenceHelper.isInstalledAsFreeVersion(AppApplication.getInstance())) {
                mDataList.add(0, new NativeAdTempModel());
                mShoutcastTempList.add(0, new NativeAdTempModel());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
