package com.media.miplayer.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.media.miplayer.activities.UberStationsActivity;
import com.media.miplayer.adapters.UberMusicTalkSubCatAdapter;
import com.media.miplayer.interfaces.OnRecyclerItemClickListener;
import com.media.miplayer.models.NativeAdTempModel;
import com.media.miplayer.utils.AppApplication;
import com.media.miplayer.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * <p>{@link Fragment} subclass that displays the List of SubCategories of a
 * category.</p>
 * Use the {@link UberSubCategoryFragment#getInstance} factory method to
 * create an instance of this fragment.
 */

public class UberSubCategoryFragment extends Fragment implements OnRecyclerItemClickListener {

    public static final String TAG = "UberSubCategoryFragment";

    /**
     * keeps track of which category's subcategory we need to display
     */
    private static int arrayResId;
    private SwipeRefreshLayout swipeableView;
    private List<Object> mDataList;
    /**
     * the {@link RecyclerView.Adapter} to display the array
     */
    private UberMusicTalkSubCatAdapter mAdapter;
    /**
     * {@link RecyclerView}
     */
    private RecyclerView recyclerView;

    private NativeAppInstallAdView adView;

    public boolean isAfterBindView = false;


    /**
     * The framework needs an empty public constructor to recreate the fragment. Callers use
     * getInstance, which stores the resource id through setArrayResId.
     */
    public UberSubCategoryFragment() {

    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param arrayResId the arrayResId of the parent Category
     * @return A new instance of fragment UberSubCategoryFragment.
     */
    public static UberSubCategoryFragment getInstance(final int arrayResId) {
        UberSubCategoryFragment fragment = new UberSubCategoryFragment();
        fragment.setArrayResId(arrayResId);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retained across configuration changes, so onCreate runs once per instance and mDataList
        // survives rotation instead of being rebuilt empty.
        setRetainInstance(true);

        mDataList = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        View v = inflater
                .inflate(R.layout.uber_music_recyclerview, container, false);
        swipeableView = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        recyclerView = (RecyclerView) v.findViewById(R.id.my_recycler_view);
        // getActivity() is null when detached. In that case the refresh indicator keeps its
        // default colors.
        if (getActivity() != null) {
            // Tint the refresh indicator to match the current theme
            if (PreferenceHelper.getTheme(
                    getActivity()) != R.style.White) {
                TypedValue typedValue = new TypedValue();
                // The resolved colorPrimary ends up in typedValue.data, which is read as a color
                // int below.
                getActivity().getTheme().resolveAttribute(
                        R.attr.colorPrimary, typedValue, true);
                int color = typedValue.data;
                swipeableView.setColorSchemeColors(color);
            } else {
                swipeableView.setColorSchemeColors(ContextCompat.getColor(
                        getActivity(), R.color.default_colors));
            }
        }
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The ad is refreshed only after isAfterBindView is set, and only if an adapter exists.
        if(isAfterBindView){

            if(mAdapter!=null) {
                mAdapter.refreshAd();
            }
        }

    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //setup and bind the recyclerView to the Activity
        recyclerView.setLayoutManager(
                new LinearLayoutManager(getActivity()));
        // Pull-to-refresh is off because the list comes from a fixed string array resource.
        swipeableView.setEnabled(false);
        // Zero means no resource id was set. Then no adapter is created and mAdapter stays null,
        // which onStart guards against.
        if (getArrayResId() != 0) {

            List<String> items = Arrays.asList(
                    getResources().getStringArray(getArrayResId()));


            // A retained instance comes here again after recreation, so the list starts anew.
            mDataList.clear();
            mDataList.addAll(items);

            // This runs after addAll so the ad placeholder lands at index 0, ahead of every
            // subcategory string.
            addNativeAdModel();

            //set the adapter
            mAdapter = new UberMusicTalkSubCatAdapter(mDataList, getActivity(), this,adView);
            recyclerView.setAdapter(mAdapter);
        }
    }

    public int getArrayResId() {
        return arrayResId;
    }

    public void setArrayResId(final int arrayResId) {
        UberSubCategoryFragment.arrayResId = arrayResId;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing swiperefresh for this fragment
        if (swipeableView.isRefreshing()) {
            swipeableView.setRefreshing(false);
            swipeableView.setOnRefreshListener(null);
            swipeableView.setEnabled(false);
        }

        // Releases the native ad view, if one exists, when the fragment goes away.
        if(adView!=null){
            adView.destroy();
        }
    }

    @Override
    public void onItemClick(Object item, int position) {

        // toString() gives the key that is passed to UberStationsFragment and shown as the toolbar
        // title. For items from the string array this is the subcategory name.
        String key = item.toString();
        UberStationsFragment.getInstance(key);
        Intent i = new Intent(getActivity(), UberStationsActivity.class);
        i.putExtra("toolbar_title", key);
        startActivity(i);
        // Replaces the default transition for the activity just started, so it must follow
        // startActivity.
        getActivity().overridePendingTransition(R.anim.slide_left_anim,
                R.anim.slide_right_anim);
    }

    /**
     * Adds the ad placeholder only when the preference says the app is not installed as the free
     * version. Any exception is printed and the list stays without an ad.
     */
    private void addNativeAdModel(){

        try{

            if(!PreferenceHelper.isInstalledAsFreeVersion(AppApplication.getInstance())){
                mDataList.add(0,new NativeAdTempModel());
            }

        }catch (Exception e){e.printStackTrace();}
    }

}
