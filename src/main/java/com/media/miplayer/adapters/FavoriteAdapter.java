/*
 * Shows the user's favorite stations in a RecyclerView, mixing station rows with native
 * app-install ad rows taken from one shared list of objects. getItemViewType picks the row kind
 * from each entry's class, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * either fills a station row or moves the single lazily loaded ad view into an ad row. Station
 * rows have share, remove and edit actions, plus an arrow that opens an action panel, and
 * selectedPosition keeps at most one panel open across rows. Removals and edits go through
 * DbDataSource, which is opened and closed around each call, before the list is changed and the
 * adapter is notified. Taps on a whole row are forwarded to the fragment's onItemClick.
 */
package com.media.miplayer.adapters;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.media.miplayer.R;
import com.media.miplayer.database.DbDataSource;
import com.media.miplayer.fragments.FavoriteFragment;
import com.media.miplayer.models.NativeAdTempModel;
import com.media.miplayer.models.StationModel;
import com.media.miplayer.utils.AppApplication;
import com.media.miplayer.utils.Constants;
import com.media.miplayer.utils.EEAConsentHelper;
import com.media.miplayer.utils.PreferenceHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class FavoriteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds StationModel and NativeAdTempModel entries in display order; the adapter removes from
     * this same list object, so whoever passed it in sees the removals too.
     */
    private List<Object> mDataList;
    /**
     * Assigned in each FavoriteViewHolder constructor, so it stays null until the first station
     * row is created; every use is wrapped in open and close.
     */
    private DbDataSource db;
    /**
     * Scratch position written by the remove and edit handlers from the clicked holder's current
     * adapter position, since the position given to onBindViewHolder can be stale by the time of
     * the click.
     */
    private int adapterPosition;
    private FragmentActivity activity;
    ColorGenerator colorGenerator;
    private RecyclerView recyclerView;
    /**
     * Adapter position of the one station row whose action panel is open, or -1 when none is; it
     * must be shifted when rows above it are removed.
     */
    private int selectedPosition = -1;

    /**
     * Receives row taps through onItemClick and the flag set after an ad is bound.
     */
    private FavoriteFragment listener;

    // Loads the native AdMob ads
    private AdLoader adLoader;
    /**
     * Only needs to differ from VIEW_TYPE_LIST_ITEM; getItemViewType returns it for
     * NativeAdTempModel entries.
     */
    private static final int VIEW_TYPE_ADS = 11101;
    private static final int VIEW_TYPE_LIST_ITEM = 11102;
    /**
     * One ad view shared by every ad row; it is inflated once in initAdView and moved between
     * containers as rows are bound.
     */
    private NativeAppInstallAdView adView;

    /**
     * The RecyclerView is kept so the arrow handler can find the holder of the previously open
     * row, and the MATERIAL palette supplies the colors of the letter icons.
     */
    public FavoriteAdapter(List<Object> mDataList, FragmentActivity activity, RecyclerView recyclerView, FavoriteFragment listener, NativeAppInstallAdView adView) {
        this.mDataList = mDataList;
        this.colorGenerator = ColorGenerator.MATERIAL;
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.listener = listener;
    }

    /**
     * Opens a non-cancelable dialog filled from the model, and the two flags put an error mark on
     * the name or link field. On save with a blank field, where whitespace alone counts as blank,
     * the dialog dismisses itself and calls this method again with the new flags, so the fields
     * are filled from the model again, which is still unchanged at that point.
     */
    private void showListItemEditDialog(final int position, final StationModel model, boolean errorName, boolean errorLink) {
        View dialogView = activity.getLayoutInflater().inflate(R.layout.custom_edit_user_station_dialog, null, false);

        if (dialogView != null) {
            final EditText edt_name = (EditText) dialogView.findViewById(R.id.custom_d_edit_user_station_name_et);
            final EditText edt_link = (EditText) dialogView.findViewById(R.id.custom_d_edit_user_station_stream_et);

            edt_name.setText(model.getStationName());
            edt_link.setText(model.getStreamLink());

            if (errorName) {
                edt_name.setError(activity.getString(R.string.error_stream_name));
            }

            if (errorLink) {
                edt_link.setError(activity.getString(R.string.d_add_new_stream_error));
            }

            // The keyboard is shown before the dialog opens and hidden on every path that
            // dismisses it.
            AppApplication.getInstance().showKeyboard();

            new AlertDialog.Builder(activity).setView(dialogView).setTitle(R.string.d_add_new_stream_hint)
                    .setCancelable(false)
                    .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int whichButton) {
                            boolean errorName = edt_name.getText().toString().trim().length() == 0;
                            boolean errorLink = edt_link.getText().toString().trim().length() == 0;

                            if (errorName || errorLink) {
                                AppApplication.getInstance().hideKeyboard();
                                d.dismiss();
                                showListItemEditDialog(position, model, errorName, errorLink);
                            } else {

                                // The old stream link is read before the setters overwrite it,
                                // because updateStream receives it as the key of the row to
                                // change.
                                String id = model.getStreamLink();

                                // Only the blank check trims; the stored link and name keep any
                                // surrounding spaces.
                                model.setStreamLink(edt_link.getText().toString());
                                model.setStationName(edt_name.getText().toString());

                                db.open();
                                db.updateStream(model, id);
                                db.close();

                                // Rebinds just the edited row so its new name and letter icon
                                // appear.
                                notifyItemChanged(position);

                                d.dismiss();
                                AppApplication.getInstance().hideKeyboard();
                            }
                        }
                    })
                    .setNegativeButton(R.string.d_add_new_stream_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int whichButton) {
                            d.dismiss();
                            AppApplication.getInstance().hideKeyboard();
                        }
                    })
                    .show();
        }
    }

    /**
     * Returns true only when the text held by the button's Layout equals the given string.
     * getLayout returns null until the button has been laid out, and that case or any other
     * exception gives false.
     */
    private boolean checkEllipse(Button button, final String string) {
        try {
            return (button.getLayout().getText().toString()).equals(string);
        } catch (Exception e) {
            return false;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Ad rows get a container layout that the shared ad view is later added to; every other
        // view type gets the station card layout.
        RecyclerView.ViewHolder holder;
        if (viewType == VIEW_TYPE_ADS) {
            View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_search_adview_container,
                    parent, false);
            holder = new FavoriteAdViewHolder(v1);
        } else {
            View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_fav_recycler_cv_layout, parent, false);
            holder = new FavoriteViewHolder(v1);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // Skips binding when RecyclerView reports the position as absent.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        // initAdView inflates the view and starts loading on first use, and on later binds it asks
        // for a fresh ad when no load is running.
        if (getItemViewType(position) == VIEW_TYPE_ADS) {
            // Initialize Admob Ads View
            initAdView();

            FavoriteAdViewHolder adViewHolder = (FavoriteAdViewHolder) holder;
            if (adViewHolder != null) {
                // The ad view is attached only to an empty container. Because a view can have just
                // one parent, it is first detached from whichever row held it before, since
                // addView would otherwise throw.
                if (adView != null && adViewHolder.adContainer.getChildCount() == 0) {
                    adViewHolder.adContainer.removeAllViews();

                    try {
                        if (adView.getParent() != null) {
                            ((ViewGroup) adView.getParent()).removeView(adView);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (adView != null) {
                        adViewHolder.adContainer.addView(adView);
                    }
                }
            }
        } else {
            // Only StationModel entries are bound here; any other entry leaves the recycled row as
            // it was.
            if (mDataList.get(position) instanceof StationModel) {
                final StationModel model = (StationModel) mDataList.get(position);

                final FavoriteViewHolder favoriteVH = (FavoriteViewHolder) holder;

                if (model == null)
                    return;

                favoriteVH.stationName.setText(model.getStationName());

                // User-added streams show a dash in place of a genre.
                if (model.getDirectoryType() == Constants.STREAM_TYPE_USER_ADDED) {
                    favoriteVH.stationGenre.setText("-");

                } else {
                    favoriteVH.stationGenre.setVisibility(View.VISIBLE);
                    favoriteVH.stationGenre.setText(model.getStationGenre());
                }

                TextDrawable drawable;
                // The icon shows the name's first character in upper case, or # for an empty name;
                // its color key is built from the id, directory type and link, so the same station
                // keeps the same color on every bind.
                if (!TextUtils.isEmpty(model.getStationName())) {
                    drawable = getImageDrawable(
                            String.valueOf(model.getStationName().charAt(0)).toUpperCase(),
                            model.getStationId() + model.getDirectoryType() + model.getStreamLink());
                } else {
                    drawable = getImageDrawable("#",
                            model.getStationId() + model.getDirectoryType() + model.getStreamLink());
                }

                // With an image link, Glide loads it and shows the letter icon while loading and
                // on error, and the load is skipped if the activity is finishing. Without a link,
                // the letter icon is set directly.
                if (!TextUtils.isEmpty(model.getImageLink())) {
                    if (activity != null && !activity.isFinishing()) {
                        Glide.with(activity).load(model.getImageLink())
                                .apply(new RequestOptions()
                                        .error(drawable)
                                        .placeholder(drawable))
                                .into(favoriteVH.stationImage);
                    }
                } else {
                    favoriteVH.stationImage.setImageDrawable(drawable);
                }

                // Shares the station name, or a dash when the name is empty.
                favoriteVH.share_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!TextUtils.isEmpty(model.getStationName())) {
                            AppApplication.getInstance().showShareIntent(model.getStationName());
                        } else {
                            AppApplication.getInstance().showShareIntent("-");
                        }
                    }
                });

                favoriteVH.remove_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time because rows above may have been
                        // removed since this row was bound.
                        adapterPosition = holder.getAdapterPosition();

                        db.open();
                        boolean isRemoved = db.removeFavorite(model);
                        db.close();

                        // The list changes only when the database reports the favorite as removed,
                        // so a failed delete leaves the row in place.
                        if (isRemoved) {
                            mDataList.remove(adapterPosition);

                            // With the panel open at 5, removing row 2 moves it to 4, removing row
                            // 5 itself clears it, and removing a later row leaves it alone. When
                            // one entry or none remains, the selection is cleared outright.
                            if (mDataList.size() > 1) {
                                // Items after the removed one shift up by one
                                if (adapterPosition < selectedPosition) {
                                    selectedPosition = selectedPosition - 1;
                                } else if (adapterPosition == selectedPosition) {
                                    selectedPosition = -1;
                                }
                            } else {
                                selectedPosition = -1;
                            }

                            notifyItemRemoved(adapterPosition);
                            // Rebinds every row from the removed position on, since each now sits
                            // one place higher.
                            notifyItemRangeChanged(adapterPosition, mDataList.size());

                            // When the app is not the free version and exactly one entry is left
                            // after the removal, that entry is removed as well, leaving the list
                            // empty.
                            if (!PreferenceHelper.isInstalledAsFreeVersion(AppApplication.getInstance())) {
                                if (mDataList.size() == 1) {
                                    mDataList.remove(0);
                                    notifyItemRemoved(0);
                                }
                            }
                        }
                    }
                });

                favoriteVH.editLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapterPosition = holder.getAdapterPosition();
                        // Opens the edit dialog with no error marks for the row's current
                        // position.
                        showListItemEditDialog(adapterPosition, model, false, false);
                    }
                });

                // Zero-length rotations with fill-after set the arrow's angle at once, so a
                // recycled row matches its model. A selected row shows the arrow turned 180
                // degrees with its panel visible; an unselected row shows it at 0 with the panel
                // hidden.
                if (model.isSelected()) {
                    RotateAnimation rotateAnim = new RotateAnimation(0.0f, 180.0f,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    rotateAnim.setDuration(0);
                    rotateAnim.setFillAfter(true);
                    favoriteVH.stationExpandCollapseAction.startAnimation(rotateAnim);
                    favoriteVH.remove_fav_layout.setVisibility(View.VISIBLE);
                } else {
                    RotateAnimation rotateAnim = new RotateAnimation(180.0f, 0.0f,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    rotateAnim.setDuration(0);
                    rotateAnim.setFillAfter(true);
                    favoriteVH.stationExpandCollapseAction.startAnimation(rotateAnim);
                    favoriteVH.remove_fav_layout.setVisibility(View.GONE);
                }

                favoriteVH.stationExpandCollapseAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Opening a row first closes the one already open: its model is
                        // deselected, and if its holder is on screen its arrow turns back and its
                        // panel collapses. Off screen, findViewHolderForAdapterPosition gives
                        // null, and the row is drawn collapsed when it is next bound.
                        if (!model.isSelected()) {
                            if (selectedPosition != -1) {
                                if (mDataList.get(selectedPosition) instanceof StationModel) {
                                    ((StationModel) mDataList.get(selectedPosition)).setSelected(false);
                                    FavoriteViewHolder favoriteVH = (FavoriteViewHolder) recyclerView.findViewHolderForAdapterPosition(selectedPosition);
                                    RotateAnimation rotateAnim = new RotateAnimation(180.0f, 0.0f,
                                            RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                                            RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                                    rotateAnim.setDuration(300);
                                    rotateAnim.setFillAfter(true);

                                    if (favoriteVH != null) {
                                        favoriteVH.stationExpandCollapseAction.startAnimation(rotateAnim);
                                        collapse(favoriteVH.remove_fav_layout);
                                    }

                                    // The stored position is cleared only when it held a
                                    // StationModel.
                                    selectedPosition = -1;
                                }
                            }

                            RotateAnimation rotateAnim = new RotateAnimation(0.0f, 180.0f,
                                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                            rotateAnim.setDuration(300);
                            rotateAnim.setFillAfter(true);

                            model.setSelected(true);
                            // The clicked holder's current position becomes the open row, and its
                            // arrow turns while its panel expands.
                            selectedPosition = holder.getAdapterPosition();

                            favoriteVH.stationExpandCollapseAction.startAnimation(rotateAnim);
                            expand(favoriteVH.remove_fav_layout);
                        } else {
                            // Tapping the arrow of the open row closes it and leaves no row
                            // selected.
                            RotateAnimation rotateAnim = new RotateAnimation(180.0f, 0.0f,
                                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                            rotateAnim.setDuration(300);
                            rotateAnim.setFillAfter(true);

                            selectedPosition = -1;
                            model.setSelected(false);

                            favoriteVH.stationExpandCollapseAction.startAnimation(rotateAnim);
                            collapse(favoriteVH.remove_fav_layout);
                        }
                    }
                });

                // Only user-added streams show the edit action. The three text buttons are shown
                // together when any one of them holds its full text in its layout, and they are
                // hidden together otherwise.
                if (model.getDirectoryType() == Constants.STREAM_TYPE_USER_ADDED) {
                    favoriteVH.editLayout.setVisibility(View.VISIBLE);
                    favoriteVH.edit_view.setVisibility(View.VISIBLE);

                    if (checkEllipse(favoriteVH.edit, AppApplication.getInstance().getString(R.string.st_list_menu_edit_text))
                            || checkEllipse(favoriteVH.remove, AppApplication.getInstance().getResources().getString(R.string.fav_menu_remove))
                            || checkEllipse(favoriteVH.share, AppApplication.getInstance().getString(R.string.st_list_menu_share_text))) {

                        favoriteVH.edit.setVisibility(View.VISIBLE);
                        favoriteVH.remove.setVisibility(View.VISIBLE);
                        favoriteVH.share.setVisibility(View.VISIBLE);

                    } else {
                        favoriteVH.edit.setVisibility(View.GONE);
                        favoriteVH.remove.setVisibility(View.GONE);
                        favoriteVH.share.setVisibility(View.GONE);
                    }

                } else {
                    favoriteVH.editLayout.setVisibility(View.GONE);
                    favoriteVH.edit_view.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count includes ad entries, so positions seen by the fragment count ad rows too.
        return mDataList.size();
    }

    /**
     * Holds the station card's views and forwards taps on the whole card; its constructor also
     * assigns the adapter's shared db.
     */
    public class FavoriteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final TextView stationName;
        public final TextView stationGenre;
        public final CircleImageView stationImage;
        private final ImageButton stationExpandCollapseAction;
        public final RelativeLayout remove_layout, share_layout, editLayout;
        public final LinearLayout remove_fav_layout;
        public final Button edit, remove, share;
        public final View edit_view;

        public View view;

        public FavoriteViewHolder(View view) {
            super(view);

            // Each new holder replaces the adapter's db with a new DbDataSource for the activity.
            db = new DbDataSource(activity);

            this.view = view;

            stationName = (TextView) view.findViewById(R.id.custom_two_text_title);
            stationGenre = (TextView) view.findViewById(R.id.custom_two_text_subtitle);
            stationImage = (CircleImageView) view.findViewById(R.id.custom_two_text_imageView);
            stationExpandCollapseAction = (ImageButton) view.findViewById(R.id.custom_two_text_imagebutton);
            remove_layout = (RelativeLayout) view.findViewById(R.id.remove_layout);
            remove_fav_layout = (LinearLayout) view.findViewById(R.id.remove_fav_layout);
            share_layout = (RelativeLayout) view.findViewById(R.id.share_layout);
            editLayout = (RelativeLayout) view.findViewById(R.id.edit_layout);
            edit_view = view.findViewById(R.id.edit_view);
            edit = (Button) view.findViewById(R.id.edit);
            remove = (Button) view.findViewById(R.id.remove);
            share = (Button) view.findViewById(R.id.share);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            final int position = getAdapterPosition();

            // Taps are ignored while the holder has no position, for example during a removal, or
            // when the list is null or empty.
            if (position == RecyclerView.NO_POSITION || mDataList == null || mDataList.size() == 0)
                return;

            if (mDataList.get(position) instanceof StationModel) {
                StationModel model = (StationModel) mDataList.get(position);
                if (model == null)
                    return;

                if (listener != null) {
                    // The position passed is the holder's current adapter position, which counts
                    // ad rows.
                    listener.onItemClick(model, position);
                }
            }
        }
    }

    /**
     * Builds a round 50 by 50 text icon; ColorGenerator returns the same palette color for an
     * equal key on every call.
     */
    private TextDrawable getImageDrawable(String text, String colorKey) {
        int color = colorGenerator.getColor(colorKey);
        return TextDrawable.builder().beginConfig().width(50).height(50).endConfig().buildRound(text, color);
    }

    /**
     * Measures the view at the parent's exact width with unbounded height to learn its natural
     * height, then grows it from 1 px to that height while the animation runs. Returning true from
     * willChangeBounds tells the animation framework that the view's bounds change on every frame.
     */
    private static void expand(final View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the final frame the height returns to WRAP_CONTENT so the panel can fit later
                // content; before that, a 300 px target at 0.5 gives 150 px.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? RecyclerView.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Expansion speed of 1dp/ms
        a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        // With the duration set from height over density, a 300 px panel at density 3 takes 100 ms
        // to open.
        v.startAnimation(a);
    }

    private static void collapse(final View v) {
        // Shrinks from the view's last measured height down to nothing, then hides it.
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                    v.getLayoutParams().height = RecyclerView.LayoutParams.WRAP_CONTENT;
                } else {
                    // The height shrinks linearly, for example 240 px at 0.5 gives 120 px. At the
                    // end the view is hidden with its wrapped height back.
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Collapse speed of 1dp/ms
        a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        // A 240 px panel at density 2 therefore collapses in 120 ms.
        v.startAnimation(a);
    }

    @Override
    public int getItemViewType(int position) {
        // Entries of type NativeAdTempModel become ad rows; all others, including null entries,
        // become station rows.
        return mDataList.get(position) instanceof NativeAdTempModel ? VIEW_TYPE_ADS : VIEW_TYPE_LIST_ITEM;
    }

    /**
     * Wraps the FrameLayout that receives the shared ad view.
     */
    private static class FavoriteAdViewHolder extends RecyclerView.ViewHolder {

        FrameLayout adContainer;

        public FavoriteAdViewHolder(View itemView) {
            super(itemView);
            adContainer = (FrameLayout) itemView.findViewById(R.id.ad_container);

        }
    }

    /* Initialize Admob AD View */
    private void initAdView() {
        // The ad view and its loader are built only on the first call; after that, each call only
        // requests a new ad unless one is still loading. Any exception is printed and swallowed so
        // that binding goes on.
        try {
            if (adView == null) {
                adView = (NativeAppInstallAdView) activity.getLayoutInflater().inflate(R.layout.shoutcast_row_ad_view, null);

                // When an app-install ad arrives, the loader fills the shared view with it; the
                // failure listener only passes the error code on to the base class.
                adLoader = new AdLoader.Builder(activity, activity.getString(R.string.admob_app_id)).forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                        try {
                            addValuesAppInstallAdView(ad, adView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                    }
                }).build();
            }

            if (adLoader != null && !adLoader.isLoading()) {
                AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

                if (EEAConsentHelper.getInstance().getEEAConsentAdType(activity) == 1) {
                    // Request non-personalized ads if user select Non-PersonalizedAds
                    Bundle extras = EEAConsentHelper.getInstance().getNonPersonalisedBundle(activity);
                    adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                }

                // Each call sends at most one request, since the isLoading check skips it while a
                // load is pending.
                adLoader.loadAd(adRequestBuilder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the headline, body, call-to-action and icon views with the ad view, clears their
     * backgrounds and fills them from the ad's assets. setNativeAd is called after the asset views
     * are registered, which the SDK needs so it can track clicks on them.
     */
    private void addValuesAppInstallAdView(NativeAppInstallAd appInstallAd, NativeAppInstallAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_install_button));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.getHeadlineView().setBackgroundColor(Color.TRANSPARENT);
        adView.getBodyView().setBackgroundColor(Color.TRANSPARENT);
        adView.getIconView().setBackgroundColor(Color.TRANSPARENT);
        ((TextView) adView.getHeadlineView()).setText(appInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(appInstallAd.getBody());

        ((ImageView) adView.getIconView()).setImageDrawable(appInstallAd.getIcon().getDrawable());
        ((Button) adView.getCallToActionView()).setText(appInstallAd.getCallToAction());

        adView.setNativeAd(appInstallAd);

        // Raised after each ad that binds fully; an exception before this point, such as a null
        // icon, skips it and is caught in the loader callback.
        listener.isAfterBindView = true;
    }

    /**
     * Lets the fragment ask for a new ad; if no ad row has been bound yet, this first call also
     * creates the view and the loader.
     */
    public void refreshAd() {
        initAdView();
    }
}
