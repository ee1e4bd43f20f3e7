/*
 * Shows the recently played stations stored in the local database, optionally headed by a
 * native-ad placeholder row, and plays a station when it is tapped. The list is rebuilt from
 * DbDataSource on every resume. Between resumes, UpdateRecentReceiver, registered on the
 * application for the "recent_update" action, inserts or moves stations in the same shared
 * mDataList. A tap resolves the stream with GetStreamTask, first fetching an image with
 * GetUberImageTask for one directory type, then hands the result to AppApplication.play. The
 * options menu clears all recents after confirmation.
 */
package com.media.miplayer.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.media.miplayer.R;
import com.media.miplayer.adapters.RecentsAdapter;
import com.media.miplayer.asynctasks.GetStreamTask;
import com.media.miplayer.asynctasks.GetUberImageTask;
import com.media.miplayer.database.DbDataSource;
import com.media.miplayer.interfaces.GetStreamTaskCallback;
import com.media.miplayer.interfaces.GetUberImageCallback;
import com.media.miplayer.interfaces.OnRecyclerItemClickListener;
import com.media.miplayer.models.NativeAdTempModel;
import com.media.miplayer.models.StationModel;
import com.media.miplayer.utils.AnalyticsHandler;
import com.media.miplayer.utils.AppApplication;
import com.media.miplayer.utils.Constants;
import com.media.miplayer.utils.ModelByteConversion;
import com.media.miplayer.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class RecentFragment extends Fragment implements OnRecyclerItemClickListener {

    public static final String TAG = RecentFragment.class.getSimpleName();

    /**
     * Created once in onResume and kept, since the instance is retained; it wraps mDataList
     * directly, so edits to that list followed by a notify call update the screen.
     */
    private RecentsAdapter mAdapter;
    private RecyclerView recyclerView;
    /**
     * Rows are StationModel entries, plus a NativeAdTempModel at index 0 when addNativeAdModel
     * adds one; the receiver's choice between index 0 and 1 relies on that slot.
     */
    private List<Object> mDataList;
    /**
     * Public so it can be set from outside; when true, onStart asks the adapter to reload its ad.
     */
    public boolean isAfterBindView=false;
    private UpdateRecentReceiver updateRecentReceiver;
    private DbDataSource db;
    /**
     * Passed to the adapter and destroyed in onDestroy when non-null.
     */
    private NativeAppInstallAdView adView;

    public static RecentFragment getInstance() {
        return new RecentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps mDataList, db, the adapter and the registered receiver
        // across configuration changes, while the view, and so recyclerView, is recreated.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        db=new DbDataSource(getActivity());
        mDataList=new ArrayList<Object>();
        // This placeholder is dropped by the clear at the start of onResume, which re-adds one
        // only when the database returns recents.
        addNativeAdModel();

        updateRecentReceiver=new UpdateRecentReceiver();
        // Registered against the application for "recent_update", as the retained instance
        // outlives its activity, and unregistered in onDestroy. If there is no activity here,
        // nothing is registered.
        if(getActivity()!=null)
            AppApplication.getInstance().registerReceiver(updateRecentReceiver,new IntentFilter("recent_update"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt from the database on each resume, so rows added by the receiver or
        // by an earlier load do not pile up.
        mDataList.clear();

        if(db!=null){
            // A database failure is only logged and leaves the list empty, as if there were no
            // recents.
            try {
                db.open();
                mDataList.addAll(db.getAllRecents());
                db.close();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // With no recents the list stays empty, with no ad placeholder; the receiver adds one when
        // the first station arrives.
        if(mDataList.size()>0){
            if(!(mDataList.get(0) instanceof NativeAdTempModel)){
                addNativeAdModel();
            }
        }
        // Made only once; later resumes reuse it because it holds the same mDataList instance that
        // was just refilled.
        if(mAdapter==null)
            mAdapter=new RecentsAdapter(mDataList,getActivity(),recyclerView,RecentFragment.this,adView);
        // The adapter is attached even with no recents, so a station played later shows up.
        if(mDataList!=null)
            recyclerView.setAdapter(mAdapter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.recent_station_recyclerview,container,false);
        recyclerView=(RecyclerView)v.findViewById(R.id.my_recycler_view);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The ad is only refreshed when isAfterBindView is true and the adapter exists, which it
        // does not before the first onResume.
        if(isAfterBindView&&mAdapter!=null){
            mAdapter.refreshAd();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onCreateView and before onResume, so the layout manager is
        // in place before onResume sets the adapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    public void onItemClick(Object obj, int pos) {
        try {
            if (AppApplication.getInstance().isNetworkAvailable()) {
                try{
                    // The cast sits in its own try, so tapping a non-station row such as the ad
                    // placeholder only skips the event and still reaches the instanceof check
                    // below.
                    AnalyticsHandler.getInstance().sendSuccessPlayRecentsEvent(((StationModel) mDataList.get(pos)).getStationName(),((StationModel) mDataList.get(pos)).getStationId());
                }catch (Exception e){e.printStackTrace();}
                if (mDataList.get(pos) instanceof StationModel) {
                    final StationModel stationModel = (StationModel) mDataList.get(pos);

                    // Directory type 2 needs its image fetched before streaming
                    if(stationModel.getDirectoryType()==Constants.STREAM_TYPE_UBER_STATION_ADDED){
                        // The image URL is stored on the model before the stream task starts, so
                        // the model that gets played carries it.
                        new GetUberImageTask(getActivity(),stationModel.getStationId(),new GetUberImageCallback() {
                            @Override
                            public void onComplete(String url) {
                                stationModel.setImageLink(url);
                                new GetStreamTask(stationModel, getActivity(), false, new GetStreamTaskCallback() {
                                    @Override
                                    public void onComplete(StationModel model) {
                                        AppApplication.getInstance().play(model);
                                    }
                                }).execute();
                            }
                        }).execute();
                    }else{
                        new GetStreamTask(stationModel, getActivity(), false, new GetStreamTaskCallback() {
                            @Override
                            public void onComplete(StationModel model) {
                                AppApplication.getInstance().play(model);
                            }
                        }).execute();
                    }
                }
            }else{
                // Without a network nothing is fetched; the snackbar is shown only if the view
                // still exists.
                try {
                    if(getView()!=null)
                        Snackbar.make(getView(),getString(R.string.no_internet_connection),Snackbar.LENGTH_LONG).show();
                }catch(Exception e){e.printStackTrace();}
            }
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.recent_fragment_menu,menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();

        if(id==R.id.action_delete_all){
            try{
                // The size includes the ad placeholder, so the dialog can open when that is the
                // only row.
                if(mDataList!=null&&mDataList.size()>0){
                    new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.recent_delete_all_dialog_msg)
                            .setTitle(R.string.recent_delete_all_dialog_title)
                            .setPositiveButton(R.string.yes_txt, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    db.open();
                                    // The in-memory list is cleared only when the database reports
                                    // success, so a failed delete keeps the rows shown. Clearing
                                    // also drops the ad placeholder, which the receiver puts back
                                    // on the next insert because it then sees an empty list.
                                    boolean resultOk=db.removeAllRecent();
                                    if(resultOk){
                                        mDataList.clear();
                                        mAdapter.notifyDataSetChanged();
                                    }
                                    db.close();
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(R.string.no_txt, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create().show();
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        // Falls through to super even after handling delete-all.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(updateRecentReceiver!=null){
            try {
                // Unregisters under the same activity check used when registering in onCreate; a
                // failure to unregister is only logged.
                if(getActivity()!=null)
                    AppApplication.getInstance().unregisterReceiver(updateRecentReceiver);
            }catch (Exception e){e.printStackTrace();}
        }
        if(adView!=null){
            adView.destroy();
        }
    }

    private void addNativeAdModel(){
        try {
            // Adds the placeholder only when PreferenceHelper reports the app is not installed as
            // the free version; any exception just leaves the list without it.
            if(!PreferenceHelper.isInstalledAsFreeVersion(AppApplication.getInstance()))
                mDataList.add(0,new NativeAdTempModel());
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Keeps the list in step with playback between resumes: a "recent_insert_model" extra adds a
     * station at the top, and a "recent_update_model" extra moves an existing one there. Both
     * extras carry the station as a byte array that ModelByteConversion turns back into a model.
     */
    private class UpdateRecentReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {

            ModelByteConversion modelByteConversion=new ModelByteConversion();
            // Broadcasts that arrive before onResume has created the adapter are dropped; the next
            // onResume reloads from the database anyway.
            if(mDataList!=null&&mAdapter!=null){
                if(TextUtils.equals(intent.getAction(),"recent_update")){
                    if(intent.hasExtra("recent_insert_model")){
                        //Insert Station Model
                        if(mDataList.size()==0){
                            //Empty List
                            addNativeAdModel();
                            mAdapter.notifyItemInserted(0);
                        }
                        StationModel stationModel=modelByteConversion.getModelFromByteArray(intent.getByteArrayExtra("recent_insert_model"));
                        if(stationModel!=null){
                            if(!PreferenceHelper.isInstalledAsFreeVersion(getActivity())){
                                //Place First Item
                                mDataList.add(1,stationModel);
                                mAdapter.notifyItemInserted(1);
                            }else{
                                mDataList.add(0,stationModel);
                                mAdapter.notifyItemInserted(0);
                            }
                        }
                    }else if(intent.hasExtra("recent_update_model")){
                        //Update Station Model
                        StationModel stationModel=modelByteConversion.getModelFromByteArray(intent.getByteArrayExtra("recent_update_model"));
                        if(stationModel!=null){
                            for(int i=0;i<mDataList.size();i++){
                                if(mDataList.get(i) instanceof StationModel){
                                    // Stations match by id; the matching row is removed, the new
                                    // model is re-added at the top, and the whole list is redrawn
                                    // because the row moved.
                                    if(TextUtils.equals(((StationModel) mDataList.get(i)).getStationId(),stationModel.getStationId())){
                                        mDataList.remove(i);
                                        if(!PreferenceHelper.isInstalledAsFreeVersion(getActivity())){ //Add Item to the first position
                                            mDataList.add(1,stationModel);
                                            mAdapter.notifyDataSetChanged();
                                        }else{
                                            mDataList.add(0,stationModel);
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            }
                        }
                    }

                }

            }

        }
    }

}
