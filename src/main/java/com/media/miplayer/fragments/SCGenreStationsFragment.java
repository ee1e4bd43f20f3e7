/*
 * Shows a paged list of radio stations for one genre in a RecyclerView, with pull-to-refresh and a
 * button for adding a stream by URL. Page requests are made by constructing GetGenreStationsAT
 * with this fragment as its callback and the current OFFSET, PAGE_SIZE and LAST_STATION_SIZE. The
 * first load starts from onActivityCreated and later pages come from the scroll listener's
 * onLoadMore. onComplete appends each page to mDataList, which the adapter displays; on the first
 * non-empty page it also inserts an ad placeholder at index 0 and turns pull-to-refresh off. The
 * instance is retained across configuration changes, so mDataList and the paging counters outlive
 * the view, and tapping a station resolves its stream with GetStreamTask before handing it to the
 * app player.
 */
package com.media.miplayer.fragments;

import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.media.miplayer.R;
import com.media.miplayer.adapters.SCGenreStationsAdapter;
import com.media.miplayer.asynctasks.GetGenreStationsAT;
import com.media.miplayer.asynctasks.GetStreamTask;
import com.media.miplayer.interfaces.GetStreamTaskCallback;
import com.media.miplayer.interfaces.OnRecyclerItemClickListener;
import com.media.miplayer.interfaces.RecyclerLoadMore;
import com.media.miplayer.interfaces.SCGenreStationsCallback;
import com.media.miplayer.models.NativeAdTempModel;
import com.media.miplayer.models.StationModel;
import com.media.miplayer.utils.AnalyticsHandler;
import com.media.miplayer.utils.AppApplication;
import com.media.miplayer.utils.FirebaseAnalyticsHandler;
import com.media.miplayer.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class SCGenreStationsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, SCGenreStationsCallback, OnRecyclerItemClickListener{

    /**
     * OFFSET starts at -1, which marks the first page (fetched from 0); after that it counts the
     * stations received, the offset of the next page. LAST_STATION_SIZE
     * holds the size of the latest page. Its initial 0 blocks load-more until the first page
     * arrives.
     */
    private int OFFSET = -1, LAST_STATION_SIZE=0;
    /**
     * Rows requested per page. A page with fewer rows than this ends paging in onLoadMore.
     */
    private static int PAGE_SIZE = 250;

    private static final String TAG = "SCGenreStationsFragment";

    private RecyclerView recyclerView;
    private SCGenreStationsAdapter mAdapter;
    private List<Object> mDataList;
    private LinearLayoutManager mLinearLayoutManager;
    private FloatingActionButton fabAddStream;
    private SwipeRefreshLayout swipeableView;
    public boolean isAfterBindView = false;
    private GetGenreStationsAT mTask;
    /**
     * Static, so every instance of this fragment shares it. Each getInstance call overwrites it,
     * and getGenre returns the genre from the latest call.
     */
    private static String genre;

    private NativeAppInstallAdView adView;

    /**
     * The genre goes into the static field, not into the returned fragment, so creating a second
     * fragment changes the genre the first one reports.
     */
    public static SCGenreStationsFragment getInstance(String genre){
        SCGenreStationsFragment fragment = new SCGenreStationsFragment();
        setGenre(genre);
        return fragment;
    }

    public SCGenreStationsFragment()
    {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps mDataList, OFFSET and LAST_STATION_SIZE through
        // configuration changes, so onActivityCreated can find an already filled list and skip the
        // first load.
        setRetainInstance(true);
        mDataList = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.genre_station_recyclerview, container, false);
        swipeableView = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        recyclerView = (RecyclerView) v.findViewById(R.id.my_recycler_view);
        if (getActivity() != null) {
            // Tint the refresh indicator with the theme's primary color
            // Non-White themes take colorPrimary from the activity theme. The White theme uses a
            // fixed color resource.
            if (PreferenceHelper.getTheme(getActivity()) != R.style.White) {
                TypedValue typedValue = new TypedValue();
                getActivity().getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
                @ColorInt int color = typedValue.data;
                swipeableView.setColorSchemeColors(color);
            } else {
                swipeableView.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.default_colors));
            }
        }

        // The adapter receives mDataList. onComplete appends to it and then calls
        // notifyDataSetChanged.
        mAdapter = new SCGenreStationsAdapter(mDataList, getActivity(),recyclerView, SCGenreStationsFragment.this, adView);
        fabAddStream = (FloatingActionButton) v.findViewById(R.id.fab);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // On restarts the ad is refreshed only once isAfterBindView has been set to true and the
        // adapter exists.
        if(isAfterBindView && mAdapter != null){
            mAdapter.refreshAd();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLinearLayoutManager);
        swipeableView.setOnRefreshListener(this);
        if(mAdapter != null){
            recyclerView.setAdapter(mAdapter);
        }
        // Only an empty list triggers the automatic first load. A retained list that is already
        // filled is simply shown again.
        if(mDataList.size() == 0) {
            // Posting defers the work until the layout is attached, so setRefreshing(true) can
            // show the spinner.
            swipeableView.post(new Runnable() {
                                   @Override
                                   public void run() {
                                       // The isRefreshing check stops a second first-page request
                                       // from starting while one is already shown as running.
                                       if (!swipeableView.isRefreshing()) {
                                           swipeableView.setRefreshing(true);
                                           if(AppApplication.getInstance().isNetworkAvailable()) {
                                               mTask = new GetGenreStationsAT(SCGenreStationsFragment.this,OFFSET,PAGE_SIZE, LAST_STATION_SIZE);
                                           }else {
                                               if (getView() != null) {
                                                   Snackbar.make(getView(), getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG).show();
                                                   if (swipeableView.isRefreshing())
                                                       swipeableView.setRefreshing(false);
                                               }
                                           }
                                       }
                               }
                           }
            );
        }
        recyclerView.addOnScrollListener(new RecyclerLoadMore(mLinearLayoutManager) {
            //when scroll reach the bottom of recyclerview load will got
            @Override
            public void onLoadMore() {
                // A full last page means more stations may exist. Example: pages of 250 then 120
                // leave LAST_STATION_SIZE at 120, so reaching the bottom stops requesting. Before
                // any page arrives the value is 0 and nothing loads.
                if(LAST_STATION_SIZE >= PAGE_SIZE) {
                    if(AppApplication.getInstance().isNetworkAvailable()) {
                        mTask = new GetGenreStationsAT(SCGenreStationsFragment.this,OFFSET, PAGE_SIZE, LAST_STATION_SIZE);
                    }else {
                        if (getView() != null) {
                            Snackbar.make(getView(), getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });
        // With stations already present, pull-to-refresh is turned off, which matches the state
        // onComplete sets after the first non-empty page.
        if(mDataList.size() > 0)
        {
            swipeableView.setOnRefreshListener(null);
            swipeableView.setEnabled(false);
        }
        fabAddStream.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppApplication.getInstance().showAddNewStreamURL(getActivity());
                AnalyticsHandler.getInstance().sendClickFabEvent();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh is enabled only while no stations are shown. OFFSET is still -1 then, so
        // this re-requests the first page.
        if(AppApplication.getInstance().isNetworkAvailable()) {
            mTask = new GetGenreStationsAT(SCGenreStationsFragment.this,OFFSET,PAGE_SIZE,LAST_STATION_SIZE);
        }else {
            if (getView() != null) {
                Snackbar.make(getView(), getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG).show();
                if(swipeableView.isRefreshing())
                    swipeableView.setRefreshing(false);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            // Cleanup runs only when a request was started: it stops the spinner, detaches the
            // refresh listener and destroys the ad view. Any exception here is printed, so
            // destruction continues.
            if(mTask != null){
                mTask.cancel();
                if(swipeableView.isRefreshing()) {
                     swipeableView.setRefreshing(false);
                    swipeableView.setOnRefreshListener(null);
                    swipeableView.setEnabled(false);
                }
            if(adView != null)
                adView.destroy();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static String getGenre() {
        return genre;
    }

    public static void setGenre(String sgenre) {
        genre = sgenre;
    }

    @Override
    public void onStartCall() {
        // The task calls this when a request begins. Without a network it reports the missing
        // connection and clears the spinner instead.
        if(AppApplication.getInstance().isNetworkAvailable()) {
            swipeableView.setRefreshing(true);
        }else {
            if (getView() != null) {
                Snackbar.make(getView(), getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG).show();
                if(swipeableView.isRefreshing())
                    swipeableView.setRefreshing(false);
            }
        }
    }

    @Override
    public void onComplete(List<StationModel> dataList, Boolean state) {
        try{
            if(swipeableView.isRefreshing()) {
                swipeableView.setRefreshing(false);
            }
            // A false state leaves the list and counters untouched, so the next attempt sends the
            // same OFFSET again.
            if(state){
                // On the first non-empty page the adapter is set again and pull-to-refresh is
                // turned off for good. The ad placeholder is added before the stations, so it sits
                // at index 0.
                if(mDataList.size() == 0 && dataList.size() > 0)
                {
                    recyclerView.setAdapter(mAdapter);
                    recyclerView.setHasFixedSize(true);
                    swipeableView.setOnRefreshListener(null);
                    swipeableView.setEnabled(false);
                    addNativeAdModel();
                }
                // An empty page changes nothing, so LAST_STATION_SIZE keeps its previous value.
                if(dataList.size() > 0) {
                    mDataList.addAll(dataList);
                    mAdapter.notifyDataSetChanged();
                    // Example: after a first page of 250, fetched from offset 0, OFFSET is 250 and
                    // LAST_STATION_SIZE is 250. A next page of 250 gives 500. The ad placeholder
                    // is never counted.
                    LAST_STATION_SIZE =  dataList.size();
                    OFFSET = Math.max(OFFSET, 0) + dataList.size();
                }
            }
        }catch (Exception e){
            // Any failure while applying the page is reported with the same error code that
            // onError sends.
            e.printStackTrace();
            AnalyticsHandler.getInstance().sendErrorSCAllGenreTaskEvent(2);

        }
    }

    @Override
    public void onError() {
        // An error only stops the spinner and sends an analytics event. The list and the counters
        // are kept.
        if(swipeableView.isRefreshing()) {
            swipeableView.setRefreshing(false);
        }
        AnalyticsHandler.getInstance().sendErrorSCAllGenreTaskEvent(2);
    }

    @Override
    public void onItemClick(Object object, int pos) {
        try {
            if (AppApplication.getInstance().isNetworkAvailable()) {
                // pos indexes mDataList, which may hold the ad placeholder at index 0, so only
                // StationModel rows start playback.
                if (mDataList.get(pos) instanceof StationModel) {
                    StationModel station = (StationModel) mDataList.get(pos);

                    // Analytics failures are caught here so they cannot stop playback from
                    // starting.
                    try {
                        AnalyticsHandler.getInstance().sendAttemptPlayFromSCGenreEvent(getGenre(), station.getStationName(), station.getStationId());
                        FirebaseAnalyticsHandler.getInstance().sendAttemptToPlayEvent(station.getStationId(), "SG_" + station.getStationName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // GetStreamTask resolves the station's stream, and its callback passes the
                    // resulting model to the app's player.
                    new GetStreamTask(station, getActivity(),false, new GetStreamTaskCallback() {
                        @Override
                        public void onComplete(StationModel model) {
                            AppApplication.getInstance().play(model);
                        }
                    }).execute();
                }
            } else {
                try {
                    if (getView() != null) {
                        Snackbar.make(getView(), getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Inserts a NativeAdTempModel at index 0 unless isInstalledAsFreeVersion returns true. Only
     * onComplete calls it, on the first non-empty page and before the stations are appended.
     */
    private void addNativeAdModel(){
        try {
            if(!PreferenceHelper.isInstalledAsFreeVersion(AppApplication.getInstance())) {
                mDataList.add(0,new NativeAdTempModel());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
