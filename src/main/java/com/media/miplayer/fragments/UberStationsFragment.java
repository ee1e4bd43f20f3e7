/*
 * Loads the stations for the current uber genre type, shows them in a RecyclerView with an
 * optional ad placeholder on top, and plays a station when its row is tapped. onActivityCreated
 * starts a GetUberStationsAT only while mDataList is empty. The task reports back through
 * onStartCall, onComplete and onError, which drive the SwipeRefreshLayout spinner. onComplete
 * fills mDataList, which the adapter built in onCreateView holds by reference, and then notifies
 * the inserted range. A tap fetches the station's image URL and then its stream, and hands the
 * result to AppApplication.play.
 */
package com.media.miplayer.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import android.widget.Toast;

import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.media.miplayer.R;
import com.media.miplayer.activities.UberStationsActivity;
import com.media.miplayer.adapters.UberStationsAdapter;
import com.media.miplayer.asynctasks.GetStreamTask;
import com.media.miplayer.asynctasks.GetUberImageTask;
import com.media.miplayer.asynctasks.GetUberStationsAT;
import com.media.miplayer.interfaces.GetStreamTaskCallback;
import com.media.miplayer.interfaces.GetUberImageCallback;
import com.media.miplayer.interfaces.OnRecyclerItemClickListener;
import com.media.miplayer.interfaces.TopUberStationsCallback;
import com.media.miplayer.models.NativeAdTempModel;
import com.media.miplayer.models.StationModel;
import com.media.miplayer.utils.AnalyticsHandler;
import com.media.miplayer.utils.AppApplication;
import com.media.miplayer.utils.FirebaseAnalyticsHandler;
import com.media.miplayer.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the stations of an uber genre. The stations are loaded with
 * GetUberStationsAT while the SwipeRefreshLayout shows the progress.
 */
public class UberStationsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        TopUberStationsCallback, OnRecyclerItemClickListener {

    public final static String TAG = "UberStationsFragment";
    /**
     * Gates the ad refresh in onStart; this class never sets it to true.
     */
    public boolean isAfterBindView = false;
    /**
     * Rows for the adapter: StationModel items and, when not installed as free version, a
     * NativeAdTempModel at index 0. Because mAdapter shares this list, every change to it must be
     * followed by a notify call.
     */
    List<Object> mDataList;
    /**
     * Static, so a single value is shared by all instances; setGenre writes it even when it is
     * called on a fragment that is then thrown away.
     */
    private static String genre;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeableView;
    LinearLayoutManager mLinearLayoutManager;
    /**
     * The most recently created load, kept so that onDestroy can cancel it.
     */
    private GetUberStationsAT mTask;
    /**
     * Start position passed to notifyItemRangeInserted in onComplete.
     */
    int lastItemCount;
    /**
     * Recreated in onStartCall. It mirrors the loaded stations plus any ad entry, and its size is
     * the count given to notifyItemRangeInserted.
     */
    List<Object> mTempDataModel;
    private UberStationsAdapter mAdapter;
    private NativeAppInstallAdView adView;

    /**
     * The title is not put into the arguments Bundle; it only lands in the static genre field.
     */
    public static UberStationsFragment getInstance(String title) {
        UberStationsFragment uberStationsFragment = new UberStationsFragment();
        uberStationsFragment.setGenre(title);
        return uberStationsFragment;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        UberStationsFragment.genre = genre;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained, so mDataList and its rows survive recreation and onActivityCreated skips the
        // fetch when data is already there.
        setRetainInstance(true);
        mDataList = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.uber_recyclerview, container, false);
        swipeableView = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        recyclerView = (RecyclerView) v.findViewById(R.id.my_recycler_view);
        if (getActivity() != null) {
            if (PreferenceHelper.getTheme(getActivity()) != R.style.White) {
                TypedValue typedValue = new TypedValue();
                getActivity().getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
                int color = typedValue.data;
                swipeableView.setColorSchemeColors(color);
            } else {
                swipeableView.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.default_colors));
            }
        }
        // The adapter is built here, with the current RecyclerView, because a retained instance
        // gets new views after recreation while mDataList keeps its rows.
        mAdapter = new UberStationsAdapter(mDataList, getActivity(), recyclerView, this, adView);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        //Refresh the ad once the views have been bound before.
        if (isAfterBindView && mAdapter != null) {
            mAdapter.refreshAd();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLinearLayoutManager);
        swipeableView.setOnRefreshListener(this);
        if (mAdapter != null) {
            recyclerView.setAdapter(mAdapter);
        }
        //If the list is empty then start a process which will get stations
        // of the set genre type. If there is already data then there is no need to fetch
        // new stations.
        if (mDataList.size() == 0) {
            // Posted to run after the current layout pass; isRefreshing then tells whether a load
            // is already under way, so a second task is not started.
            swipeableView.post(new Runnable() {
                @Override
                public void run() {
                    if (!swipeableView.isRefreshing()) {
                        if (AppApplication.getInstance().isNetworkAvailable()) {
                            //Load the stations of the activity's genre type; this fragment gets the callbacks.
                            if (isAdded()) {
                                // The cast requires the host to be UberStationsActivity; any other
                                // host makes it throw ClassCastException.
                                mTask = new GetUberStationsAT(UberStationsFragment.this, ((UberStationsActivity) getActivity()).getUberGenreType());
                            }
                        } else {
                            noInternetSnackbarFrag();
                        }
                    }
                }
            });
        }
    }

    /**
     * Does nothing once the fragment's view is gone. Any exception, such as getString failing on a
     * detached fragment, is printed and ignored.
     */
    private void noInternetSnackbarFrag() {
        try {
            if (getView() != null) {
                Snackbar.make(getView(), getString(R.string.no_internet_connection),
                        Snackbar.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the spinner so it is not left running while the fragment is paused.
        swipeableView.setRefreshing(false);
    }

    @Override
    public void onDestroy() {
        // Cancels the load that was started and, if the spinner is still on, stops it and switches
        // off the pull gesture before the fragment goes away.
        super.onDestroy();
        try {
            if (mTask != null) {
                mTask.cancel();
                if (swipeableView.isRefreshing()) {
                    swipeableView.setRefreshing(false);
                    swipeableView.setOnRefreshListener(null);
                    swipeableView.setEnabled(false);
                }
            }
            if (adView != null) {
                adView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        //Only load again while the list is still empty and the network is available.
        if (mDataList.size() == 0 && AppApplication.getInstance().isNetworkAvailable()) {
            swipeableView.post(new Runnable() {
                @Override
                public void run() {
                    // The pull gesture has already turned the spinner on; it stays on while the
                    // task loads.
                    swipeableView.setRefreshing(true);
                    if (AppApplication.getInstance().isNetworkAvailable()) {
                        mTask = new GetUberStationsAT(UberStationsFragment.this,
                                ((UberStationsActivity) getActivity()).getUberGenreType());
                    } else {
                        noInternetSnackbarFrag();
                    }
                }
            });
        } else {
            // Otherwise the spinner that the gesture started is turned off at once and nothing is
            // fetched.
            swipeableView.setRefreshing(false);
        }
    }

    @Override
    public void onStartCall() {
        // Fresh list for this load; onComplete inserts rows only when both this list and mDataList
        // are still empty.
        mTempDataModel = new ArrayList<>();
        if (AppApplication.getInstance().isNetworkAvailable()) {
            swipeableView.setRefreshing(true);
        } else {
            if (getView() != null) {
                Snackbar.make(getView(), getString(R.string.no_internet_connection),
                        Snackbar.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onComplete(List<StationModel> stationList) {
        try {
            // When the spinner is on, it is stopped and pull-to-refresh is switched off with its
            // listener removed, so later pulls cannot start another fetch.
            if (swipeableView.isRefreshing()) {
                swipeableView.setRefreshing(false);
                swipeableView.setOnRefreshListener(null);
                swipeableView.setEnabled(false);
            }
            // An empty result shows an error toast and leaves the screen through onBackPressed.
            if (stationList.size() == 0) {
                Toast.makeText(getActivity(), R.string.music_talk_error_msg, Toast.LENGTH_LONG).show();
                getActivity().onBackPressed();
            } else if (mDataList.size() == 0 && mTempDataModel.size() == 0) {
                // mDataList is empty here, so the rows go in from position 0.
                lastItemCount = mDataList.size();
                for (StationModel m : stationList) {
                    mDataList.add(m);
                }
                mTempDataModel.addAll(stationList);
                // Stores the plain station list, without the ad entry, on the application object.
                AppApplication.getInstance().setUberMusicTalkStationList(stationList);
                addNativeAdModel();
                // The ad entry was added to both lists, so the count is stations plus one. For
                // example, 20 stations with the ad give notifyItemRangeInserted(0, 21).
                mAdapter.notifyItemRangeInserted(lastItemCount, mTempDataModel.size());
            }
        } catch (Exception e) {
            // A failure is printed and reported as one generic event, plus a music or talk event
            // chosen by genre type 1 or 2.
            e.printStackTrace();
            AnalyticsHandler.getInstance().sendErrorUberMusicTalkTaskEvent(2);
            switch (((UberStationsActivity) getActivity()).getUberGenreType()) {
                case 1:
                    AnalyticsHandler.getInstance().sendErrorUBMusicTaskEvent(2);
                    break;
                case 2:
                    AnalyticsHandler.getInstance().sendErrorUBTalkTaskEvent(2);
                    break;
            }
        }
    }

    @Override
    public void onError() {
        // Only the spinner is stopped; the list stays empty and pull-to-refresh stays enabled, so
        // pulling again retries through onRefresh.
        if (swipeableView.isRefreshing()) {
            swipeableView.setRefreshing(false);
        }
    }

    @Override
    public void onItemClick(Object item, int position) {
        try {
            StationModel stationModel = (StationModel) item;
            if (AppApplication.getInstance().isNetworkAvailable()) {
                try {
                    //analytics
                    switch (((UberStationsActivity) getActivity()).getUberGenreType()) {
                        case 1:
                            AnalyticsHandler.getInstance().sendAttemptPlayFromUBMusicEvent(stationModel.getStationName(), stationModel.getStationId());
                            FirebaseAnalyticsHandler.getInstance().sendAttemptToPlayEvent(stationModel.getStationId(), "UM_" + stationModel.getStationName());
                            break;
                        case 2:
                            AnalyticsHandler.getInstance().sendAttemptPlayFromUBTalkEvent(stationModel.getStationName(), stationModel.getStationId());
                            FirebaseAnalyticsHandler.getInstance().sendAttemptToPlayEvent(stationModel.getStationId(), "UT_" + stationModel.getStationName());
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The station is read from mDataList by position, and only when that row holds a
                // StationModel, so the ad row starts nothing.
                if (mDataList.get(position) instanceof StationModel) {
                    final StationModel clickedStation = (StationModel) mDataList.get(position);
                    // Two tasks run in a chain: the image URL is fetched first and stored on the
                    // station, then GetStreamTask resolves the stream and the result is played.
                    // The activity check guards the second step because the fragment may have been
                    // detached while the first one ran.
                    new GetUberImageTask(getActivity(), clickedStation.getStationId(), new GetUberImageCallback() {
                        @Override
                        public void onComplete(String stationImageUrl) {
                            clickedStation.setImageLink(stationImageUrl);
                            if (getActivity() != null) {
                                new GetStreamTask(clickedStation, getActivity(), false, new GetStreamTaskCallback() {
                                    @Override
                                    public void onComplete(StationModel result) {
                                        AppApplication.getInstance().play(result);

                                    }
                                }).execute();
                            }
                        }
                    }).execute();
                }
            } else {
                try {
                    if (getView() != null) {
                        Snackbar.make(getView(), getString(R.string.no_internet_connection),
                                Snackbar.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs after the stations are added, so inserting at index 0 pushes them down one row. The
     * entry goes into both lists to keep their sizes in step for the notify call.
     */
    private void addNativeAdModel() {
        try {
            if (!PreferenceHelper.isInstalledAsFreeVersion(AppApplication.getInstance())) {
                mDataList.add(0, new NativeAdTempModel());
                mTempDataModel.add(0, new NativeAdTempModel());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
