/*
 * Drives a compact player bar that redraws its title, subtitle, bitrate, artwork, spinner and its
 * stop and favorite buttons each time the application pushes a MetaDataModel through the
 * ServiceMessageResponse callback. Playback itself is left to the application singleton: this
 * fragment calls its play, stop, rePlay, getMetaData and isCurrentStationInFav methods. The
 * favorite button toggles the current station in the local database, and each change is broadcast
 * under the "favorite_update" action with the model serialized to bytes. Two dialogs handle
 * user-added streams: one asks for a name before an unnamed stream can be saved, and one offers to
 * retry with a corrected URL after such a stream fails. Views start disabled and become usable
 * only once a state arrives after onResume has registered the fragment as the callback.
 */
package com.media.miplayer.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.media.miplayer.R;
import com.media.miplayer.activities.FullPlayerActivityNew;
import com.media.miplayer.asynctasks.GetStreamTask;
import com.media.miplayer.database.DbDataSource;
import com.media.miplayer.interfaces.GetStreamTaskCallback;
import com.media.miplayer.interfaces.ServiceMessageResponse;
import com.media.miplayer.models.MetaDataModel;
import com.media.miplayer.models.ModelParser;
import com.media.miplayer.models.StationModel;
import com.media.miplayer.utils.AnalyticsHandler;
import com.media.miplayer.utils.AppApplication;
import com.media.miplayer.utils.Constants;
import com.media.miplayer.utils.FirebaseAnalyticsHandler;
import com.media.miplayer.utils.ModelByteConversion;
import com.media.miplayer.utils.PlayerStates;

/**
 * Serves as the single click listener for the root view and both buttons, which are told apart by
 * view id, and as the receiver of player states and favorite toggles sent by the application.
 */
public class MiniPlayerFragment extends Fragment implements View.OnClickListener, ServiceMessageResponse {


    public static final String MESSAGE_DATA_KEY = "messageDataKey";
    private RelativeLayout relativeLayout;
    private ProgressBar progressBar;
    private ImageButton favoriteIB, stopIB;
    private TextView titleTV, subTitleTV, bitrateTV;
    private ImageView clipArtIV;
    /**
     * Station from the most recent state. Each onMediaStateChange replaces it, and it stays null
     * until a state carries a station, so addToFavorite does nothing before then. The name dialog
     * writes the typed name into this same object.
     */
    private StationModel model;
    /**
     * Root of the bar. Its enabled flag decides whether a tap opens the full player: only
     * PLAY_SUCCESSFUL and METADATA_UPDATE enable it, and disabled views don't deliver clicks.
     */
    private View view;
    /**
     * Created in onActivityCreated and opened and closed around each favorite lookup or write, not
     * held open.
     */
    private DbDataSource db;
    /**
     * Serializes a StationModel to a byte array for the broadcast extras. It is created once in
     * onCreate, so it survives instance retention.
     */
    private ModelByteConversion modelByteConversion;
    /**
     * Taken from the activity in onCreateView and used only by showAddNewStreamURL to inflate its
     * dialog layout.
     */
    private LayoutInflater inflater;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained across configuration changes, so model and modelByteConversion
        // outlive a rotation while onCreateView rebuilds every view reference.
        setRetainInstance(true);
        modelByteConversion = new ModelByteConversion();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.custom_mini_player, container, false);
        favoriteIB = (ImageButton) view.findViewById(R.id.mini_player_add_to_favorite);
        stopIB = (ImageButton) view.findViewById(R.id.mini_player_stop);
        titleTV = (TextView) view.findViewById(R.id.mini_player_st_title_text);
        subTitleTV = (TextView) view.findViewById(R.id.mini_player_st_subtitle_text);
        clipArtIV = (ImageView) view.findViewById(R.id.mini_player_st_image);
        bitrateTV = (TextView) view.findViewById(R.id.mini_player_st_extrainfo_text);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        relativeLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout);
        // Both buttons and the root start disabled. Only the state cases in onMediaStateChange
        // turn them on, so the bar ignores taps until the first state arrives.
        favoriteIB.setEnabled(false);
        stopIB.setEnabled(false);
        this.inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view.setOnClickListener(this);
        view.setEnabled(false);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        favoriteIB.setOnClickListener(this);
        stopIB.setOnClickListener(this);
        // db exists only from this point on. addToFavorite and the name dialog's Save handler both
        // depend on it.
        db = new DbDataSource(getActivity());
    }


    @Override
    public void onClick(View v) {


        // All three click sources share this switch. Any view id other than the two buttons can
        // only come from the root view, because that is the only other view given this listener.
        switch (v.getId()) {
            case R.id.mini_player_add_to_favorite:
                addToFavorite();
                break;
            case R.id.mini_player_stop:
                // PLAY_FAILED and STOP_SUCCESSFUL set the stop button's selected flag, and
                // PLAY_INITIATED and PLAY_SUCCESSFUL clear it. The same tap therefore restarts a
                // stopped or failed stream and stops a loading or playing one.
                if (stopIB.isSelected()) {
                    AppApplication.getInstance().rePlay();

                } else {
                    AppApplication.getInstance().stop();
                }
                break;

            default: {
                // Opens the full player screen. This is reachable only while the root is enabled,
                // that is after PLAY_SUCCESSFUL or METADATA_UPDATE.
                Intent intent = new Intent(getActivity(), FullPlayerActivityNew.class);
                startActivity(intent);
                break;
            }

        }
    }

    /**
     * Toggles the current station's favorite state. A favorite is removed at once. A non-favorite
     * with a name goes through GetStreamTask, which needs the network, and a station without a
     * name goes to the naming dialog first. Does nothing while model is null.
     */
    public void addToFavorite() {
        if (model != null) {

            // The connection opened here is closed at the end of the method. Inner exceptions are
            // caught, so that close still runs. The name dialog opens its own connection later,
            // because this one is already closed by the time Save is tapped.
            db.open();
            // A station with an empty name is not stored directly: the user is asked for a name,
            // and the dialog's Save handler performs the insert.
            if (TextUtils.isEmpty(model.getStationName())) {
                showAddNameOfStationDialog();
            } else {
                // On a successful removal the heart is cleared and the removal is broadcast. On
                // failure only an error toast appears, and the heart keeps its selected state.
                if (db.isStationInFavorite(model)) {
                    //Remove Favorite
                    if (db.removeFavorite(model)) {
                        Toast.makeText(AppApplication.getInstance(), AppApplication.getInstance().getString(R.string.removedfromfavorite, model.getStationName()), Toast.LENGTH_SHORT).show();
                        favoriteIB.setSelected(false);
                        favoriteIB.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.heart1));
                        Intent intent = new Intent("favorite_update");
                        // Receivers of "favorite_update" tell a removal from an insert by the
                        // extra key; the value is the model as bytes.
                        intent.putExtra("favorite_remove_model", modelByteConversion.getModelAsByteArray(model));
                        getActivity().sendBroadcast(intent);
                    } else
                        Toast.makeText(AppApplication.getInstance().getApplicationContext(), R.string.errorremovefromfavorite, Toast.LENGTH_SHORT).show();

                } else if (!db.isStationInFavorite(model)) {
                    // Reached only when the station is not a favorite; the database is queried a
                    // second time to get here. Without a network connection no task starts, and a
                    // Snackbar is shown instead.
                    try {
                        if (AppApplication.getInstance().isNetworkAvailable()) {
                            // Inside this callback the parameter shadows the field. Plain model is
                            // the task's result; the field can change or be cleared while the task
                            // runs.
                            new GetStreamTask(model, getActivity(), true, new GetStreamTaskCallback() {
                                @Override
                                public void onComplete(final StationModel model) {
                                    // A result with a non-empty stream link counts as success.
                                    // This callback writes nothing to the database itself: it only
                                    // sets the heart, broadcasts the insert and logs analytics. An
                                    // empty link resets the heart and shows an error toast.
                                    if (!TextUtils.isEmpty(model.getStreamLink())) {
                                        Toast.makeText(AppApplication.getInstance().getApplicationContext(), AppApplication.getInstance().getString(R.string.addedtofavorite, model.getStationName()), Toast.LENGTH_SHORT).show();
                                        favoriteIB.setSelected(true);
                                        // Drawables and the broadcast go through the application
                                        // context rather than getActivity, which returns null once
                                        // the fragment has detached while the task was running.
                                        favoriteIB.setImageDrawable(ContextCompat.getDrawable(AppApplication.getInstance(), R.drawable.heart_filled));

                                        // The application sends it, as the screen may be gone by now.
                                        Intent intent = new Intent("favorite_update");
                                        intent.putExtra("favorite_insert_model", modelByteConversion.getModelAsByteArray(model));
                                        AppApplication.getInstance().sendBroadcast(intent);

                                        // Directory stations are logged with their name and id,
                                        // and user-added ones with their name and stream link.
                                        if (model.getDirectoryType() != Constants.STREAM_TYPE_USER_ADDED) {
                                            AnalyticsHandler.getInstance().sendAddToFavFromDirEvent(model.getStationName(), model.getStationId());
                                        } else {
                                            AnalyticsHandler.getInstance().sendAddToFavFromUserEvent(model.getStationName(), model.getStreamLink());
                                        }

                                        //firebase event
                                        if (model.getDirectoryType() == Constants.STREAM_TYPE_SHOUTCAST_STATION_ADDED) {
                                            // Firebase events carry a prefix for each directory
                                            // type; for example, a Shoutcast station named Jazz FM
                                            // is sent as S_Jazz FM. Types other than these four
                                            // send no Firebase event.
                                            FirebaseAnalyticsHandler.getInstance().sendAddToFavFromDirEvent("S_" + model.getStationName());
                                        } else if (model.getDirectoryType() == Constants.STREAM_TYPE_UBER_STATION_ADDED) {
                                            FirebaseAnalyticsHandler.getInstance().sendAddToFavFromDirEvent("U_" + model.getStationName());
                                        } else if (model.getDirectoryType() == Constants.STREAM_TYPE_USER_ADDED) {
                                            // Only the user-added branch handles a null name,
                                            // falling back to the link, so an unnamed user stream
                                            // is logged as User_ followed by its URL.
                                            if (model.getStationName() != null)
                                                FirebaseAnalyticsHandler.getInstance().sendAddToFavFromDirEvent("User_" + model.getStationName());
                                            else
                                                FirebaseAnalyticsHandler.getInstance().sendAddToFavFromDirEvent("User_" + model.getStreamLink());
                                        } else if (model.getDirectoryType() == Constants.STREAM_TYPE_SPECIAL_ADDED) {
                                            FirebaseAnalyticsHandler.getInstance().sendAddToFavFromDirEvent("Special_" + model.getStationName());
                                        }
                                    } else {
                                        // On failure the heart is both deselected and redrawn
                                        // empty, so it matches a station that was never added.
                                        Toast.makeText(AppApplication.getInstance(), R.string.erroronaddtofavorite, Toast.LENGTH_SHORT).show();
                                        favoriteIB.setSelected(false);
                                        favoriteIB.setImageDrawable(ContextCompat.getDrawable(AppApplication.getInstance(), R.drawable.heart1));
                                    }

                                }
                            }).execute();

                        } else {
                            try {
                                // getView returns null after the view has been destroyed. The
                                // Snackbar needs a view to anchor to, so the message is silently
                                // skipped in that case.
                                if (getView() != null) {
                                    Snackbar.make(getView(), AppApplication.getInstance().getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            db.close();
        }
    }

    /**
     * Asks for a station name in a dialog built from the search layout. On Save it stores the name
     * in model and inserts the station as a favorite directly, with no network step. It assumes
     * model and db are already set, which addToFavorite guarantees before calling it.
     */
    public void showAddNameOfStationDialog() {

        View view = getActivity().getLayoutInflater().inflate(R.layout.custom_search_layout, null, false);
        if (view != null) {
            final EditText edt = (EditText) view.findViewById(R.id.custom_search_edittext);
            AppApplication.getInstance().showKeyboard();
            AlertDialog.Builder alertDialogB = new AlertDialog.Builder(getActivity());
            alertDialogB.setView(view);
            alertDialogB.setTitle(R.string.currentstreamname);
            alertDialogB.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int id) {
                    // The input is trimmed, so a name made only of spaces counts as empty and gets
                    // the error text instead of being saved.
                    if (edt.getText().toString().trim().length() == 0)
                        edt.setError(getString(R.string.error_stream_name));
                    else {
                        // The name is written into the shared model before the insert, so both the
                        // stored favorite and the later titles carry it.
                        model.setStationName(edt.getText().toString().trim());
                        db.open();
                        if (db.addToFavorite(model)) {
                            // setFavorite enables and selects the button but leaves its image
                            // unchanged, so the heart drawable is set right after it in each
                            // branch.
                            setFavorite(true);
                            Toast.makeText(getActivity(), getString(R.string.addedtofavorite, model.getStationName()), Toast.LENGTH_SHORT).show();
                            favoriteIB.setSelected(true);
                            favoriteIB.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.heart_filled));
                            // Only the user-added analytics event is sent here; this path sends no
                            // Firebase event and no broadcast.
                            AnalyticsHandler.getInstance().sendAddToFavFromUserEvent(model.getStationName(), model.getStreamLink());
                        } else {
                            setFavorite(false);
                            Toast.makeText(getActivity(), R.string.erroronaddtofavorite, Toast.LENGTH_SHORT).show();
                            favoriteIB.setSelected(false);
                            favoriteIB.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.heart1));
                        }
                        db.close();
                        AppApplication.getInstance().hideSoftKeyboard(edt);
                        dialog.dismiss();
                    }
                }
            });
            alertDialogB.setNegativeButton(R.string.d_add_new_stream_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    AppApplication.getInstance().hideSoftKeyboard(edt);
                    dialog.cancel();
                }
            });
            final AlertDialog alertDialog = alertDialogB.create();
            alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back closes the dialog directly and consumes the key. Any other key, or Back
                    // when the dialog is no longer showing, returns false and is left to the
                    // dialog's default handling.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        try {
                            if (alertDialog.isShowing()) {

                                alertDialog.dismiss();
                                return true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return false;
                }
            });
            // Taps outside the dialog are ignored, so only the two buttons or Back can close it.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        }
    }

    /**
     * Changes only the enabled and selected flags; the caller has to set the matching heart
     * drawable.
     */
    public void setFavorite(boolean favorite) {
        favoriteIB.setEnabled(true);
        favoriteIB.setSelected(favorite);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment registers itself as the application's callback before asking for metadata.
        // From then on, onMediaStateChange is the only path that updates the views.
        AppApplication.getInstance().setCallback(this);
        AppApplication.getInstance().getMetaData();


    }

    /**
     * Call when event occurred in service/player state
     *
     * @param metaData metadata result
     */
    @Override
    public void onMediaStateChange(MetaDataModel metaData) {
        try {
            // States can arrive while the fragment is detached. getString, getActivity and
            // Glide.with(this) all need it attached, so such states are ignored.
            if (isAdded()) {
                // The field is overwritten before the null check. A state without a station
                // therefore clears model, which stops addToFavorite, but it leaves every view as
                // it was.
                model = metaData.getStationModel();
                if (model == null) {
                    return;
                }
                //Set Station Image
                Drawable radioIcon = ContextCompat.getDrawable(AppApplication.getInstance(), R.mipmap.app_icon_full);
                {
                    // Glide.with(this) ties the request to this fragment's lifecycle, so a load
                    // still pending when the fragment stops is not delivered into a stale view.
                    if (!TextUtils.isEmpty(model.getImageLink()))
                        Glide.with(this)
                                .load(model.getImageLink())
                                .apply(new RequestOptions().error(radioIcon).placeholder(radioIcon))
                                .into(clipArtIV);
                    else
                        clipArtIV.setImageResource(R.mipmap.app_icon_full);

                }
                //Set player state
                switch (metaData.getState()) {
                    // PLAY_INITIATED clears bitrate and subtitle, hides the subtitle, and shows the
                    // progress bar. Stop and favorite become usable, but the bar stays
                    // unclickable.
                    case PlayerStates.PLAY_INITIATED:
                        bitrateTV.setText("");
                        subTitleTV.setText("");
                        stopIB.setEnabled(true);
                        favoriteIB.setEnabled(true);
                        stopIB.setSelected(false);
                        progressBar.setVisibility(View.VISIBLE);
                        subTitleTV.setVisibility(View.GONE);
                        view.setEnabled(false);
                        // The title rule repeated in every case: an unnamed user-added stream
                        // shows its URL, while a directory station with an empty name keeps
                        // whatever title was shown before.
                        if (model.getDirectoryType() == Constants.STREAM_TYPE_USER_ADDED) {
                            if (!TextUtils.isEmpty(model.getStationName()))
                                titleTV.setText(model.getStationName());
                            else
                                titleTV.setText(model.getStreamLink());
                        } else {
                            if (!TextUtils.isEmpty(model.getStationName()))
                                titleTV.setText(model.getStationName());
                        }
                        // The heart state comes from the application's current-station flag, not
                        // from a database lookup by this fragment.
                        currentStationFav();
                        break;
                    // PLAY_SUCCESSFUL calls showRateUs on every arrival. The subtitle prefers the
                    // song title, then the genre for types other than 1, and is otherwise empty.
                    case PlayerStates.PLAY_SUCCESSFUL:
                        bitrateTV.setText("");
                        stopIB.setEnabled(true);
                        favoriteIB.setEnabled(true);
                        currentStationFav();
                        stopIB.setSelected(false);
                        progressBar.setVisibility(View.GONE);
                        subTitleTV.setVisibility(View.VISIBLE);
                        AppApplication.getInstance().showRateUs(getActivity());
                        if (model.getDirectoryType() == Constants.STREAM_TYPE_USER_ADDED) {
                            if (!TextUtils.isEmpty(model.getStationName()))
                                titleTV.setText(model.getStationName());
                            else
                                titleTV.setText(model.getStreamLink());
                        } else {
                            if (!TextUtils.isEmpty(model.getStationName()))
                                titleTV.setText(model.getStationName());
                        }
                        if (metaData.getSongModel() != null) {


                            if (!TextUtils.isEmpty(metaData.getSongModel().getSong())) {
                                subTitleTV.setText(metaData.getSongModel().getSong());
                            } else if (!TextUtils.isEmpty(model.getStationGenre())) {
                                if (model.getDirectoryType() != Constants.STREAM_TYPE_USER_ADDED)
                                    subTitleTV.setText(model.getStationGenre());
                                else
                                    subTitleTV.setText("");
                            } else subTitleTV.setText("");
                            // The bitrate is shown only when the song model carries one; for
                            // example, 128 becomes "128 kbps". With no song model the bitrate
                            // stays cleared by the first line of this case.
                            if (!TextUtils.isEmpty(metaData.getSongModel().getBitrate())) {
                                bitrateTV.setText(metaData.getSongModel().getBitrate() + " kbps");
                            } else
                                bitrateTV.setText("");
                        } else if (!TextUtils.isEmpty(model.getStationGenre())) {
                            if (model.getDirectoryType() != Constants.STREAM_TYPE_USER_ADDED)
                                subTitleTV.setText(model.getStationGenre());
                            else
                                subTitleTV.setText("");
                        } else {
                            subTitleTV.setText("");
                            bitrateTV.setText("");
                        }
                        // Only now does a tap on the bar open the full player.
                        view.setEnabled(true);
                        break;
                    // PLAY_FAILED selects the stop button, so the next tap replays. The favorite
                    // button is disabled, and the subtitle shows the connection-failed text.
                    case PlayerStates.PLAY_FAILED:
                        bitrateTV.setText("");
                        stopIB.setEnabled(true);
                        favoriteIB.setEnabled(false);
                        stopIB.setSelected(true);
                        progressBar.setVisibility(View.GONE);
                        subTitleTV.setVisibility(View.VISIBLE);
                        subTitleTV.setText(getString(R.string.connection_failed));
                        if (model.getDirectoryType() == Constants.STREAM_TYPE_USER_ADDED) {
                            if (!TextUtils.isEmpty(model.getStationName()))
                                titleTV.setText(model.getStationName());
                            else {
                                titleTV.setText(model.getStreamLink());
                                // For an unnamed user-added stream, the retry dialog opens once
                                // for each model object: the shown flag is set on that object, so
                                // a later PLAY_FAILED carrying the same object does not open it
                                // again.
                                if (!model.isShown() && TextUtils.isEmpty(model.getStationName())) {
                                    showAddNewStreamURL(true, model);
                                    model.setShown(true);
                                }
                            }
                        } else {
                            if (!TextUtils.isEmpty(model.getStationName()))
                                titleTV.setText(model.getStationName());
                        }
                        // Error events are sent only for Shoutcast and Uber directory stations; a
                        // user-added or special stream failing is not logged here.
                        if (model.getDirectoryType() == Constants.STREAM_TYPE_SHOUTCAST_STATION_ADDED) {
                            AnalyticsHandler.getInstance().sendErrorPlayFromSCEvent(model.getStationName(), model.getStationId());
                        } else if (model.getDirectoryType() == Constants.STREAM_TYPE_UBER_STATION_ADDED) {
                            AnalyticsHandler.getInstance().sendErrorPlayFromUberEvent(model.getStationName(), model.getStationId());
                        }
                        view.setEnabled(false);
                        break;

                    // STOP_SUCCESSFUL selects the stop button like PLAY_FAILED, but it keeps
                    // favorite enabled and shows the stopped text.
                    case PlayerStates.STOP_SUCCESSFUL:
                        bitrateTV.setText("");
                        stopIB.setEnabled(true);
                        stopIB.setSelected(true);
                        favoriteIB.setEnabled(true);
                        progressBar.setVisibility(View.GONE);
                        subTitleTV.setVisibility(View.VISIBLE);
                        currentStationFav();
                        if (model.getDirectoryType() == Constants.STREAM_TYPE_USER_ADDED) {
                            if (!TextUtils.isEmpty(model.getStationName()))
                                titleTV.setText(model.getStationName());
                            else
                                titleTV.setText(model.getStreamLink());
                        } else {
                            if (!TextUtils.isEmpty(model.getStationName()))
                                titleTV.setText(model.getStationName());
                        }
                        subTitleTV.setText(getString(R.string.stopped));
                        view.setEnabled(false);
                        break;
                    // METADATA_UPDATE changes only texts and the heart. Button enablement and the
                    // progress bar keep what the previous state set. Unlike PLAY_SUCCESSFUL, the
                    // genre is shown for every directory type here, and the subtitle keeps its old
                    // text when song and genre are both empty.
                    case PlayerStates.METADATA_UPDATE:
                        bitrateTV.setText("");
                        if (model.getDirectoryType() == Constants.STREAM_TYPE_USER_ADDED) {
                            if (!TextUtils.isEmpty(model.getStationName()))
                                titleTV.setText(model.getStationName());
                            else
                                titleTV.setText(model.getStreamLink());
                        } else {
                            if (!TextUtils.isEmpty(model.getStationName()))
                                titleTV.setText(model.getStationName());
                        }
                        currentStationFav();
                        if (metaData.getSongModel() != null) {

                            if (!TextUtils.isEmpty(metaData.getSongModel().getSong()))
                                subTitleTV.setText(metaData.getSongModel().getSong());
                            else if (!TextUtils.isEmpty(model.getStationGenre())) {
                                subTitleTV.setText(model.getStationGenre());
                            }
                            if (!TextUtils.isEmpty(metaData.getSongModel().getBitrate())) {
                                bitrateTV.setText(metaData.getSongModel().getBitrate() + " kbps");
                            } else
                                bitrateTV.setText("");
                        }
                        view.setEnabled(true);
                        break;
                    // finishAffinity finishes the host activity and every activity below it in the
                    // task that shares its affinity. A failure is printed and ignored, and the
                    // root is disabled either way.
                    case PlayerStates.KILL_ENTIRE_APPLICATION:
                        try {
                            ActivityCompat.finishAffinity(getActivity());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        view.setEnabled(false);
                        break;
                }
            }
        } catch (Exception e) {
            // Every exception in the update is printed and dropped. A failure part-way through a
            // case therefore leaves that case's remaining views as they were.
            e.printStackTrace();
        }
    }

    /**
     * Called by the application with a favorite flag. It sets both the selected state and the
     * matching heart drawable, as currentStationFav does from the application's own flag.
     */
    @Override
    public void toggleFavIB(String stationId, boolean favorite) {
        if (favorite) {
            favoriteIB.setSelected(true);
            favoriteIB.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.heart_filled));

        } else {
            favoriteIB.setSelected(false);
            favoriteIB.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.heart1));

        }
    }

    /**
     * Keeps the button's selected state and its drawable in step, using the application's
     * current-station flag. Every state case that redraws the heart calls it.
     */
    public void currentStationFav() {
        if (AppApplication.getInstance().isCurrentStationInFav()) {
            favoriteIB.setSelected(true);
            favoriteIB.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.heart_filled));
        } else {
            favoriteIB.setSelected(false);
            favoriteIB.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.heart1));
        }
    }

    /**
     * Asks for a stream URL and plays it. With retry set, the field is pre-filled with the failed
     * stream link, the cursor is placed at its end, and an error is shown. The model parameter
     * shadows the field, and with retry set its stream link must not be null, because its length
     * is read.
     */
    public void showAddNewStreamURL(final boolean retry, final StationModel model) {
        View view = inflater.inflate(R.layout.custom_search_layout, null, false);
        if (view != null) {
            final AlertDialog alertDialog;
            final EditText edt = (EditText) view.findViewById(R.id.custom_search_edittext);
            int buttonText;

            if (retry) {
                buttonText = R.string.d_add_new_stream_retry;
                edt.setText(model.getStreamLink());
                edt.setSelection(model.getStreamLink().length());
                edt.setError(getString(R.string.d_add_new_stream_error));
            } else
                buttonText = R.string.d_add_new_stream_play;
            AppApplication.getInstance().showKeyboard();
            AlertDialog.Builder alertDialogB = new AlertDialog.Builder(getActivity());
            alertDialogB.setView(view);
            alertDialogB.setTitle(R.string.d_add_new_stream_hint);
            alertDialogB.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int id) {
                    String userUrl = edt.getText().toString().trim();
                    if (!TextUtils.isEmpty(userUrl)) {
                        if (userUrl.startsWith("https://")
                                || userUrl.startsWith("http://")
                                || userUrl.startsWith("rtmp://")
                                || userUrl.startsWith("rtsp://")
                                || userUrl.startsWith("mms://")) {
                            if ((userUrl.contains(".pls")
                                    || userUrl.contains(".m3u")) && !userUrl.contains(".m3u8")) {
                                try {
                                    if (AppApplication.getInstance().isNetworkAvailable()) {
                                        if (getActivity() != null) {
                                            new GetStreamTask(ModelParser.parse(userUrl), getActivity(), false, new GetStreamTaskCallback() {
                                                @Override
                                                public void onComplete(StationModel model) {
                                                    // The model from the task is handed straight to the
                                                    // application to play, and the fragment does not
                                                    // inspect it.
                                                    AppApplication.getInstance().play(model);
                                                }
                                            }).execute();
                                        }
                                    } else {
                                        try {
                                            Toast.makeText(AppApplication.getInstance(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else
                                AppApplication.getInstance().play(ModelParser.parse(userUrl));
                            AppApplication.getInstance().hideSoftKeyboard(edt);
                        } else {
                            // A rejected scheme shows this toast. The dialog still closes below,
                            // so the user has to reopen it to try again.
                            Toast.makeText(getActivity(), getString(R.string.d_add_new_stream_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Runs on every tap of the positive button, including empty input and rejected
                    // URLs, so the dialog always closes and the keyboard is always hidden.
                    AppApplication.getInstance().hideSoftKeyboard(edt);
                    dialog.cancel();
                }
            });

            alertDialogB.setNegativeButton(R.string.d_add_new_stream_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    AppApplication.getInstance().hideSoftKeyboard(edt);
                    dialog.cancel();
                }
            });
            // The dialog is created before the key listener is attached, because that listener
            // refers to this final reference in order to check isShowing and dismiss it.
            alertDialog = alertDialogB.create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    // Back closes the dialog and consumes the key; every other key returns false
                    // and goes on to the dialog's default handling.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

                        try {
                            if (alertDialog.isShowing()) {

                                alertDialog.dismiss();
                                return true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    return false;
                }
            });
            alertDialog.show();
        }
    }
}
