/*
 * Drives a RecyclerView list that mixes station rows with native app-install ad slots, choosing
 * the row layout by each element's class. Binding an ad slot starts an ad request and moves the
 * single shared ad view into that slot's container. Binding a station row fills in its name,
 * subtitle and letter avatar, and wires an arrow that expands or collapses a panel with favorite
 * and share actions. Only one panel stays open at a time, tracked by selectedPosition together
 * with each model's selected flag. Favorite state is read from and written to DbDataSource, which
 * is opened and closed around each use; adding a favorite first runs GetStreamTask.
 */
package com.media.miplayer.adapters;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.media.miplayer.R;
import com.media.miplayer.asynctasks.GetStreamTask;
import com.media.miplayer.database.DbDataSource;
import com.media.miplayer.fragments.SearchUberFragment;
import com.media.miplayer.interfaces.GetStreamTaskCallback;
import com.media.miplayer.models.NativeAdTempModel;
import com.media.miplayer.models.StationModel;
import com.media.miplayer.utils.AnalyticsHandler;
import com.media.miplayer.utils.AppApplication;
import com.media.miplayer.utils.EEAConsentHelper;
import com.media.miplayer.utils.FirebaseAnalyticsHandler;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Element class decides the row type: NativeAdTempModel gives an ad slot and everything else gets
 * a station holder, though only StationModel elements are bound into it. A row of any other type
 * stays blank.
 */
public class SearchUberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The two view-type values only need to differ from each other; nothing else reads them.
     */
    private static final int VIEW_TYPE_LIST_ITEM = 11102;
    private static final int VIEW_TYPE_ADS = 11101;

    private List<Object> mDataList;
    private ColorGenerator colorGenerator;

    private FragmentActivity activity;
    /**
     * Adapter position of the row whose panel was opened last through its arrow, or -1 when no
     * panel is open.
     */
    private int selectedPosition = -1;
    private RecyclerView recyclerView;

    private SearchUberFragment listener;

    private DbDataSource db;
    /**
     * One ad view serves every ad slot. It is either passed to the constructor or inflated lazily
     * in initAdView, and each bind moves it so only one container holds it.
     */
    private NativeAppInstallAdView adView;

    /**
     * Built only together with a lazily inflated adView. When the constructor receives a non-null
     * adView this stays null, and initAdView then sends no ad request.
     */
    private AdLoader adLoader;

    public SearchUberAdapter(List<Object> mDataList, FragmentActivity mActivity, RecyclerView mRecyclerView, SearchUberFragment listener, NativeAppInstallAdView adView) {
        this.mDataList = mDataList;
        this.colorGenerator = ColorGenerator.MATERIAL;
        this.activity = mActivity;
        this.recyclerView = mRecyclerView;

        this.listener = listener;

        this.adView = adView;

        // Built on the application context; every method that uses it opens and closes it within
        // the same call.
        this.db = new DbDataSource(AppApplication.getInstance().getApplicationContext());
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == VIEW_TYPE_ADS) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_search_adview_container, parent, false);
            return new SearchUberAdViewHolder(view);
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_search_uber_recycler_cv_layout, parent, false);

        return new SearchUberViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {

        // A NativeAdTempModel element marks the place of an ad slot; all other elements use the
        // station layout.
        if (mDataList.get(position) instanceof NativeAdTempModel) {
            return VIEW_TYPE_ADS;
        }

        return VIEW_TYPE_LIST_ITEM;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // Nothing is bound for a row without a valid position.
        if (position == RecyclerView.NO_POSITION)
            return;

        if (getItemViewType(position) == VIEW_TYPE_ADS) {

            // Runs on every bind of an ad slot, so a new request goes out whenever the loader is
            // idle, not only on the first bind.
            initAdView();

            SearchUberAdViewHolder adViewHolder = (SearchUberAdViewHolder) holder;

            // The ad view is moved in only when this container is empty. A recycled slot that
            // already holds it is left alone, so it is not detached and re-added on each rebind.
            if (adViewHolder != null && adView != null && adViewHolder.adContainer.getChildCount() == 0) {

                adViewHolder.adContainer.removeAllViews();

                try {
                    // A view can have only one parent, so it is detached from the slot that held
                    // it before; addView would throw on a view that still has a parent.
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

            return;
        }

        // Elements that are neither ads nor StationModel fall through here without being bound.
        if (mDataList.get(position) instanceof StationModel) {
            final StationModel model = (StationModel) mDataList.get(position);


            if (model != null) {

                final SearchUberViewHolder searchUberVH = (SearchUberViewHolder) holder;

                searchUberVH.stationName.setText(model.getStationName());

                // The subtitle shows the current song name when there is one and falls back to the
                // genre.
                if (!TextUtils.isEmpty(model.getSongName())) {
                    searchUberVH.stationGenre.setText(model.getSongName());
                } else {
                    searchUberVH.stationGenre.setText(model.getStationGenre());
                }

                // The color key combines id, song name and genre, with "#" standing in for an
                // empty genre. ColorGenerator maps equal keys to equal colors, so a row keeps its
                // color across rebinds. A null song name adds the text "null" to the key. The
                // letter is the name's first character, or "#" for an empty name.
                String letter = TextUtils.isEmpty(model.getStationName()) ? "#" : String.valueOf(model.getStationName().charAt(0)).toUpperCase();
                if (!TextUtils.isEmpty(model.getStationGenre())) {
                    searchUberVH.stationImage.setImageDrawable(getImageDrawable(
                            letter,
                            model.getStationId() + model.getSongName() + model.getStationGenre()));
                } else {
                    searchUberVH.stationImage.setImageDrawable(getImageDrawable(
                            letter,
                            model.getStationId() + model.getSongName() + "#"));
                }



                // The model's selected flag, not the holder, records whether the panel is open. A
                // recycled row is therefore redrawn open or closed without animation, matching its
                // model.
                if (model.isSelected()) {

                    searchUberVH.stationExpandCollapseAction
                            .setImageResource(R.drawable.arrow_up);
                    searchUberVH.share_fav_layout.setVisibility(View.VISIBLE);

                    // Rereads the favorite state from the database each time an open row is bound,
                    // and pushes it to the mini player as well.
                    resetFavorite(model, searchUberVH);

                } else {

                    searchUberVH.stationExpandCollapseAction
                            .setImageResource(R.drawable.arrow_down);
                    searchUberVH.share_fav_layout.setVisibility(View.GONE);
                }

                searchUberVH.stationExpandCollapseAction
                        .setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {


                                // Opening this row first closes the row recorded in
                                // selectedPosition. Example: row 3 is open and the user taps row
                                // 7's arrow. Row 3's model is deselected, its arrow turns back and
                                // its panel collapses, then selectedPosition becomes 7 and row 7
                                // expands.
                                if (!model.isSelected()) {

                                    if (selectedPosition != -1) {

                                        // If the stored position no longer holds a StationModel,
                                        // the old row is skipped and selectedPosition is simply
                                        // overwritten below.
                                        if (mDataList.get(selectedPosition) instanceof StationModel) {
                                            ((StationModel) mDataList.get(selectedPosition)).setSelected(false);

                                            // This returns null when the previously open row is
                                            // off screen. Then only its model flag is cleared, and
                                            // its next bind draws it closed.
                                            SearchUberViewHolder viewHolder = (SearchUberViewHolder) recyclerView.findViewHolderForAdapterPosition(selectedPosition);

                                            RotateAnimation rotate = new RotateAnimation(
                                                    180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                                                    Animation.RELATIVE_TO_SELF, 0.5f);

                                            rotate.setDuration(300); // animation duration in milliseconds
                                            // fillAfter keeps the arrow at its end angle. Without
                                            // it the arrow would snap back once the animation
                                            // ends.
                                            rotate.setFillAfter(true); // keep rotation after animation

                                            if (viewHolder != null) {
                                                viewHolder.stationExpandCollapseAction.startAnimation(rotate);

                                                collapse(viewHolder.share_fav_layout);
                                            }

                                            selectedPosition = -1;
                                        }

                                    }

                                    RotateAnimation rotate = new RotateAnimation(0,
                                            180, Animation.RELATIVE_TO_SELF, 0.5f,
                                            Animation.RELATIVE_TO_SELF, 0.5f);

                                    rotate.setDuration(300); // animation duration in milliseconds
                                    rotate.setFillAfter(true); // keep rotation after animation

                                    // The holder's current adapter position is read at click time
                                    // rather than captured at bind time, because items may have
                                    // moved since. NO_POSITION is -1, which reads the same as "no
                                    // open row".
                                    selectedPosition = holder.getAdapterPosition();

                                    searchUberVH.stationExpandCollapseAction
                                            .startAnimation(rotate);
                                    expand(searchUberVH.share_fav_layout);

                                    resetFavorite(model, searchUberVH);

                                    model.setSelected(true);

                                } else {

                                    // Tapping the arrow of the open row closes it and clears
                                    // selectedPosition, leaving no row open.
                                    RotateAnimation rotate = new RotateAnimation(180,
                                            0, Animation.RELATIVE_TO_SELF, 0.5f,
                                            Animation.RELATIVE_TO_SELF, 0.5f);

                                    rotate.setDuration(300); // animation duration in milliseconds
                                    rotate.setFillAfter(true); // keep rotation after animation

                                    model.setSelected(false);

                                    selectedPosition = -1;

                                    searchUberVH.stationExpandCollapseAction
                                            .startAnimation(rotate);
                                    collapse(searchUberVH.share_fav_layout);

                                }

                            }
                        });


                searchUberVH.favorite_layout
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The position is looked up when the click happens, and the click
                                // is ignored while the holder is not attached to a valid position.
                                int pos = holder.getAdapterPosition();
                                if (pos != RecyclerView.NO_POSITION)
                                    addToFavorite(pos, searchUberVH);
                            }
                        });


                searchUberVH.share_layout
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // An empty station name is shared as "-".
                                if (!TextUtils.isEmpty(model.getStationName())) {
                                    AppApplication.getInstance().showShareIntent(model.getStationName());
                                } else {
                                    AppApplication.getInstance().showShareIntent("-");
                                }
                            }
                        });
            }
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Builds a round 50 by 50 drawable showing the given text. Its color comes from the MATERIAL
     * palette keyed by colorKey, so equal keys give equal colors.
     */
    private TextDrawable getImageDrawable(String text, String colorKey) {

        int color = colorGenerator.getColor(colorKey);

        return TextDrawable.builder().beginConfig()
                .height(50)
                .width(50)
                .endConfig().buildRound(text, color);

    }

    /**
     * Holds the views of one station row. A tap on the whole row passes the element and its
     * current position to the fragment's onItemClick.
     */
    public class SearchUberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final View mView;
        public final TextView stationName, stationGenre;
        public final CircleImageView stationImage;
        public final ImageButton stationExpandCollapseAction;

        public final RelativeLayout share_layout;
        public final Button favorite;

        public final LinearLayout share_fav_layout;
        public final ImageView favoriteImage;
        public final RelativeLayout favorite_layout;


        public SearchUberViewHolder(View view) {
            super(view);

            mView = view;
            stationName = (TextView) view.findViewById(R.id.custom_two_text_title);
            stationGenre = (TextView) view.findViewById(R.id.custom_two_text_subtitle);
            stationImage = (CircleImageView) view.findViewById(R.id.custom_two_text_imageView);
            stationExpandCollapseAction = (ImageButton) view.findViewById(R.id.custom_two_text_imagebutton);
            share_layout = (RelativeLayout) view.findViewById(R.id.share_layout);

            share_fav_layout = (LinearLayout) view.findViewById(R.id.share_fav_layout);

            favorite_layout = (RelativeLayout) view.findViewById(R.id.favorite_layout);
            favoriteImage = (ImageView) view.findViewById(R.id.favorite_image);
            favorite = (Button) view.findViewById(R.id.favorite);


            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            int position = getAdapterPosition();

            // Clicks that arrive while the holder has no adapter position, or when no listener was
            // given, are dropped.
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onItemClick(mDataList.get(position), position);
            }
        }

    }

    /**
     * Holds only the FrameLayout that the shared ad view is moved into.
     */
    private static class SearchUberAdViewHolder extends RecyclerView.ViewHolder {

        FrameLayout adContainer;

        public SearchUberAdViewHolder(View view) {
            super(view);
            adContainer = (FrameLayout) view.findViewById(R.id.ad_container);
        }
    }


    /**
     * Measures the panel at its parent's exact width with unbounded height to get its natural
     * height, then animates the height up from 1 px to that value. The parent must already be laid
     * out, or its width reads 0.
     */
    private static void expand(final View v) {

        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime,
                                               final Transformation t) {
                // On the last frame the height is set to WRAP_CONTENT instead of the measured
                // number, so later content changes can still resize the panel.
                v.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        a.setDuration((int) (targetHeight / v.getContext().getResources()
                .getDisplayMetrics().density));
        // Duration is the height in dp taken as milliseconds. Example: 300 px at density 3.0 gives
        // 100 ms.
        v.startAnimation(a);

    }

    private static void collapse(final View view) {
        // Starts from the height of the last layout pass. At the end the panel is left GONE with
        // its wrapped height back, so a row bound expanded later shows it whole.
        final int initialHeight = view.getMeasuredHeight();
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime,
                                               Transformation t) {
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                    view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    // The height shrinks linearly. Example: initialHeight 240 at interpolatedTime
                    // 0.25 gives 240 - 60 = 180 px. A panel that was never laid out has a measured
                    // height of 0, which gives a 0 ms animation.
                    view.getLayoutParams().height = initialHeight
                            - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        a.setDuration((int) (initialHeight / view.getContext().getResources()
                .getDisplayMetrics().density));

        view.startAnimation(a);
    }


    /**
     * Toggles the station at this position in and out of favorites and updates the given holder's
     * heart, text color and the mini player to match. The element at the position must be a
     * StationModel, since it is cast without a check.
     */
    public void addToFavorite(final int position, final SearchUberViewHolder holder) {

        final StationModel stationModel = (StationModel) mDataList.get(position);

        if (stationModel != null) {

            db.open();
            // For removal, a failed database call leaves the row drawn as a favorite, so the
            // screen still matches the stored state.
            if (db.isStationInFavorite(stationModel)) {
                if (db.removeFavorite(stationModel)) {

                    Toast.makeText(
                            AppApplication.getInstance().getApplicationContext(), AppApplication.getInstance().getString(R.string.removedfromfavorite, stationModel.getStationName()),
                            Toast.LENGTH_SHORT).show();

                    holder.favorite_layout.setSelected(false);

                    holder.favoriteImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.heart1));
                    holder.favorite.setTextColor(ContextCompat.getColor(activity, R.color.favorite_unselected_color));

                    AppApplication.getInstance().toggleFavButtonInMiniPlayer(stationModel.getStationId(), false);

                } else {
                    Toast.makeText(
                            AppApplication.getInstance().getApplicationContext(), R.string.errorremovefromfavorite,
                            Toast.LENGTH_SHORT).show();

                    holder.favorite_layout.setSelected(true);

                    holder.favoriteImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.heart_filled));
                    holder.favorite.setTextColor(ContextCompat.getColor(activity, R.color.colorAccent));

                    AppApplication.getInstance().toggleFavButtonInMiniPlayer(stationModel.getStationId(), true);
                }

            } else {
                try {
                    // Offline, adding only shows a toast and changes nothing else.
                    if (AppApplication.getInstance().isNetworkAvailable()) {

                        // GetStreamTask works on the model and reports a copy to the callback. The
                        // database is closed right after the task starts, and the callback shown
                        // here does not use it.
                        new GetStreamTask(stationModel, activity, true, new GetStreamTaskCallback() {
                            @Override
                            public void onComplete(StationModel modelClone) {
                                // A non-empty stream link on the returned copy counts as success.
                                // Otherwise the row is drawn as not a favorite.
                                if (!TextUtils.isEmpty(modelClone.getStreamLink())) {
                                    Toast.makeText(
                                            AppApplication.getInstance().getApplicationContext(), AppApplication.getInstance().getString(R.string.addedtofavorite, modelClone.getStationName()),
                                            Toast.LENGTH_SHORT).show();

                                    holder.favorite_layout.setSelected(true);

                                    holder.favoriteImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.heart_filled));
                                    holder.favorite.setTextColor(ContextCompat.getColor(activity, R.color.colorAccent));

                                    AppApplication.getInstance().toggleFavButtonInMiniPlayer(stationModel.getStationId(), true);

                                    AnalyticsHandler.getInstance().sendAddToFavFromDirEvent(modelClone.getStationName(),modelClone.getStationId());
                                    // The event name is the station name with a "U_" prefix.
                                    FirebaseAnalyticsHandler.getInstance().sendAddToFavFromDirEvent("U_"+modelClone.getStationName());
                                } else {
                                    Toast.makeText(
                                            AppApplication.getInstance().getApplicationContext(), R.string.erroronaddtofavorite,
                                            Toast.LENGTH_SHORT).show();

                                    holder.favorite_layout.setSelected(false);

                                    holder.favoriteImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.heart1));
                                    holder.favorite.setTextColor(ContextCompat.getColor(activity, R.color.favorite_unselected_color));

                                    AppApplication.getInstance().toggleFavButtonInMiniPlayer(stationModel.getStationId(), false);
                                }
                            }
                        }).execute();

                    } else {
                        try {
                            if (activity != null) {
                                Toast.makeText(
                                        activity,
                                        AppApplication.getInstance().getString(R.string.no_internet_connection),
                                        Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            db.close();
        }
    }


    /**
     * Redraws the heart and text color from the database's favorite state and sends the same state
     * to the mini player's favorite button.
     */
    private void resetFavorite(StationModel model, SearchUberViewHolder holder) {
        db.open();
        if (db.isStationInFavorite(model)) {

            holder.favorite_layout.setSelected(true);

            holder.favoriteImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.heart_filled));
            holder.favorite.setTextColor(ContextCompat.getColor(AppApplication.getInstance(), R.color.colorAccent));

            AppApplication.getInstance().toggleFavButtonInMiniPlayer(model.getStationId(), true);

        } else {
            holder.favorite_layout.setSelected(false);

            holder.favoriteImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.heart1));
            holder.favorite.setTextColor(ContextCompat.getColor(AppApplication.getInstance(), R.color.favorite_unselected_color));

            AppApplication.getInstance().toggleFavButtonInMiniPlayer(model.getStationId(), false);
        }
        db.close();
    }

    /**
     * Inflates the shared ad view and builds the loader only on the first call after adView was
     * null. Each call then requests an ad unless the loader is still loading, so overlapping calls
     * send no second request.
     */
    private void initAdView() {

        try {
            if (adView == null) {

                adView = (NativeAppInstallAdView) activity.getLayoutInflater()
                        .inflate(R.layout.shoutcast_row_ad_view, null);

                adLoader = new AdLoader.Builder(activity,
                        activity.getString(R.string.admob_app_id))
                        .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                            @Override
                            public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {

                                try {
                                    // Fills whichever view the adView field holds when the ad
                                    // arrives. A failure here is printed and the slot keeps its
                                    // previous content.
                                    addValuesAppInstallAdView(appInstallAd, adView);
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

                AdRequest.Builder builder = new AdRequest.Builder();

                // When the consent helper reports type 1, the bundle from getNonPersonalisedBundle
                // is attached to the request as AdMob network extras.
                if (EEAConsentHelper.getInstance().getEEAConsentAdType(activity) == 1) {
                    builder = builder.addNetworkExtrasBundle(AdMobAdapter.class,
                            EEAConsentHelper.getInstance().getNonPersonalisedBundle(activity));
                }

                adLoader.loadAd(builder.build());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Registers the headline, body, install button and icon subviews with the ad view, fills them
     * from the loaded ad, and only then attaches the ad itself with setNativeAd.
     */
    private void addValuesAppInstallAdView(NativeAppInstallAd appInstallAd, NativeAppInstallAdView adView) {

        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_install_button));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));

        adView.getHeadlineView().setBackgroundColor(Color.TRANSPARENT);
        adView.getBodyView().setBackgroundColor(Color.TRANSPARENT);
        adView.getIconView().setBackgroundColor(Color.TRANSPARENT);

        ((TextView) adView.getHeadlineView())
                .setText(appInstallAd.getHeadline());

        ((TextView) adView.getBodyView()).setText(appInstallAd
                .getBody());

        ((ImageView) adView.getIconView()).setImageDrawable(appInstallAd
                .getIcon().getDrawable());

        ((Button) adView.getCallToActionView()).setText(appInstallAd
                .getCallToAction());

        adView.setNativeAd(appInstallAd);

        // Sets the fragment's isAfterBindView flag once an ad has been filled; the adapter never
        // sets it back.
        listener.isAfterBindView = true;
    }

    /**
     * Lets the fragment ask for a fresh ad. It reuses the existing view and loader and does
     * nothing while a load is still in progress.
     */
    public void refreshAd() {
        initAdView();
    }


}
