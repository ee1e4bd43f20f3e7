/*
 * Lists the stored favorite stations in a RecyclerView and plays one when it is tapped. Each
 * onResume reloads the list from DbDataSource, and when isInstalledAsFreeVersion is false a
 * NativeAdTempModel placeholder sits at index 0, ahead of the stations. A receiver registered on
 * the application for the favorite_update action edits the same mDataList in place and reports to
 * the adapter which rows moved, were added or were removed, keeping the placeholder first. Because
 * the instance is retained, mDataList, mAdapter and the receiver outlive view recreation.
 */
package com.media.miplayer.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.media.miplayer.R;
import com.media.miplayer.adapters.FavoriteAdapter;
import com.media.miplayer.asynctasks.GetStreamTask;
import com.media.miplayer.database.DbDataSource;
import com.media.miplayer.interfaces.GetStreamTaskCallback;
import com.media.miplayer.interfaces.OnRecyclerItemClickListener;
import com.media.miplayer.models.NativeAdTempModel;
import com.media.miplayer.models.StationModel;
import com.media.miplayer.utils.AppApplication;
import com.media.miplayer.utils.ModelByteConversion;
import com.media.miplayer.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class FavoriteFragment extends Fragment implements OnRecyclerItemClickListener {
    public static final String TAG = FavoriteFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    private FavoriteAdapter mAdapter;
    private NativeAppInstallAdView adView;
    private DbDataSource db;
    private List<Object> mDataList;
    private UpdateFavoriteReceiver updateFavoriteReceiver;
    /**
     * When true and an adapter exists, onStart asks the adapter to refresh its ad.
     */
    public boolean isAfterBindView=false;

    public static FavoriteFragment getInstance() {
        return new FavoriteFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps this instance, with its list, adapter and receiver, across configuration
        // changes; only the views are rebuilt.
        setRetainInstance(true);
        db = new DbDataSource(getContext());
        mDataList = new ArrayList<Object>();
        updateFavoriteReceiver = new UpdateFavoriteReceiver();
        if(getActivity()!=null) {
            // Registered on the application context and unregistered in onDestroy, so it stays
            // active while views come and go.
            AppApplication.getInstance().registerReceiver(updateFavoriteReceiver, new IntentFilter("favorite_update"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is cleared and refilled in place rather than replaced, because the adapter
        // built on the first resume keeps this same list object.
        mDataList.clear();
        try{
            db.open();
            mDataList.addAll(db.getFavoriteStations());
            db.close();
            // An empty result gets no placeholder, so an empty favorites list shows no rows at
            // all.
            if(mDataList.size()>0){
                addNativeAdModel();
            }
            if(mAdapter==null) {
                mAdapter = new FavoriteAdapter(mDataList, getActivity(), recyclerView, this,adView);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Setting the adapter again on every resume rebinds it to the refilled list and attaches
        // it to a RecyclerView that may have been newly inflated.
        if(mDataList!=null&&mAdapter!=null) {
            recyclerView.setAdapter(mAdapter);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.favorite_station_recyclerview, container,false);
        recyclerView = (RecyclerView)rootView.findViewById(R.id.my_recycler_view);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if(isAfterBindView&&mAdapter!=null) {
            mAdapter.refreshAd();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered only while an activity is attached; any failure is printed
        // and ignored.
        if(updateFavoriteReceiver!=null){
            try{
                if(getActivity()!=null) {
                    AppApplication.getInstance().unregisterReceiver(updateFavoriteReceiver);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if(adView!=null){
            adView.destroy();
        }
    }

    @Override
    public void onItemClick(Object model, int pos) {
        try {
            if (AppApplication.getInstance().isNetworkAvailable()) {
                // The entry is looked up by pos in mDataList rather than taken from the model
                // argument; the ad placeholder fails the instanceof test and the click is ignored.
                if(mDataList.get(pos) instanceof StationModel) {
                    final StationModel stationModel = (StationModel) mDataList.get(pos);
                    // Runs the task for the tapped station; its onComplete passes the resulting
                    // StationModel to AppApplication.play.
                    new GetStreamTask(stationModel, getActivity(), false, new GetStreamTaskCallback() {
                        @Override
                        public void onComplete(StationModel model) {
                            AppApplication.getInstance().play(model);
                        }
                    }).execute();
                }
            }else {
                try {
                    // Without network a snackbar is shown, but only while this fragment has a view
                    // to attach it to.
                    if(getView()!=null) {
                        final Snackbar snackbar = Snackbar.make(getView(), getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG);
                        snackbar.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    // Add native ad model.
    private void addNativeAdModel(){
        try {
            // The placeholder is added only when isInstalledAsFreeVersion returns false, always at
            // index 0, so stations start at index 1.
            if (!(PreferenceHelper.isInstalledAsFreeVersion(AppApplication.getInstance()))) {
                mDataList.add(0, new NativeAdTempModel());
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private class UpdateFavoriteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ModelByteConversion conversion = new ModelByteConversion();
            // Broadcasts are ignored until the first onResume has built the adapter.
            if(mDataList!=null&&mAdapter!=null){
                if(TextUtils.equals(intent.getAction(),"favorite_update")){
                    if(intent.hasExtra("favorite_remove_model")) {
                        // An empty list has nothing to remove, so the broadcast is dropped.
                        if(mDataList.size()==0){
                            return;
                        }
                        StationModel sModel = conversion.getModelFromByteArray(intent.getByteArrayExtra("favorite_remove_model"));
                        if(sModel!=null) {
                            // Each entry whose station id matches the removed model is taken out,
                            // and its row removal is reported.
                            for (int i = 0; i < mDataList.size(); i++) {
                                if (mDataList.get(i) instanceof StationModel && TextUtils.equals(((StationModel) mDataList.get(i)).getStationId(), sModel.getStationId())) {
                                    mDataList.remove(i);
                                    mAdapter.notifyItemRemoved(i);
                                }
                            }
                            // If only the placeholder is left, it goes too: removing A from [ad,
                            // A] leaves [ad], size 1, which becomes [].
                            if(!(PreferenceHelper.isInstalledAsFreeVersion(AppApplication.getInstance()))&& mDataList.size()==1) {
                                mDataList.remove(0);
                                mAdapter.notifyItemRemoved(0);
                            }
                        }
                    }else if(intent.hasExtra("favorite_insert_model")) {
                        StationModel sModel = conversion.getModelFromByteArray(intent.getByteArrayExtra("favorite_insert_model"));
                        if(sModel!=null) {
                            boolean isModelExist = false;
                            int position = -1;
                            // In ad mode, the first favorite added to an empty list first puts the
                            // placeholder back at index 0.
                            if (!(PreferenceHelper.isInstalledAsFreeVersion(AppApplication.getInstance())) && mDataList.size() == 0) {
                                addNativeAdModel();
                                mAdapter.notifyItemInserted(0);
                            }
                            // An entry with the same station id is removed and its index kept, so
                            // the insert below is reported as a move rather than adding a
                            // duplicate.
                            for (int i = 0; i < mDataList.size(); i++) {
                                if (mDataList.get(i) instanceof StationModel && TextUtils.equals(((StationModel) mDataList.get(i)).getStationId(), sModel.getStationId())) {
                                    isModelExist = true;
                                    position = i;
                                    mDataList.remove(i);
                                }
                            }
                            if (!(PreferenceHelper.isInstalledAsFreeVersion(getActivity()))) {
                                // The station goes just after the placeholder. For example,
                                // inserting C into [ad, A, B, C] removes C at 3 and adds it at 1,
                                // giving [ad, C, A, B], and reports a move from 3 to 1.
                                mDataList.add(1, sModel);
                                if (isModelExist) {
                                    mAdapter.notifyItemMoved(position, 1);
                                }else {
                                    mAdapter.notifyItemInserted(1);
                                }
                                if (recyclerView != null) {
                                    // Scrolls to the top so the placeholder and the newly placed
                                    // station come into view.
                                    recyclerView.smoothScrollToPosition(0);
                                }
                            } else {
                                // Without the placeholder, the station goes to the very top, at
                                // index 0.
                                mDataList.add(0, sModel);
                                if (isModelExist) {
                                    mAdapter.notifyItemMoved(position, 0);
                                }else {
                                    mAdapter.notifyItemInserted(0);
                                }
                                if (recyclerView != null) {
                                    recyclerView.smoothScrollToPosition(0);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
