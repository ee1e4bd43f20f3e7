/*
 * Fills a list with the category names from the string array resource given at creation and, when
 * not installed as free version, puts an ad placeholder at its head. When a row is tapped, it
 * opens the matching next screen. getInstance stores the array id in the fragment arguments, and
 * onCreate, onActivityCreated and onItemClick read it back through getArrayResId, so the arguments
 * must exist before onCreate runs. onActivityCreated builds mDataList and hands that same list to
 * UberMusicTalkCategoryAdapter, which calls back into onItemClick. onItemClick undoes the one-row
 * ad shift to turn a tapped row into a category index, then starts either a sub-category activity
 * or a stations activity with the row's text as its title.
 */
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
import com.media.miplayer.activities.UberMusicSubCatActivity;
import com.media.miplayer.activities.UberStationsActivity;
import com.media.miplayer.activities.UberTalkSubCatActivity;
import com.media.miplayer.adapters.UberMusicTalkCategoryAdapter;
import com.media.miplayer.interfaces.OnRecyclerItemClickListener;
import com.media.miplayer.models.NativeAdTempModel;
import com.media.miplayer.utils.AppApplication;
import com.media.miplayer.utils.Logger;
import com.media.miplayer.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows the uber music or talk categories read from a string array resource.
 * <p>
 * RecyclerView and SwipeRefreshLayout is used for this fragment.
 */
public class UberCategoryFragment extends Fragment implements OnRecyclerItemClickListener {

    public static final String TAG = "UberCategoryFragment";
    /**
     * Gates the ad refresh in onStart; nothing in this class sets it to true, so it stays false
     * unless set from outside.
     */
    public boolean isAfterBindView = false;
    /**
     * Rows of the list: category name Strings, plus a NativeAdTempModel at index 0 when not
     * installed as free version. The adapter holds this same list by reference.
     */
    private List<Object> mDataList;
    private int arrayResId;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeableView;
    private UberMusicTalkCategoryAdapter mAdapter;
    /**
     * Bundle key under which getInstance stores the string array id.
     */
    private final static String ARRAY_RES_ID = "arrayResIdKey";
    /**
     * Overwritten on every click in onItemClick before the activity is started.
     */
    private Intent intent;
    /**
     * Passed to the adapter constructor and released in onDestroy when non-null.
     */
    private NativeAppInstallAdView adView;

    /**
     * Keeps the id in the arguments Bundle so it is still there when the framework recreates the
     * fragment from its arguments.
     */
    public static UberCategoryFragment getInstance(int categoryArrayResId) {
        UberCategoryFragment uberCategoryFragment = new UberCategoryFragment();
        Bundle args = new Bundle();
        args.putInt(ARRAY_RES_ID, categoryArrayResId);
        uberCategoryFragment.setArguments(args);
        return uberCategoryFragment;
    }

    public int getArrayResId() {
        // Returns 0 when no id was stored, and onActivityCreated treats 0 as nothing to show.
        // getArguments must be non-null, so the fragment has to be created through getInstance.
        return getArguments().getInt(ARRAY_RES_ID, 0);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The two top-level arrays, main talk and main music, are not retained. Any other array id
        // keeps the instance across configuration changes, so mDataList survives and is refilled
        // in onActivityCreated.
        if (getArrayResId() == R.array.uber_main_talk ||
                getArrayResId() == R.array.uber_main_music) {
            //nothing
        } else {
            setRetainInstance(true);
        }
        // For a retained instance this runs only once, which is why onActivityCreated clears the
        // list before filling it.
        mDataList = new ArrayList<Object>();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to
        // container itself.
        View v = inflater.inflate(R.layout.uber_category_recyclerview, container, false);
        swipeableView = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        recyclerView = (RecyclerView) v.findViewById(R.id.my_recycler_view);

        if (getActivity() != null) {
            // Non-White themes colour the refresh spinner with the theme's colorPrimary.
            // resolveAttribute with resolveRefs set to true leaves the final colour int in
            // typedValue.data. The White theme uses the fixed default_colors resource instead.
            if (PreferenceHelper.getTheme(getActivity()) != R.style.White) {
                TypedValue typedValue = new TypedValue();
                getActivity().getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
                int color = typedValue.data;
                swipeableView.setColorSchemeColors(color);
            } else {
                swipeableView.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.default_colors));
            }
        }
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
        // A new layout manager is set each time because a retained fragment gets a new
        // RecyclerView from onCreateView after recreation.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Pull-to-refresh is switched off, since the list comes from resources and there is
        // nothing to reload.
        swipeableView.setEnabled(false);

        // With id 0 neither list nor adapter is set up, so the RecyclerView stays empty and
        // mAdapter stays null.
        if (getArrayResId() != 0) {
            // Arrays.asList returns a fixed-size view, so its items are copied into mDataList with
            // addAll rather than used directly.
            List<String> categoryNames = Arrays.asList(getResources().getStringArray(getArrayResId()));
            // Order matters. The strings go in first, then, when not installed as free version, the
            // ad entry is inserted at index 0 and pushes every category down one row. For example,
            // array item 4 then ends up at list position 5.
            // A retained instance comes here again after recreation, so the list starts anew.
            mDataList.clear();
            mDataList.addAll(categoryNames);
            addNativeAdModel();
            // The adapter wraps the same mDataList reference, so it shows any ad entry as the
            // first row.
            mAdapter = new UberMusicTalkCategoryAdapter(mDataList, getActivity(), this, adView);
            recyclerView.setAdapter(mAdapter);
        }
    }

    /**
     * position is the adapter row, which counts any ad row, while newPosition is the index in the
     * string array. For example, when not installed as free version, tapping row 5 of the music
     * list gives newPosition 4 and opens AdultContemporary. mDataList.get(5) still supplies that
     * row's title because mDataList holds the ad at index 0.
     */
    @Override
    public void onItemClick(Object item, int position) {
        //When not installed as free version the category index is shifted by one.
        int difference = 0;
        // This test must match the one in addNativeAdModel, which decides with the same preference
        // whether the ad row exists; if they disagreed, every tap would map to the neighbouring
        // category.
        if (!PreferenceHelper.isInstalledAsFreeVersion(AppApplication.getInstance())) {
            difference = 1;
        }
        int newPosition = position - difference;
        // Only the two top-level arrays have click handling; a tap in a list built from any other
        // array id does nothing.
        switch (getArrayResId()) {
            case R.array.uber_main_music:
                // The listed indexes open UberMusicSubCatActivity for a further level of
                // categories. Every other index goes to the default branch and opens a stations
                // list directly.
                switch (newPosition) {
                    case 4:
                        //AdultContemporary
                        UberSubCategoryFragment.getInstance(R.array.uber_sub_music_AdultContemporary);
                        intent = new Intent(getActivity(), UberMusicSubCatActivity.class);
                        // toolbar_title carries the tapped row's text, read with the unshifted
                        // position because mDataList still contains the ad row.
                        intent.putExtra("toolbar_title", (String) mDataList.get(position));
                        startActivity(intent);
                        // Sets the slide animations for the activity just started, so it has to
                        // follow startActivity.
                        getActivity().overridePendingTransition(R.anim.slide_left_anim, R.anim.slide_right_anim);
                        break;
                    case 5:
                        //Alternative
                        UberSubCategoryFragment.getInstance(R.array.uber_sub_music_Alternative);
                        intent = new Intent(getActivity(), UberMusicSubCatActivity.class);
                        intent.putExtra("toolbar_title", (String) mDataList.get(position));
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_left_anim, R.anim.slide_right_anim);
                        break;
                    case 6:
                        //Christian Music
                        UberSubCategoryFragment.getInstance(R.array.uber_sub_music_ChristianMusic);
                        intent = new Intent(getActivity(), UberMusicSubCatActivity.class);
                        intent.putExtra("toolbar_title", (String) mDataList.get(position));
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_left_anim, R.anim.slide_right_anim);
                        break;
                    case 8:
                        //Country
                        UberSubCategoryFragment.getInstance(R.array.uber_sub_music_Country);
                        intent = new Intent(getActivity(), UberMusicSubCatActivity.class);
                        intent.putExtra("toolbar_title", (String) mDataList.get(position));
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_left_anim, R.anim.slide_right_anim);
                        break;
                    case 9:
                        //Electronic/Dance
                        UberSubCategoryFragment.getInstance(R.array.uber_sub_music_ElectronicDance);
                        intent = new Intent(getActivity(), UberMusicSubCatActivity.class);
                        intent.putExtra("toolbar_title", (String) mDataList.get(position));
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_left_anim, R.anim.slide_right_anim);
                        break;
                    case 11:
                        //Hit Music
                        UberSubCategoryFragment.getInstance(R.array.uber_sub_music_HitMusic);
                        intent = new Intent(getActivity(), UberMusicSubCatActivity.class);
                        intent.putExtra("toolbar_title", (String) mDataList.get(position));
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_left_anim, R.anim.slide_right_anim);
                        break;

                    case 13:
                        //Latin Hits
                        UberSubCategoryFragment.getInstance(R.array.uber_sub_music_LatinHits);
                        intent = new Intent(getActivity(), UberMusicSubCatActivity.class);
                        intent.putExtra("toolbar_title", (String) mDataList.get(position));
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_left_anim, R.anim.slide_right_anim);
                        break;
                    case 14:
                        //Oldies
                        UberSubCategoryFragment.getInstance(R.array.uber_sub_music_Oldies);
                        intent = new Intent(getActivity(), UberMusicSubCatActivity.class);
                        intent.putExtra("toolbar_title", (String) mDataList.get(position));
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_left_anim, R.anim.slide_right_anim);
                        break;
                    case 15:
                        //Rock
                        UberSubCategoryFragment.getInstance(R.array.uber_sub_music_Rock);
                        intent = new Intent(getActivity(), UberMusicSubCatActivity.class);
                        intent.putExtra("toolbar_title", (String) mDataList.get(position));
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_left_anim, R.anim.slide_right_anim);
                        break;
                    case 16:
                        //Roots
                        UberSubCategoryFragment.getInstance(R.array.uber_sub_music_Roots);
                        intent = new Intent(getActivity(), UberMusicSubCatActivity.class);
                        intent.putExtra("toolbar_title", (String) mDataList.get(position));
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_left_anim, R.anim.slide_right_anim);
                        break;
                    case 17:
                        //Soul
                        UberSubCategoryFragment.getInstance(R.array.uber_sub_music_Soul);
                        intent = new Intent(getActivity(), UberMusicSubCatActivity.class);
                        intent.putExtra("toolbar_title", (String) mDataList.get(position));
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_left_anim, R.anim.slide_right_anim);
                        break;
                    case 18:
                        //World
                        UberSubCategoryFragment.getInstance(R.array.uber_sub_music_World);
                        intent = new Intent(getActivity(), UberMusicSubCatActivity.class);
                        intent.putExtra("toolbar_title", (String) mDataList.get(position));
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_left_anim, R.anim.slide_right_anim);
                        break;

                    default:
                        // The returned fragment is not kept, but getInstance calls setGenre, which
                        // stores the title in the static genre field shared by every
                        // UberStationsFragment.
                        UberStationsFragment.getInstance((String) mDataList.get(position));
                        intent = new Intent(getActivity(), UberStationsActivity.class);
                        intent.putExtra("toolbar_title", (String) mDataList.get(position));
                        // Music lists pass genre type 1 here and talk lists pass 2 below.
                        // UberStationsFragment branches on the activity's getUberGenreType with
                        // these same values 1 and 2.
                        intent.putExtra("uber_genre_type", 1);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_left_anim, R.anim.slide_right_anim);
                        break;
                }
                break;

            case R.array.uber_main_talk:
                // Talk indexes 2 and 6 to 9 open UberTalkSubCatActivity; any other index opens the
                // stations list with genre type 2.
                switch (newPosition) {
                    case 2:
                        //News
                        UberSubCategoryFragment.getInstance(R.array.uber_sub_talk_News);
                        intent = new Intent(getActivity(), UberTalkSubCatActivity.class);
                        intent.putExtra("toolbar_title", (String) mDataList.get(position));
                        Logger.show("get intent string: "+ mDataList.get(position));
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_left_anim, R.anim.slide_right_anim);
                        break;
                    case 6:
                        //Public Talk
                        UberSubCategoryFragment.getInstance(R.array.uber_sub_talk_Public);
                        intent = new Intent(getActivity(), UberTalkSubCatActivity.class);
                        intent.putExtra("toolbar_title", (String) mDataList.get(position));
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_left_anim, R.anim.slide_right_anim);
                        break;
                    case 7:
                        //Religious Talk
                        UberSubCategoryFragment.getInstance(R.array.uber_sub_talk_ReligiousTalk);
                        intent = new Intent(getActivity(), UberTalkSubCatActivity.class);
                        intent.putExtra("toolbar_title", (String) mDataList.get(position));
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_left_anim, R.anim.slide_right_anim);
                        break;

                    case 8:
                        //Sports
                        UberSubCategoryFragment.getInstance(R.array.uber_sub_talk_Sports);
                        intent = new Intent(getActivity(), UberTalkSubCatActivity.class);
                        intent.putExtra("toolbar_title", (String) mDataList.get(position));
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_left_anim, R.anim.slide_right_anim);
                        break;
                    case 9:
                        //Other Talk
                        UberSubCategoryFragment.getInstance(R.array.uber_sub_talk_OtherTalk);
                        intent = new Intent(getActivity(), UberTalkSubCatActivity.class);
                        intent.putExtra("toolbar_title", (String) mDataList.get(position));
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_left_anim, R.anim.slide_right_anim);
                        break;
                    default:
                        UberStationsFragment.getInstance((String) mDataList.get(position));
                        intent = new Intent(getActivity(), UberStationsActivity.class);
                        intent.putExtra("toolbar_title", (String) mDataList.get(position));
                        intent.putExtra("uber_genre_type", 2);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_left_anim, R.anim.slide_right_anim);
                        break;
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // adView may be null, so it is destroyed only when set.
        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * Inserts at index 0 so the ad becomes the first row, which means it must run after the
     * strings are added, as onActivityCreated does. Any exception is printed and swallowed,
     * leaving the list without an ad row.
     */
    private void addNativeAdModel() {
        try {
            if (!PreferenceHelper.isInstalledAsFreeVersion(AppApplication.getInstance()))
                mDataList.add(0, new NativeAdTempModel());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
