/*
 * Shows a searchable, pull-to-refresh list of top stations that can have a native ad row at its
 * head. Stations come from the app-wide cache in AppApplication or, when that is empty and the
 * network is up, from a GetTopStationsAT created with this fragment as callback; its onStartCall,
 * onComplete and onError drive the spinner and fill mDataList and mShoutcastTempList. The instance
 * is retained, so the task and both lists outlive view recreation, and onActivityCreated
 * reattaches them according to the task's status. Typed text goes to the adapter for filtering,
 * and a tapped station is resolved by GetStreamTaskNew and then passed to AppApplication.play.
 */
package com.media.miplayer.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.media.miplayer.R;
import com.media.miplayer.adapters.SCTopStationsAdapterNew;
import com.media.miplayer.asynctasks.GetStreamTaskNew;
import com.media.miplayer.asynctasks.GetTopStationsAT;
import com.media.miplayer.interfaces.GetStreamTaskCallbackNew;
import com.media.miplayer.interfaces.OnRecyclerItemClickListener;
import com.media.miplayer.interfaces.TopUberStationsCallback;
import com.media.miplayer.models.NativeAdTempModel;
import com.media.miplayer.models.StationModel;
import com.media.miplayer.utils.AnalyticsHandler;
import com.media.miplayer.utils.AppApplication;
import com.media.miplayer.utils.FirebaseAnalyticsHandler;
import com.media.miplayer.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class SCTopHitsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
		TopUberStationsCallback, TextWatcher, View.OnTouchListener, OnRecyclerItemClickListener {

	public static final String TAG = "SCTopHitsFragment";

	private SwipeRefreshLayout swipeableView;

	private RecyclerView recyclerView;
	private SCTopStationsAdapterNew mAdapter;
	/**
	 * Backs the adapter and is also stored as the app-wide cache; after onComplete it holds the
	 * shuffled stations, plus a leading NativeAdTempModel when addNativeAdModel adds one.
	 */
	private List<Object> mDataList;
	/**
	 * Parallel copy whose null or size checks decide whether a load has already produced data, in
	 * loadContent, onRefresh, stopSwipeProgress and performSearch.
	 */
	private List<Object> mShoutcastTempList;

	private NativeAppInstallAdView adView;
	private EditText search_et;
	private CardView searchCardView;
	/**
	 * Set true when a task is created or non-empty data arrives, so a second call to loadContent
	 * does not start another task.
	 */
	private boolean isContentLoaded = false;
	public boolean isAfterBindView = false;
	public boolean mIsSearching = false;
	private GetTopStationsAT mTask;
	private LinearLayoutManager linearLayoutManager;
	/**
	 * Index of the right drawable in the array from getCompoundDrawables, which is ordered left,
	 * top, right, bottom.
	 */
	private static final int DRAWABLE_RIGHT = 2;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fragment survives configuration changes while its views are rebuilt, which is why
		// mTask and the lists may already exist when onActivityCreated runs.
		setRetainInstance(true);
		this.mDataList = new ArrayList<>();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.recyclerview_sc_tophits_frag, container, false);

		recyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
		swipeableView = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
		search_et = (EditText) view.findViewById(R.id.search_et);
		searchCardView = (CardView) view.findViewById(R.id.card_view);

		linearLayoutManager = new LinearLayoutManager(getActivity());
		if (getActivity() != null) {
			int colorPrimary;
			// Non-White themes take the spinner colour from the theme's colorPrimary attribute;
			// the White theme uses a fixed colour resource.
			if (PreferenceHelper.getTheme(getActivity()) != R.style.White) {
				TypedValue typedValue = new TypedValue();
				getActivity().getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
				colorPrimary = typedValue.data;
				swipeableView.setColorSchemeColors(colorPrimary);
			} else {
				colorPrimary = ContextCompat.getColor(getActivity(), R.color.default_colors);
				swipeableView.setColorSchemeColors(colorPrimary);
			}
		}

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();

		if (linearLayoutManager != null) {
			// Returns null unless position 0 is laid out; that row holds the ad when
			// addNativeAdModel has inserted one.
			View firstView = linearLayoutManager.findViewByPosition(0);
			if (firstView != null && isAfterBindView && mAdapter != null) {
				mAdapter.refreshAd(firstView);
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		search_et.addTextChangedListener(this);
		search_et.setOnTouchListener(this);

		// A new adapter is built for each new view so it is bound to the current recyclerView,
		// while still wrapping the retained mDataList.
		mAdapter = new SCTopStationsAdapterNew(mDataList, getActivity(), recyclerView, this, adView, this);
		resetSwipeRefreshLayout();

		if (mTask != null) {
			// RUNNING shows the spinner again on the new view, PENDING does nothing, and FINISHED
			// reattaches the list if the finished load left data.
			switch (mTask.getStatus()) {
				case RUNNING:
					showSwipeProgress();
					break;
				case PENDING:
					break;
				case FINISHED:
					// For example, after a rotation with a finished task and 40 stations held, the
					// new RecyclerView has no adapter yet, so the layout manager, adapter and
					// search card are restored.
					if (recyclerView.getAdapter() == null && mShoutcastTempList != null && mShoutcastTempList.size() > 0 && getActivity() != null) {

						recyclerView.setLayoutManager(linearLayoutManager);
						recyclerView.setAdapter(mAdapter);
						recyclerView.setHasFixedSize(true);
						searchCardView.setVisibility(View.VISIBLE);

						stopSwipeProgress();
					}
					break;
			}
		} else {
			// No task exists yet, so this is the first creation of the fragment.
			loadContent();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// Only a missing app-wide list triggers a load here, and only once the tab becomes visible
		// and nothing has been loaded yet.
		if (AppApplication.getInstance().getSCTopStationsList() == null) {
			if (isVisibleToUser && !isContentLoaded) {
				loadContent();
			}
		}
	}

	private void showSwipeProgress() {
		try {
			if (swipeableView != null) {

				swipeableView.setOnRefreshListener(this);
				swipeableView.setEnabled(true);
				// Posted so setRefreshing runs after the layout pass; calling it before layout may
				// leave the spinner hidden. A load that has ended by then leaves it off.
				swipeableView.post(new Runnable() {
					@Override
					public void run() {
						// Checked inside the posted Runnable because the task may have finished
						// between posting and running.
						if (!swipeableView.isRefreshing() && mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
							swipeableView.setRefreshing(true);
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops the spinner. Once a list exists: with data, pull-to-refresh is disabled; with an
	 * empty result it stays enabled so the user can retry.
	 */
	private void stopSwipeProgress() {
		try {
			if (mShoutcastTempList != null) {
				if (mShoutcastTempList.size() > 0) {
					swipeableView.setOnRefreshListener(null);
					swipeableView.setEnabled(false);
				} else {
					swipeableView.setOnRefreshListener(this);
					swipeableView.setEnabled(true);
				}
			}
			if (swipeableView.isRefreshing()) {
				swipeableView.setRefreshing(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void resetSwipeRefreshLayout() {
		try {
			if (swipeableView != null) {
				swipeableView.setOnRefreshListener(SCTopHitsFragment.this);
				swipeableView.setEnabled(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadContent() {
		// Without local data the cache is tried first, then the network, and a Snackbar is shown
		// when offline; with local data only the adapter is reattached if the view lost it.
		if (mShoutcastTempList == null || mShoutcastTempList.size() == 0) {
			List<Object> stationsList = AppApplication.getInstance().getSCTopStationsList();
			if (stationsList == null) {
				if (AppApplication.getInstance().isNetworkAvailable()) {
					// Guards against a duplicate task when both setUserVisibleHint and
					// onActivityCreated reach this point.
					if (!isContentLoaded) {
						mTask = new GetTopStationsAT(this);
						isContentLoaded = true;
					}
				} else {
					noInternetSnackbarFrag();
				}
			} else {
				setData(stationsList);
			}
		} else if (recyclerView != null && recyclerView.getAdapter() == null) {
			// The held stations go back on a list view that was made anew.
			recyclerView.setLayoutManager(linearLayoutManager);
			recyclerView.setAdapter(mAdapter);
			searchCardView.setVisibility(View.VISIBLE);
		}
	}

	private void setData(List<Object> list) {
		if (mDataList == null) {
			mDataList = new ArrayList<>();
		} else {
			mDataList.clear();
		}

		if (mShoutcastTempList == null) {
			mShoutcastTempList = new ArrayList<>();
		} else {
			mShoutcastTempList.clear();
		}

		// An empty list leaves isContentLoaded and the spinner as they are, yet the empty list is
		// still cached and attached.
		if (list.size() > 0) {
			isContentLoaded = true;
			mDataList.addAll(list);
			mShoutcastTempList.addAll(list);
			stopSwipeProgress();
		}

		AppApplication.getInstance().setSCTopStationsList(mDataList);

		if (mAdapter == null) {
			mAdapter = new SCTopStationsAdapterNew(mDataList, getActivity(), recyclerView, this, adView, this);
		}

		if (recyclerView != null) {
			recyclerView.setLayoutManager(linearLayoutManager);
			recyclerView.setAdapter(mAdapter);
			searchCardView.setVisibility(View.VISIBLE);
			recyclerView.setHasFixedSize(true);
		}
	}

	private void noInternetSnackbarFrag() {
		try {
			if (getView() != null) {
				Snackbar.make(getView(), getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void performSearch(String searchText) {
		try {
			// Filtering only runs once stations have loaded; the adapter computes the filtered
			// list and animates to it, then the view scrolls back to the top.
			if (mAdapter != null && mDataList != null && mShoutcastTempList != null && mShoutcastTempList.size() > 0) {
				final List<Object> filteredModelList = mAdapter.getFilteredList(searchText);
				mAdapter.animateTo(filteredModelList);
				recyclerView.scrollToPosition(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		// A pull only refetches when nothing has loaded; otherwise it does nothing, and
		// stopSwipeProgress has already disabled pulling in that case.
		if (mShoutcastTempList == null || mShoutcastTempList.size() == 0) {

			if (AppApplication.getInstance().isNetworkAvailable()) {
				mTask = new GetTopStationsAT(this);
			} else {
				noInternetSnackbarFrag();
				try {
					if (swipeableView.isRefreshing()) {
						swipeableView.setRefreshing(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onStartCall() {
		if (mDataList == null) {
			mDataList = new ArrayList<>();
		}
		showSwipeProgress();
	}

	@Override
	public void onComplete(List<StationModel> stationModelList) {
		try {
			// A fragment that is no longer attached skips the update, so detached views and a null
			// activity are not touched.
			if (!isAdded() || stationModelList == null) {
				return;
			}

			if (mDataList == null) {
				mDataList = new ArrayList<>();
			} else {
				mDataList.clear();
			}

			if (mShoutcastTempList == null) {
				mShoutcastTempList = new ArrayList<>();
			} else {
				mShoutcastTempList.clear();
			}

			if (stationModelList.size() > 0) {
				isContentLoaded = true;

				// Seeded with the current nanosecond time so the order differs on each load; the
				// shuffle happens before copying, so both lists share one order.
				long seed = System.nanoTime();
				Collections.shuffle(stationModelList, new Random(seed));

				mDataList.addAll(stationModelList);
				mShoutcastTempList.addAll(stationModelList);
				stopSwipeProgress();
			}

			// Runs after the shuffle, so any ad row lands at index 0 of both lists and is included
			// in the cached list.
			addNativeAdModel();

			AppApplication.getInstance().setSCTopStationsList(mDataList);

			if (mAdapter == null) {
				mAdapter = new SCTopStationsAdapterNew(mDataList, getActivity(), recyclerView, this, adView, this);
			}

			if (recyclerView != null) {
				recyclerView.setLayoutManager(linearLayoutManager);
				recyclerView.setAdapter(mAdapter);
				searchCardView.setVisibility(View.VISIBLE);
				recyclerView.setHasFixedSize(true);
			}

		} catch (Exception e) {
			// Any failure while applying the result is reported as an analytics event with code 2
			// instead of being rethrown.
			AnalyticsHandler.getInstance().sendErrorSCTopTaskEvent(2);
		}
	}

	@Override
	public void onError() {
		stopSwipeProgress();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The close icon on the right is shown only while there is text; onTouch relies on that
		// icon being present.
		if (s.length() > 0) {
			mIsSearching = true;
			search_et.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_magnify_grey600_24dp, 0, R.drawable.ic_close_grey600_18dp, 0);
		} else {
			mIsSearching = false;
			search_et.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_magnify_grey600_24dp, 0, 0, 0);
		}
		performSearch(s.toString());
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false in every case lets the EditText still handle the touch itself, such as
		// placing the cursor.
		if (event != null && event.getAction() == MotionEvent.ACTION_UP) {

			if (search_et != null && !TextUtils.isEmpty(search_et.getText()) && search_et.getText().toString().length() > 0) {
				// A release inside the right icon's width clears the text; for example, with a
				// width of 600 and an 54-pixel icon, any x of at least 546 counts, and clearing
				// then triggers onTextChanged with empty text.
				if (event.getX() >= (search_et.getWidth() - search_et.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
					search_et.setText("");
				}
			}
		}
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Cancels an outstanding load and turns the spinner off and disables pulling when it
			// is still showing.
			if (mTask != null) {
				mTask.cancel();
				if (swipeableView.isRefreshing()) {
					swipeableView.setRefreshing(false);
					swipeableView.setOnRefreshListener(null);
					swipeableView.setEnabled(false);
				}
				if (adView != null) {
					adView.destroy();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(Object objectModel, int position) {
		try {
			if (AppApplication.getInstance().isNetworkAvailable()) {
				try {
					// Position indexes mDataList; a NativeAdTempModel row fails the instanceof
					// check, so tapping the ad does nothing here.
					if (mDataList.get(position) instanceof StationModel) {
						StationModel stationModel = (StationModel) mDataList.get(position);
						if (stationModel != null) {
							AnalyticsHandler.getInstance().sendAttemptPlayFromSCTopEvent(stationModel.getStationName(), stationModel.getStationId());
							// The Firebase event prefixes the station name with "ST_".
							FirebaseAnalyticsHandler.getInstance().sendAttemptToPlayEvent(stationModel.getStationId(), "ST_" + stationModel.getStationName());
							onItemClick(stationModel);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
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
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onItemClick(StationModel stationModel) {
		// The stream lookup runs asynchronously, and playback starts from its completion callback
		// with the model it returns.
		new GetStreamTaskNew(stationModel, getActivity(), false, new GetStreamTaskCallbackNew() {
			@Override
			public void onComplete(Object objectModel) {
				AppApplication.getInstance().play(objectModel);
			}
		}).execute();
	}

	private void addNativeAdModel() {
		try {
			// The ad row is added unless isInstalledAsFreeVersion returns true, and it goes into
			// both lists so they keep matching sizes and order.
			if (!PreferenceHelper.isInstalledAsFreeVersion(AppApplication.getInstance())) {
				mDataList.add(0, new NativeAdTempModel());
				mShoutcastTempList.add(0, new NativeAdTempModel());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
