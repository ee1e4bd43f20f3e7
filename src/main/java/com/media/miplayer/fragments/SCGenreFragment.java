/*
 * Lists genres in a tab that loads the first time it becomes visible. It takes the list cached in
 * AppApplication when there is one, and otherwise creates a GetGenreAT that reports back through
 * onStartCall, onComplete and onError. A loaded list is shuffled, headed by a native-ad
 * placeholder when the app is not the free version, cached back in AppApplication and shown in the
 * RecyclerView. Pull-to-refresh stays enabled only while the list is empty, as a retry path. The
 * search field filters through the adapter's getFilteredList and animateTo, and tapping a genre
 * opens SCGenreStationsActivity for it.
 */
package com.media.miplayer.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.media.miplayer.R;
import com.media.miplayer.activities.SCGenreStationsActivity;
import com.media.miplayer.adapters.SCGenreAdapter;
import com.media.miplayer.asynctasks.GetGenreAT;
import com.media.miplayer.interfaces.OnRecyclerItemClickListener;
import com.media.miplayer.interfaces.SCGenreUberStationCallback;
import com.media.miplayer.models.NativeAdTempModel;
import com.media.miplayer.utils.AnalyticsHandler;
import com.media.miplayer.utils.AppApplication;
import com.media.miplayer.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class SCGenreFragment extends Fragment implements SCGenreUberStationCallback,SwipeRefreshLayout.OnRefreshListener,OnRecyclerItemClickListener,
        TextWatcher, View.OnClickListener, View.OnTouchListener{

	public static final String TAG=SCGenreFragment.class.getSimpleName();

	/**
	 * Public so it can be set from outside; when true, onStart asks the adapter to reload its ad.
	 */
	public boolean isAfterBindView=false;
	private List<Object> mDataList;
	private SCGenreAdapter mAdapter;
	private RecyclerView genreRecyclerView;
	/**
	 * Kept across view recreation because the instance is retained; onActivityCreated reads its
	 * status to restore the spinner or the list, and onDestroy cancels it.
	 */
	private GetGenreAT mTask;
	private SwipeRefreshLayout swipeableView;
	/**
	 * Set before loading starts and again on a non-empty result, so the visibility and
	 * activity-created paths call loadContent at most once; later retries go through onRefresh.
	 */
	private boolean isContentLoaded=false;
	private EditText search_et;
	/**
	 * Index of the right drawable in the array from getCompoundDrawables, which is ordered left,
	 * top, right, bottom.
	 */
	private static final int DRAWABLE_RIGHT = 2;
	/**
	 * True while the search field holds text.
	 */
	public boolean mIsSearching=false;
	/**
	 * Points at the list handed to onComplete or setData rather than a copy; performSearch only
	 * filters once it is non-empty.
	 */
	private List<Object> mTempGenreList;
	private CardView searchCardView;
	private NativeAppInstallAdView adView;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		mDataList=new ArrayList<>();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.recyclerview_scgenre_frag, container, false);
		swipeableView=(SwipeRefreshLayout)v.findViewById(R.id.swipe_refresh_layout);
		genreRecyclerView=(RecyclerView)v.findViewById(R.id.my_recycler_view);
		search_et = (EditText) v.findViewById(R.id.search_et);
		searchCardView=(CardView)v.findViewById(R.id.card_view);

		if(getActivity()!=null){
			// For any theme other than White, the spinner takes the theme's resolved colorPrimary;
			// the White theme uses a fixed colour resource.
			if(PreferenceHelper.getTheme(getActivity())!=R.style.White) {
				TypedValue typedValue = new TypedValue();
				Resources.Theme theme = getActivity().getTheme();
				theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
				@ColorInt int color = typedValue.data;
				swipeableView.setColorSchemeColors(color);
			}else{
				swipeableView.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.default_colors));
			}
		}
		mAdapter=new SCGenreAdapter(mDataList,getActivity(),SCGenreFragment.this,genreRecyclerView,this,adView);
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		if(isAfterBindView&&mAdapter!=null){
			mAdapter.refreshAd();
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		search_et.addTextChangedListener(this);
		search_et.setOnTouchListener(this);

		// Replaces the adapter made in onCreateView with one bound to the same retained mDataList.
		mAdapter=new SCGenreAdapter(mDataList,getActivity(),SCGenreFragment.this,genreRecyclerView,this,adView);
		resetSwipeRefreshLayout();
		// Because the task can outlive a view, its state is replayed here: a running task gets the
		// spinner back, and a finished task with loaded data gets the list reattached to the new
		// RecyclerView.
		if(mTask!=null){
			switch(mTask.getStatus()){
				case RUNNING:
					showSwipeProgress();
					break;
				case FINISHED:
					if(genreRecyclerView.getAdapter()==null){
						if(mDataList!=null&&mDataList.size()>0){
							genreRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
							genreRecyclerView.setAdapter(mAdapter);
							genreRecyclerView.setHasFixedSize(true);
							searchCardView.setVisibility(View.VISIBLE);
							stopSwipeProgress();
						}
					}
					break;
				default:
					break;
			}
		}
		// A tab shown before it was created loads now.
		if(getUserVisibleHint()&&!isContentLoaded){
			isContentLoaded=true;
			loadContent();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Loads lazily when the tab first becomes visible; loadContent takes the app-level list
		// when one is cached. The flag is set before loading so this runs only once.
		if(isVisibleToUser&&!isContentLoaded&&mDataList!=null){
			isContentLoaded=true;
			loadContent();
		}
	}

	@Override
	public void onRefresh() {
		if(AppApplication.getInstance().isNetworkAvailable()){
			// The task is only created when a network is available; without one, the spinner
			// started by the pull gesture is stopped.
			mTask=new GetGenreAT(SCGenreFragment.this);
		}else{
			noInternetSnackbarFrag();
			try{
				if(swipeableView.isRefreshing())
					swipeableView.setRefreshing(false);
			}catch (Exception e){e.printStackTrace();}
		}
	}

	@Override
	public void onStartCall() {
		if(mDataList==null)
			mDataList=new ArrayList<Object>();
		showSwipeProgress();
	}

	@Override
	public void onComplete(List<Object> genreList) {
		try{
			if(mDataList==null)
				mDataList=new ArrayList<Object>();
			else
				mDataList.clear();

			if(mTempGenreList==null)
				mTempGenreList=new ArrayList<Object>();
			else
				mTempGenreList.clear();


			// An empty result caches nothing and skips stopSwipeProgress; the adapter is still
			// attached and the search card shown below.
			if(genreList.size()>0){
				// The incoming list itself is kept and then shuffled in place, so mTempGenreList
				// sees the same order as mDataList.
				mTempGenreList=genreList;
				isContentLoaded=true;

				// Seeding with nanoTime gives each load a different genre order.
				long seed = System.nanoTime();
				Collections.shuffle(genreList,new Random(seed));
				mDataList.addAll(genreList);

				// A placeholder goes into both lists, so the cached list already carries one.
				addNativeAdModel();


				//Save DataList
				AppApplication.getInstance().setSCGenreList(mDataList);

				stopSwipeProgress();
			}
			if(mAdapter==null)
				mAdapter=new SCGenreAdapter(mDataList,getActivity(),SCGenreFragment.this,genreRecyclerView,this,adView);
			if(genreRecyclerView!=null){
				genreRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
				genreRecyclerView.setAdapter(mAdapter);
				searchCardView.setVisibility(View.VISIBLE);
				genreRecyclerView.setHasFixedSize(true);
			}
		}catch(Exception e){
			e.printStackTrace();
			// Any failure above is logged and reported as an analytics error event.
			AnalyticsHandler.getInstance().sendErrorSCAllGenreTaskEvent(2);
		}
	}

	private void addNativeAdModel(){
		try {
			if(!PreferenceHelper.isInstalledAsFreeVersion(AppApplication.getInstance())) {
				mTempGenreList.add(0,new NativeAdTempModel());
				// Add Native Ad Model
				mDataList.add(0,new NativeAdTempModel());
			}
		}catch (Exception e){e.printStackTrace();}
	}

	@Override
	public void onError() {
		stopSwipeProgress();
	}

	private void loadContent(){
		List<Object> scGenreList=AppApplication.getInstance().getSCGenreList();
		// Does nothing when rows are already present, for example when the retained instance kept
		// its list across recreation.
		if(mDataList.size()==0){
			if(scGenreList==null){
				if(AppApplication.getInstance().isNetworkAvailable()){
					// A task is created only once; with no network the snackbar is shown, and
					// pull-to-refresh stays available because the list is still empty.
					if(mTask==null)
						mTask=new GetGenreAT(SCGenreFragment.this);
				}else{
					noInternetSnackbarFrag();
				}
			}else{
				setData(scGenreList);
			}
		}
	}

	/**
	 * A list cached by onComplete already holds the ad placeholder, so none is added here.
	 */
	private void setData(List<Object> genreList){
		if(mDataList==null)
			mDataList=new ArrayList<Object>();
		else
			mDataList.clear();

		if(mTempGenreList==null)
			mTempGenreList=new ArrayList<Object>();
		else
			mTempGenreList.clear();


		if(genreList.size()>0){
			mTempGenreList=genreList;
			isContentLoaded=true;

			mDataList.addAll(genreList);
			//Save DataList
			AppApplication.getInstance().setSCGenreList(mDataList);
			stopSwipeProgress();
		}
		if(mAdapter==null)
			mAdapter=new SCGenreAdapter(mDataList,getActivity(),SCGenreFragment.this,genreRecyclerView,this,adView);
		if(genreRecyclerView!=null){
			genreRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
			genreRecyclerView.setAdapter(mAdapter);
			searchCardView.setVisibility(View.VISIBLE);
			genreRecyclerView.setHasFixedSize(true);
		}
	}

	private void resetSwipeRefreshLayout(){
		try{
			if(swipeableView!=null){
				swipeableView.setOnRefreshListener(this);
				swipeableView.setEnabled(true);
			}
		}catch (Exception e){e.printStackTrace();}
	}

	private void showSwipeProgress(){
		try{
			if(swipeableView!=null){
				swipeableView.setOnRefreshListener(this);
				swipeableView.setEnabled(true);
				// Posted to the view's message queue so the spinner is switched on from the UI
				// thread after pending layout, rather than immediately.
				swipeableView.post(new Runnable() {
					@Override
					public void run() {
						if(!swipeableView.isRefreshing())
							swipeableView.setRefreshing(true);
					}
				});
			}
		}catch(Exception e){e.printStackTrace();}
	}

	private void noInternetSnackbarFrag(){
		try {
			if(getView()!=null)
				Snackbar.make(getView(),getString(R.string.no_internet_connection),Snackbar.LENGTH_LONG).show();
		}catch(Exception e){e.printStackTrace();}
	}

	private void stopSwipeProgress(){
		try{
			if(mDataList!=null){
				// Once any row is loaded, pull-to-refresh is turned off; with an empty list it
				// stays on for a retry. Example: 40 loaded genres disable it, while a failed load
				// with 0 rows keeps it.
				if(mDataList.size() > 0){
					swipeableView.setOnRefreshListener(null);
					swipeableView.setEnabled(false);
				}else{
					swipeableView.setOnRefreshListener(this);
					swipeableView.setEnabled(true);
				}

				if(swipeableView.isRefreshing())
					swipeableView.setRefreshing(false);
			}
		}catch (Exception e){e.printStackTrace();}

	}

	@Override
	public void onItemClick(Object obj, int pos) {
		Intent i=new Intent(getActivity(),SCGenreStationsActivity.class);
		// Genre rows are strings, passed on as the "sc_genre_str" extra that names the genre to
		// open.
		i.putExtra("sc_genre_str",(String)obj);
		startActivity(i);
		getActivity().overridePendingTransition(R.anim.slide_left_anim,R.anim.slide_right_anim);
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

	}

	@Override
	public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
		// The close icon is shown only while text is present, which onTouch relies on when it
		// reads the right drawable.
		if(charSequence.length()>0){
			mIsSearching=true;
			search_et.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_magnify_grey600_24dp, 0, R.drawable.ic_close_grey600_18dp, 0);
		}else{
			mIsSearching=false;
			search_et.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_magnify_grey600_24dp, 0, 0, 0);
		}
		// Runs for every change, including the empty string when the field is cleared.
		performSearch(charSequence.toString());
	}

	public void performSearch(String text){
		try {
			if(mAdapter!=null&&mDataList!=null&&mTempGenreList!=null&&mTempGenreList.size()>0){
				final List<Object> filteredModelList=mAdapter.getFilteredList(text);
				mAdapter.animateTo(filteredModelList);
				genreRecyclerView.scrollToPosition(0);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void afterTextChanged(Editable editable) {
	}

	@Override
	public void onClick(View v) {
		// Clearing the text goes through onTextChanged, which hides the close icon and reruns the
		// search with an empty query.
		search_et.setText("");
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// Clear the text when the close icon on the right is tapped
		if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
			if(search_et!=null&&search_et.getText().toString().length()>0){
				// A tap counts as hitting the close icon when it falls within the icon's width
				// from the field's right edge. Example: width 1000, icon width 54, so taps at
				// x ≥ 946 in the field.
				if (motionEvent.getX() >= (search_et.getWidth() - search_et.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
					search_et.setText("");
				}
			}
		}
		// Returning false lets the EditText still handle the touch for focus and cursor placement.
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try{
			if(mTask!=null){
				mTask.cancel();
				// The spinner and pull-to-refresh are only reset when the view is still
				// refreshing.
				if(swipeableView.isRefreshing()){
					swipeableView.setRefreshing(false);
					swipeableView.setOnRefreshListener(null);
					swipeableView.setEnabled(false);
				}
				if(adView!=null)
					adView.destroy();
			}
		}catch (Exception e){e.printStackTrace();}
	}
}
