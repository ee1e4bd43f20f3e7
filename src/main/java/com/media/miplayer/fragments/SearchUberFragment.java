/*
 * Shows search results for one query in a pull-to-refresh list, fetched in a single SearchUberAT
 * request that gets this fragment as its callback, so progress, rows and failure come back through
 * onStartCall, onComplete and onError. The request starts the first time the page is visible, from
 * setUserVisibleHint or, if the hint came before the list existed, from onActivityCreated;
 * isContentLoaded keeps it to one load. Results are appended to mDataList, the list the adapter
 * reads, with an ad placeholder put at the top when the free-version check returns false. The
 * retained instance keeps the list, task and adapter across a recreated view. Tapping a station
 * row resolves its stream and plays it.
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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.media.miplayer.R;
import com.media.miplayer.adapters.SearchUberAdapter;
import com.media.miplayer.asynctasks.GetStreamTask;
import com.media.miplayer.asynctasks.SearchUberAT;
import com.media.miplayer.interfaces.GetStreamTaskCallback;
import com.media.miplayer.interfaces.OnRecyclerItemClickListener;
import com.media.miplayer.interfaces.SCGenreUberStationCallback;
import com.media.miplayer.models.NativeAdTempModel;
import com.media.miplayer.models.StationModel;
import com.media.miplayer.utils.AnalyticsHandler;
import com.media.miplayer.utils.AppApplication;
import com.media.miplayer.utils.FirebaseAnalyticsHandler;
import com.media.miplayer.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class SearchUberFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        SCGenreUberStationCallback, OnRecyclerItemClickListener {

    public static final String TAG = "UberCatStationFragmnet";

    private RecyclerView recyclerView;

    private NativeAppInstallAdView adView;

    private SearchUberAT mTask;

    private SearchUberAdapter mAdapter;

    /**
     * Package-private, and the same list the adapter reads. It holds StationModel rows and any
     * NativeAdTempModel placeholder.
     */
    List<Object> mDataList;

    private static final String SEARCHED_STRING = "searched_uber_setring_key";

    /**
     * Per instance, unlike the static query in the SC search page, so each page keeps its own
     * query.
     */
    private String searchString;

    private SwipeRefreshLayout swipeableView;

    private LinearLayoutManager mLinearLayoutManager;


    /**
     * Set by whichever of setUserVisibleHint or onActivityCreated runs the first load, so the
     * other skips it.
     */
    private boolean isContentLoaded = false;

    public boolean isAfterBindView = false;


    /**
     * The query is stored in the arguments Bundle, which the framework keeps with the fragment.
     */
    public static SearchUberFragment getInstance(String searchText) {
        SearchUberFragment frag = new SearchUberFragment();
        Bundle args = new Bundle();
        args.putString(SEARCHED_STRING, searchText);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the task, list and adapter across a configuration change
        // while the views are rebuilt.
        setRetainInstance(true);
        searchString = getArguments().getString(SEARCHED_STRING);
        mDataList = new ArrayList<>();

    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recyclerview_sc_tophits_frag, container, false);
        swipeableView = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);

        if (getActivity() != null) {
            // For any theme but White, the spinner takes the theme's resolved colorPrimary; the
            // White theme uses a fixed color resource.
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

        mLinearLayoutManager = new LinearLayoutManager(getContext());
        // A retained adapter with rows is attached to the new RecyclerView at once.
        if (mAdapter != null && mDataList.size() > 0) {
            recyclerView.setAdapter(mAdapter);
        }
        resetSwipeRefreshLayout();
        // A request still running from before recreation gets its spinner back on the new view.
        if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
            showSwipeProgress();
        }

        // A finished request left its rows in the retained list, so a new adapter over it restores
        // them without fetching again.
        if (mTask != null && mTask.getStatus() == AsyncTask.Status.FINISHED) {
            mAdapter = new SearchUberAdapter(mDataList,
                    getActivity(),
                    recyclerView,
                    this,
                    adView);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(mAdapter);
            stopSwipeProgress();
        }
        // A page shown before it was created loads now.
        if (getUserVisibleHint() && !isContentLoaded) {
            // Marks the load as done before starting it, so a later visibility hint does not
            // repeat it.
            isContentLoaded = true;
            loadContent();
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // mDataList is null until onCreate runs, so a hint that arrives earlier starts nothing and
        // leaves isContentLoaded false for onActivityCreated.
        if (isVisibleToUser && !isContentLoaded && mDataList != null) {
            isContentLoaded = true;
            loadContent();
        }
    }

    private void loadContent() {
        // Fetches only when nothing is shown yet. Without a network, only the message is shown and
        // no task is created.
        if (mDataList.size() == 0) {
            if (AppApplication.getInstance().isNetworkAvailable()) {
                mTask = new SearchUberAT(this,  searchString);
            } else {
                noInternetSnackbarFrag();
            }
        }

    }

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
     * Pulling to refresh sends the whole search again. Without a network, stopSwipeProgress ends
     * the pull spinner and leaves refresh enabled while the list is empty.
     */
    @Override
    public void onRefresh() {
        if (AppApplication.getInstance().isNetworkAvailable()) {
            mTask = new SearchUberAT(this, searchString);
        } else {
            noInternetSnackbarFrag();
            stopSwipeProgress();
        }
    }

    @Override
    public void onItemClick(Object item, int position) {
        try {
            // The position indexes mDataList, so taps on the ad placeholder do nothing.
            if (mDataList.get(position) instanceof StationModel) {
                if (AppApplication.getInstance().isNetworkAvailable()) {
                    try {
                        // The analytics event is guarded on its own so that its failure does not
                        // block playback.
                        FirebaseAnalyticsHandler.getInstance().sendAttemptToPlayEvent(((StationModel) mDataList.get(position)).getStationId(),
                                "SeU_" + ((StationModel) mDataList.get(position)).getStationName());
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
     * With a network the spinner is shown. Without one, the message and the reset happen only
     * while a view exists.
     */
    @Override
    public void onStartCall() {
        if (AppApplication.getInstance().isNetworkAvailable()) {
            showSwipeProgress();
        } else {
            if (getView() != null) {
                Snackbar snackbar = Snackbar
                        .make(getView(), getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG);
                snackbar.show();
                stopSwipeProgress();
            }
        }

    }

    @Override
    public void onComplete(List<Object> list) {
        try {
            // Rows are appended to whatever the list already holds, so a refresh after results
            // adds to them.
            mDataList.addAll(list);

            // The ad placeholder is added only for a non-empty result, so an empty search leaves
            // the list empty and refresh stays enabled.
            if (list.size() > 0) {
                addNativeAdModel();
            }

            stopSwipeProgress();
            // After rows arrive, pull-to-refresh is switched off, repeating what stopSwipeProgress
            // just did.
            if (list.size() > 0) {
                swipeableView.setOnRefreshListener(null);
                swipeableView.setEnabled(false);
            } else {
                // With an empty result, the user sees either the no-connection message or a
                // centred toast naming the query.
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
                    if (swipeableView.isRefreshing()) {
                        swipeableView.setRefreshing(false);
                    }
                }
            }

            // Clears the spinner in every case, including an empty result, where the branch above
            // cleared it only without a network.
            swipeableView.setRefreshing(false);

            // The adapter is created once; later completions reuse it over the same list.
            if (mAdapter == null) {
                mAdapter = new SearchUberAdapter(mDataList,
                        getActivity(),
                        recyclerView,
                        this,
                        adView);
            }
            // The layout manager and adapter are set on every completion, so a view rebuilt after
            // the request started still gets the rows.
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(mAdapter);
            recyclerView.setHasFixedSize(true);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while applying results is printed and reported as a UB search error
            // event with the value 2.
            AnalyticsHandler.getInstance().sendErrorUBSearchTaskEvent(2);
        }

    }

    @Override
    public void onError() {
        stopSwipeProgress();
    }


    /**
     * Turns pull-to-refresh on with this fragment as the listener whenever the view exists.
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

    /**
     * The spinner is shown whenever the view exists, whether or not rows are already shown. post
     * defers setRefreshing until the view's queued work runs.
     */
    private void showSwipeProgress() {
        try {
            if (swipeableView != null) {
                swipeableView.setOnRefreshListener(this);
                swipeableView.setEnabled(true);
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
            // Once rows exist, pull-to-refresh is switched off. With an empty list it stays on so
            // the user can retry. In both cases a running spinner is stopped.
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
    public void onDestroy() {
        super.onDestroy();
        try {
            // Cancelling stops the pending request from reporting back after destruction, and
            // stopSwipeProgress then resets the swipe view.
            if (mTask != null) {
                mTask.cancel();
                stopSwipeProgress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Kept outside the try block, so the ad view is destroyed even if the task cleanup throws.
        if (adView != null) {
            adView.destroy();
        }
    }

    private void addNativeAdModel() {
        try {
            // When the free-version check returns false, one NativeAdTempModel goes to index 0 of
            // mDataList for each non-empty result.
            if (!PreferenceHelper.isInstalledAsFreeVersion(AppApplication.getInstance())) {
                mDataList.add(0, new NativeAdTempModel());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
