/*
 * Runs the full-screen player screen, which redraws itself from playback events that the
 * AppApplication singleton reports. On each resume it registers itself as that singleton's
 * callback and asks for metadata. Each onMediaStateChange call then rewrites the title, subtitle,
 * bitrate, station image and button states from a MetaDataModel and stores the reported station
 * for the favorite and share buttons. Button clicks go back to the singleton, or to DbDataSource
 * for favorites. A recents list, read once from the database in onCreate, lets the user start
 * another station through GetStreamTask. A "notify_full_player" broadcast only redraws that list.
 */
package com.media.miplayer.activities;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.AttrRes;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.media.miplayer.R;
import com.media.miplayer.adapters.RecentsAdapterFinal;
import com.media.miplayer.asynctasks.GetStreamTask;
import com.media.miplayer.database.DbDataSource;
import com.media.miplayer.interfaces.FPMetaDataUpdateCallback;
import com.media.miplayer.interfaces.GetStreamTaskCallback;
import com.media.miplayer.interfaces.OnRecyclerItemClickListener;
import com.media.miplayer.interfaces.ServiceMessageResponse;
import com.media.miplayer.models.MetaDataModel;
import com.media.miplayer.models.StationModel;
import com.media.miplayer.utils.AnalyticsHandler;
import com.media.miplayer.utils.AppApplication;
import com.media.miplayer.utils.Constants;
import com.media.miplayer.utils.FirebaseAnalyticsHandler;
import com.media.miplayer.utils.PlayerStates;
import com.media.miplayer.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for its own buttons, as the application's player callback, and as the
 * click listener for recents rows.
 */
public class FullPlayerActivityNew extends AppCompatActivity implements View.OnClickListener, ServiceMessageResponse, OnRecyclerItemClickListener {


    Toolbar toolbar;
    private ImageButton play, share;
    private TextView titleTV, subTitleTV, bitrateTV;
    private ImageButton favorite;
    private ProgressBar connectingBar;
    /**
     * Holds the station from the latest onMediaStateChange call. setModel copies the same
     * reference into stationModel, which is the field the favorite and share actions read.
     */
    StationModel model;
    private StationModel stationModel;
    /**
     * Is opened and closed around each use rather than kept open for the activity's lifetime.
     */
    private DbDataSource db;
    /**
     * Is public and notified after every play-button click when non-null. This class never assigns
     * it.
     */
    public FPMetaDataUpdateCallback fpMetaDataUpdateCallback;

    /**
     * Is typed as Object because the adapter takes generic rows. onItemClick only starts playback
     * for entries that are StationModel.
     */
    private List<Object> mDataList;
    private RecentsAdapterFinal mAdapter;
    RecyclerView recyclerView;
    private ImageView stationImage;

    private NotifyRecentReceiver notifyRecentReceiver;

    /**
     * Only redraws the existing rows. mDataList is not fetched again here, so the rows change only
     * if the adapter's data changes elsewhere.
     */
    private class NotifyRecentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A negative stored theme keeps the manifest theme. The theme must be applied before
        // super.onCreate and setContentView so the inflated views pick it up; applyStyle with
        // force true overrides attributes the base theme already set.
        if (PreferenceHelper.getTheme(this) >= 0) {
            setTheme(PreferenceHelper.getTheme(this));
            getTheme().applyStyle(PreferenceHelper.getTheme(this), true);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_player_new);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Runs after the theme is applied because setTaskTitle reads colorPrimary from the current
        // theme.
        setTaskTitle();
        play = findViewById(R.id.play);
        share = findViewById(R.id.share);
        favorite = findViewById(R.id.favorite);
        connectingBar = findViewById(R.id.connectingBar);
        titleTV = findViewById(R.id.mini_player_st_title_text);
        subTitleTV = findViewById(R.id.mini_player_st_subtitle_text);
        bitrateTV = findViewById(R.id.mini_player_st_extrainfo_text);

        recyclerView = findViewById(R.id.my_recycler_view);
        stationImage = findViewById(R.id.stationImage);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        db = new DbDataSource(this);
        // Play, favorite and share start disabled until a player state enables them. Until then a
        // click cannot act while stationModel is still null.
        favorite.setEnabled(false);
        playEnable(false);
        share.setEnabled(false);
        play.setOnClickListener(this);
        favorite.setOnClickListener(this);
        share.setOnClickListener(this);
        mDataList = new ArrayList<>();
        // Recents are read only once, here. Later changes reach the screen only as adapter
        // redraws.
        db.open();
        mDataList.addAll(db.getTopRecents());
        db.close();
        // A fresh activity always has a null adapter at this point, so the adapter is built over
        // the same mDataList instance that was just filled.
        if (mAdapter == null)
            mAdapter = new RecentsAdapterFinal(this.mDataList, this);


        // The adapter is attached only when at least one recent exists. An empty list leaves the
        // RecyclerView without an adapter, so the receiver's notify has nothing to redraw.
        if (mDataList != null && mDataList.size() > 0)
            recyclerView.setAdapter(mAdapter);
        // The receiver is registered in onCreate and unregistered in onDestroy, so it lives as
        // long as the activity instance.
        notifyRecentReceiver = new NotifyRecentReceiver();
        registerReceiver(notifyRecentReceiver, new IntentFilter("notify_full_player"));

    }

    /**
     * Sets the recents-screen label, icon and color for this task. TaskDescription exists only
     * from API 21, so older devices skip this.
     */
    void setTaskTitle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(getString(R.string.app_name), BitmapFactory.decodeResource(getResources(),
                    R.mipmap.app_icon_full), ContextCompat.getColor(this
                    , getThemedResId(this, R.attr.colorPrimary)));
            setTaskDescription(taskDesc);

        }
    }

    /**
     * Resolves a theme attribute to the resource id it points at, for example colorPrimary to a
     * color resource id. Returns 0 when the theme does not define the attribute as a reference.
     * The TypedArray must be recycled after reading.
     */
    public static int getThemedResId(Context c, @AttrRes int resid) {
        TypedArray a = c.getTheme().obtainStyledAttributes(new int[]{resid});
        int themedResId = a.getResourceId(0, 0);
        a.recycle();
        return themedResId;
    }

    /**
     * setCallback runs before getMetaData so this activity is already the registered callback when
     * the metadata request is made. That lets the screen fill in on resume without waiting for the
     * next player event.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppApplication.getInstance().setCallback(this);
        AppApplication.getInstance().getMetaData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The try absorbs the IllegalArgumentException that unregisterReceiver throws for a
        // receiver that is not registered.
        if (notifyRecentReceiver != null) {
            try {
                unregisterReceiver(notifyRecentReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play:
                // A selected play button means stopped or failed, since STOP_SUCCESSFUL and
                // PLAY_FAILED select it. A click then replays, and otherwise it stops.
                if (play.isSelected()) {
                    AppApplication.getInstance().rePlay();
                } else {
                    AppApplication.getInstance().stop();
                }
                // The callback runs after either replay or stop, so outside listeners refresh
                // whichever action was taken.
                if (fpMetaDataUpdateCallback != null)
                    fpMetaDataUpdateCallback.updateData();
                break;
            case R.id.favorite:
                addToFavorite();
                break;
            case R.id.share:
                // Sharing needs a non-empty station name; an unnamed stream does nothing here.
                if (stationModel != null && !TextUtils.isEmpty(stationModel.getStationName()))
                    AppApplication.getInstance().showShareIntent(stationModel.getStationName());
                break;
        }
    }


    /**
     * Plays a tapped recent. With network, it logs analytics, resolves the stream through
     * GetStreamTask (passing false where addToFavorite passes true), then hands the resulting
     * model to the application's play. Without network it shows a snackbar anchored to the focused
     * view. If no view has focus, nothing is shown.
     */
    @Override
    public void onItemClick(Object object, int position) {
        try {
            boolean isConnected = AppApplication.getInstance().isNetworkAvailable();
            if (isConnected) {
                try {
                    // The casts throw for a row that is not a StationModel. This inner catch keeps
                    // such a throw from skipping the instanceof check below.
                    AnalyticsHandler.getInstance().sendSuccessPlayRecentsEvent(((StationModel) mDataList.get(position)).getStationName(), ((StationModel) mDataList.get(position)).getStationId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mDataList.get(position) instanceof StationModel) {
                    new GetStreamTask((StationModel) mDataList.get(position), this, false, new GetStreamTaskCallback() {
                        @Override
                        public void onComplete(StationModel model) {
                            AppApplication.getInstance().play(model);
                        }
                    }).execute();
                }
            } else {
                try {
                    if (getCurrentFocus() != null)
                        Snackbar.make(getCurrentFocus(), getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG)
                                .show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps one player event onto the screen. A null station leaves the UI unchanged. Otherwise
     * stationModel is replaced first, so favorite and share act on the station just reported, and
     * the image is refreshed before the state switch. The outer catch means a malformed event is
     * only logged.
     */
    @Override
    public void onMediaStateChange(MetaDataModel metaData) {
        try {
            model = metaData.getStationModel();
            if (model == null) {
                return;
            }
            setModel(model);

            // An empty image link hides the image view entirely, so the layout collapses instead
            // of showing a stale picture.
            if (!TextUtils.isEmpty(model.getImageLink())) {
                stationImage.setVisibility(View.VISIBLE);
                Glide.with(this)
                        .load(model.getImageLink())
                        .into(stationImage);
            } else {
                stationImage.setVisibility(View.GONE);
            }
            switch (metaData.getState()) {
                // connecting
                case PlayerStates.PLAY_INITIATED:
                    // Clears bitrate and subtitle from any earlier song before showing the
                    // connecting text. Play is left unselected, so a click during connecting
                    // stops.
                    bitrateTV.setText("");
                    subTitleTV.setText("");
                    playEnable(true);
                    favEnable(true);
                    playSelected(false);
                    connectingVisibility(true);

                    subTitleTV.setVisibility(View.VISIBLE);
                    subTitleTV.setText(getString(R.string.notification_connecting));
                    // User-added streams fall back to showing the stream link when unnamed.
                    // Directory stations keep whatever title was on screen if their name is empty.
                    // This title rule repeats in every branch below except the kill branch.
                    if (model.getDirectoryType() == Constants.STREAM_TYPE_USER_ADDED) {
                        if (!TextUtils.isEmpty(model.getStationName())) {
                            titleTV.setText(model.getStationName());
                        } else {
                            titleTV.setText(model.getStreamLink());
                        }
                    } else {
                        if (!TextUtils.isEmpty(model.getStationName()))
                            titleTV.setText(model.getStationName());
                    }
                    currentStationFav();
                    // The global state is set before the adapter redraw so the redrawn rows see
                    // the new value.
                    AppApplication.getInstance().setGlobalState(1);
                    if (mAdapter != null)
                        mAdapter.notifyDataSetChanged();
                    break;
                // playing
                case PlayerStates.PLAY_SUCCESSFUL:
                    // Here the global state and the adapter are updated first, before any views
                    // change, unlike the connecting branch.
                    AppApplication.getInstance().setGlobalState(2);
                    if (mAdapter != null)
                        mAdapter.notifyDataSetChanged();
                    bitrateTV.setText("");
                    playEnable(true);
                    favEnable(true);
                    playSelected(false);
                    connectingVisibility(false);
                    currentStationFav();
                    subTitleTV.setVisibility(View.VISIBLE);

                    if (model.getDirectoryType() == Constants.STREAM_TYPE_USER_ADDED) {
                        if (!TextUtils.isEmpty(model.getStationName())) {
                            titleTV.setText(model.getStationName());
                        } else {
                            titleTV.setText(model.getStreamLink());
                        }
                    } else {
                        if (!TextUtils.isEmpty(model.getStationName()))
                            titleTV.setText(model.getStationName());
                    }
                    // The subtitle takes the song title first, then the genre (blank for
                    // user-added streams), otherwise empty. A non-empty bitrate gets " kbps"
                    // appended, so "128" shows as "128 kbps".
                    if (metaData.getSongModel() != null) {
                        if (!TextUtils.isEmpty(metaData.getSongModel().getSong())) {
                            subTitleTV.setText(metaData.getSongModel().getSong());
                        } else if (!TextUtils.isEmpty(model.getStationGenre())) {
                            if (model.getDirectoryType() != Constants.STREAM_TYPE_USER_ADDED)
                                subTitleTV.setText(model.getStationGenre());
                            else {
                                subTitleTV.setText("");
                            }
                        } else {
                            subTitleTV.setText("");
                        }


                        String bitrate;
                        if (!TextUtils.isEmpty(metaData.getSongModel().getBitrate()))
                            bitrate = metaData.getSongModel().getBitrate() + " kbps";
                        else
                            bitrate = "";
                        bitrateTV.setText(bitrate);
                    } else {
                        if (!TextUtils.isEmpty(model.getStationGenre())) {
                            if (model.getDirectoryType() != Constants.STREAM_TYPE_USER_ADDED)
                                subTitleTV.setText(model.getStationGenre());
                            else {
                                subTitleTV.setText("");
                            }
                        } else {
                            subTitleTV.setText("");
                            bitrateTV.setText("");
                        }
                    }
                    break;
                // close the app
                case PlayerStates.KILL_ENTIRE_APPLICATION:
                    try {
                        // finishAffinity finishes this activity and those below it in the task
                        // with the same affinity.
                        ActivityCompat.finishAffinity(this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // stopped
                case PlayerStates.STOP_SUCCESSFUL:
                    AppApplication.getInstance().setGlobalState(0);
                    if (mAdapter != null)
                        mAdapter.notifyDataSetChanged();

                    bitrateTV.setText("");
                    playEnable(true);
                    favEnable(true);
                    // Play is selected, so the next click replays. The "stopped" text is written
                    // after the title block, so it always replaces any song subtitle.
                    playSelected(true);
                    connectingVisibility(false);
                    subTitleTV.setVisibility(View.VISIBLE);

                    currentStationFav();
                    if (model.getDirectoryType() == Constants.STREAM_TYPE_USER_ADDED) {
                        if (!TextUtils.isEmpty(model.getStationName())) {
                            titleTV.setText(model.getStationName());
                        } else {
                            titleTV.setText(model.getStreamLink());
                        }
                    } else {
                        if (!TextUtils.isEmpty(model.getStationName()))
                            titleTV.setText(model.getStationName());
                    }
                    subTitleTV.setText(getString(R.string.stopped));
                    break;
                // connection failed
                case PlayerStates.PLAY_FAILED:
                    AppApplication.getInstance().setGlobalState(0);
                    if (mAdapter != null)
                        mAdapter.notifyDataSetChanged();
                    bitrateTV.setText("");
                    playEnable(true);
                    // Unlike the other states, favorite and share are disabled here through
                    // favEnable(false), while play stays enabled and selected so a tap retries.
                    favEnable(false);
                    playSelected(true);
                    connectingVisibility(false);
                    subTitleTV.setVisibility(View.VISIBLE);
                    subTitleTV.setText(getString(R.string.connection_failed));

                    if (model.getDirectoryType() == Constants.STREAM_TYPE_USER_ADDED) {
                        if (!TextUtils.isEmpty(model.getStationName())) {
                            titleTV.setText(model.getStationName());
                        } else {
                            titleTV.setText(model.getStreamLink());
                            // Marks an unnamed user-added stream as shown the first time it fails.
                            // Streams with a name never reach this point.
                            if (!model.isShown() && TextUtils.isEmpty(model.getStationName())) {
                                model.setShown(true);
                            }
                        }
                    } else {
                        if (!TextUtils.isEmpty(model.getStationName()))
                            titleTV.setText(model.getStationName());
                    }
                    // Error analytics are sent only for the two directory types checked here.
                    // User-added and other types send no failure event.
                    if (model.getDirectoryType() == Constants.STREAM_TYPE_SHOUTCAST_STATION_ADDED) {
                        AnalyticsHandler.getInstance().sendErrorPlayFromSCEvent(model.getStationName(), model.getStationId());
                    } else if (model.getDirectoryType() == Constants.STREAM_TYPE_UBER_STATION_ADDED) {
                        AnalyticsHandler.getInstance().sendErrorPlayFromUberEvent(model.getStationName(), model.getStationId());
                    }

                    break;
                // metadata update
                case PlayerStates.METADATA_UPDATE:
                    // Updates only the text and the favorite icon. Buttons, spinner, global state
                    // and adapter are left alone. Unlike the playing branch, the genre is shown
                    // even for user-added streams, and when song and genre are both empty, or
                    // there is no song model, the previous subtitle stays.
                    bitrateTV.setText("");
                    if (model.getDirectoryType() == Constants.STREAM_TYPE_USER_ADDED) {
                        if (!TextUtils.isEmpty(model.getStationName())) {
                            titleTV.setText(model.getStationName());
                        } else {
                            titleTV.setText(model.getStreamLink());
                        }
                    } else {
                        if (!TextUtils.isEmpty(model.getStationName()))
                            titleTV.setText(model.getStationName());
                    }
                    currentStationFav();
                    if (metaData.getSongModel() != null) {
                        if (!TextUtils.isEmpty(metaData.getSongModel().getSong())) {
                            subTitleTV.setText(metaData.getSongModel().getSong());
                        } else if (!TextUtils.isEmpty(model.getStationGenre())) {
                            subTitleTV.setText(model.getStationGenre());
                        }


                        String bitrate;
                        if (!TextUtils.isEmpty(metaData.getSongModel().getBitrate()))
                            bitrate = metaData.getSongModel().getBitrate() + " kbps";
                        else
                            bitrate = "";
                        bitrateTV.setText(bitrate);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The icon follows the isFavorite flag alone; streamLink is not consulted here.
     */
    @Override
    public void toggleFavIB(String streamLink, boolean isFavorite) {
        if (isFavorite) {
            favorite.setSelected(true);
            favorite.setImageDrawable(ContextCompat.getDrawable(this,
                    R.drawable.ic_heart_white_24dp));
        } else {
            favorite.setSelected(false);
            favorite.setImageDrawable(ContextCompat.getDrawable(this,
                    R.drawable.ic_heart_outline_white_24dp));
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.full_player_menu_activity, menu);

        return super.onCreateOptionsMenu(menu);

    }

    /**
     * Home finishes the screen and the equalizer item opens EqualizerActivity. Both still fall
     * through to super, which returns the default result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            try {
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (item.getItemId() == R.id.menu_equalizer) {
            Intent i = new Intent(this, EqualizerActivity.class);
            startActivity(i);
        }

        return super.onOptionsItemSelected(item);
    }


    public void playEnable(boolean enable) {
        play.setEnabled(enable);
    }

    public void playSelected(boolean selected) {
        play.setSelected(selected);
    }

    public void connectingVisibility(boolean show) {
        if (show)
            connectingBar.setVisibility(View.VISIBLE);
        else
            connectingBar.setVisibility(View.GONE);
    }

    /**
     * Share is tied to favorite, so both become usable or unusable together.
     */
    public void favEnable(boolean enable) {
        favorite.setEnabled(enable);
        share.setEnabled(enable);

    }

    public void setModel(StationModel stationModel) {
        this.stationModel = stationModel;
    }

    /**
     * Toggles the favorite state of stationModel. An unnamed station opens the name dialog, which
     * writes to the database itself. A station already in favorites is removed and shown with the
     * outline icon. Otherwise, with network, GetStreamTask runs with true, and its callback treats
     * a non-empty stream link on the returned model as success. This method does not call
     * addToFavorite on the database in that path.
     */
    public void addToFavorite() {
        if (stationModel != null) {
            db.open();
            if (TextUtils.isEmpty(stationModel.getStationName())) {
                showAddNameOfStationDialog();
            } else if (db.isStationInFavorite(stationModel)) {
                if (db.removeFavorite(stationModel)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.removedfromfavorite, stationModel.getStationName()), Toast.LENGTH_SHORT).show();
                    favorite.setSelected(false);
                    favorite.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_heart_outline_white_24dp));

                } else {
                    Toast.makeText(getApplicationContext(), R.string.errorremovefromfavorite, Toast.LENGTH_SHORT).show();
                }
            } else if (!db.isStationInFavorite(stationModel)) {
                try {
                    boolean isConnected = AppApplication.getInstance().isNetworkAvailable();
                    if (isConnected) {
                        new GetStreamTask(stationModel, this, true, new GetStreamTaskCallback() {
                            @Override
                            public void onComplete(StationModel model) {
                                // An empty stream link counts as failure: the error toast shows
                                // and the icon goes back to the outline.
                                if (!TextUtils.isEmpty(model.getStreamLink())) {
                                    Toast.makeText(AppApplication.getInstance().getApplicationContext(), AppApplication.getInstance().getString(R.string.addedtofavorite, model.getStationName()), Toast.LENGTH_SHORT).show();
                                    favorite.setSelected(true);
                                    favorite.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_heart_white_24dp));

                                    if (model.getDirectoryType() != Constants.STREAM_TYPE_USER_ADDED) {
                                        AnalyticsHandler.getInstance().sendAddToFavFromDirEvent(model.getStationName(), model.getStationId());
                                    } else {
                                        AnalyticsHandler.getInstance().sendAddToFavFromUserEvent(model.getStationName(), model.getStreamLink());
                                    }
                                    // Firebase labels are prefixed by directory type: a shoutcast
                                    // station named "Jazz" logs "S_Jazz". The type checks read
                                    // stationModel, while the first two prefixes use the returned
                                    // model's name. Types not listed send no Firebase event.
                                    if (stationModel.getDirectoryType() == Constants.STREAM_TYPE_SHOUTCAST_STATION_ADDED) {
                                        FirebaseAnalyticsHandler.getInstance().sendAddToFavFromDirEvent("S_" + model.getStationName());
                                    } else if (stationModel.getDirectoryType() == Constants.STREAM_TYPE_UBER_STATION_ADDED) {
                                        FirebaseAnalyticsHandler.getInstance().sendAddToFavFromDirEvent("U_" + model.getStationName());
                                    } else if (stationModel.getDirectoryType() == Constants.STREAM_TYPE_USER_ADDED) {
                                        if (stationModel.getStationName() != null)
                                            FirebaseAnalyticsHandler.getInstance().sendAddToFavFromDirEvent("User_" + stationModel.getStationName());
                                        else
                                            FirebaseAnalyticsHandler.getInstance().sendAddToFavFromDirEvent("User_" + stationModel.getStreamLink());
                                    } else if (stationModel.getDirectoryType() == Constants.STREAM_TYPE_SPECIAL_ADDED) {
                                        FirebaseAnalyticsHandler.getInstance().sendAddToFavFromDirEvent("Special_" + stationModel.getStationName());
                                    }
                                } else {
                                    Toast.makeText(AppApplication.getInstance(), R.string.erroronaddtofavorite, Toast.LENGTH_SHORT).show();
                                    favorite.setSelected(false);
                                    favorite.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_heart_outline_white_24dp));
                                }
                            }
                        }).execute();
                    } else {
                        try {
                            if (getCurrentFocus() != null)
                                Snackbar.make(getCurrentFocus(), AppApplication.getInstance().getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG)
                                        .show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Runs as soon as the task is started, not when it completes. The completion callback
            // does not touch db.
            db.close();
        }
    }

    /**
     * Asks for a name for an unnamed stream, writes it into stationModel and saves the station as
     * a favorite directly through DbDataSource. The keyboard is requested before the dialog is
     * built, and both buttons hide it again.
     */
    public void showAddNameOfStationDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.custom_search_layout, null, false);
        if (dialogView != null) {
            final EditText edt = dialogView.findViewById(R.id.custom_search_edittext);
            AppApplication.getInstance().showKeyboard();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogView);
            builder.setTitle(R.string.currentstreamname);
            builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Input is trimmed, so whitespace alone counts as empty and only sets an error
                    // on the field.
                    if (edt.getText().toString().trim().length() == 0) {
                        edt.setError(getString(R.string.error_stream_name));
                    } else {
                        // The name is stored on the in-memory station before the database add, so
                        // the station keeps the name even when the add fails.
                        stationModel.setStationName(edt.getText().toString().trim());
                        db.open();
                        if (db.addToFavorite(stationModel)) {
                            // setFavorite also re-enables the button. The lines below then set the
                            // selected state again and swap the icon to match.
                            setFavorite(true);
                            Toast.makeText(getApplicationContext(), getString(R.string.addedtofavorite, stationModel.getStationName()), Toast.LENGTH_SHORT).show();
                            favorite.setSelected(true);
                            favorite.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_heart_white_24dp));
                            AnalyticsHandler.getInstance().sendAddToFavFromUserEvent(stationModel.getStationName(), stationModel.getStreamLink());
                        } else {
                            setFavorite(false);
                            Toast.makeText(getApplicationContext(), R.string.erroronaddtofavorite, Toast.LENGTH_SHORT).show();
                            favorite.setSelected(false);
                            favorite.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_heart_outline_white_24dp));
                        }
                        db.close();
                        AppApplication.getInstance().hideSoftKeyboard(edt);
                        dialog.dismiss();
                    }

                }
            });
            builder.setNegativeButton(R.string.d_add_new_stream_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    AppApplication.getInstance().hideSoftKeyboard(edt);
                    dialog.cancel();
                }
            });

            final AlertDialog dialog = builder.create();
            // Key events arrive for both key down and key up. The isShowing check makes only the
            // first event dismiss the dialog and consume the key.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                     KeyEvent event) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        try {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                                return true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return false;
                }
            });

            // Outside touches are ignored, so the dialog closes only through its buttons or Back.
            dialog.setCanceledOnTouchOutside(false);

            dialog.show();
        }


    }

    /**
     * Besides setting the selection, always re-enables the favorite button, which PLAY_FAILED may
     * have disabled.
     */
    public void setFavorite(boolean success) {
        favorite.setEnabled(true);
        favorite.setSelected(success);
    }

    /**
     * Syncs the heart icon and selected state with whether the application reports the current
     * station as a favorite.
     */
    public void currentStationFav() {
        // Called from the connecting, playing, stopped and metadata branches. The failed branch
        // leaves the icon as it was.
        if (AppApplication.getInstance().isCurrentStationInFav()) {
            favorite.setSelected(true);
            favorite.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_heart_white_24dp));
        } else {
            favorite.setSelected(false);
            favorite.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_heart_outline_white_24dp));
        }

    }
}
