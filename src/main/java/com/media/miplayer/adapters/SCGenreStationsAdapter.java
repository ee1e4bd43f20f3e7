/*
 * Backs a RecyclerView that mixes station rows with native ad rows, picking the row type from each
 * list item's class. Station rows show a lettered coloured badge, a subtitle, and a
 * share/favourite panel that expands or collapses under an arrow button. At most one row is
 * expanded at a time: the model's selected flag and the adapter's selectedPosition hold that state
 * across rebinding and recycling. Favourite state is read from and written to the database through
 * one data source that is opened and closed around each use. Ad rows share a single native ad view
 * that moves into whichever ad container was bound last, while initAdView lazily builds the loader
 * and requests ads.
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
import com.media.miplayer.fragments.SCGenreStationsFragment;
import com.media.miplayer.interfaces.GetStreamTaskCallback;
import com.media.miplayer.models.NativeAdTempModel;
import com.media.miplayer.models.StationModel;
import com.media.miplayer.utils.AnalyticsHandler;
import com.media.miplayer.utils.AppApplication;
import com.media.miplayer.utils.EEAConsentHelper;
import com.media.miplayer.utils.FirebaseAnalyticsHandler;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class SCGenreStationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Mixed list of StationModel and NativeAdTempModel items; the reference is kept as given, so
     * changes the caller makes to it show through, and getItemCount and every position lookup read
     * it directly.
     */
    private List<Object> mDataList;
    private FragmentActivity fragmentActivity;
    private RecyclerView recyclerView;
    /**
     * Adapter position of the one expanded station row, or NO_POSITION when every row is
     * collapsed; the arrow click handler reads and resets it.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    /**
     * Fragment that gets whole-row clicks and whose isAfterBindView flag is set once an ad has
     * been filled in.
     */
    private SCGenreStationsFragment listener;
    /**
     * Single ad view shared by all ad rows; if null it is inflated on the first ad bind.
     */
    private NativeAppInstallAdView adView;
    /**
     * Built only in the same initAdView call that inflates adView, so it stays null when the
     * constructor was given a non-null ad view.
     */
    private AdLoader adLoader;

    /**
     * Arbitrary distinct ids told apart by getItemViewType and onCreateViewHolder.
     */
    private static final int VIEW_TYPE_ADS = 11101;
    private static final int VIEW_TYPE_LIST_ITEM = 11102;

    private ColorGenerator colorGenerator = ColorGenerator.MATERIAL;

    // Database fields
    private DbDataSource db;

    /**
     * The data source is created once here but not opened; resetFavorite and addToFavorite open
     * and close it around each query.
     */
    public SCGenreStationsAdapter(List<Object> mDataList,
                                  FragmentActivity fragmentActivity,
                                  RecyclerView recyclerView,
                                  SCGenreStationsFragment listener,
                                  NativeAppInstallAdView adView) {
        this.mDataList = mDataList;
        this.fragmentActivity = fragmentActivity;
        this.recyclerView = recyclerView;
        this.listener = listener;
        this.adView = adView;
        db = new DbDataSource(this.fragmentActivity);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Ad rows get a container layout that the shared ad view is added into; every other view
        // type inflates the station card layout.
        if (viewType == VIEW_TYPE_ADS) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.custom_search_adview_container, parent, false);
            return new GenreStationAdViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.custom_sc_recycler_cv_layout, parent, false);
            return new GenreStationViewHolder(itemView);
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any item that is not a NativeAdTempModel counts as a list item, but onBindViewHolder
        // only fills rows whose item is a StationModel.
        return mDataList.get(position) instanceof NativeAdTempModel ? VIEW_TYPE_ADS : VIEW_TYPE_LIST_ITEM;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // Ad rows trigger an ad request on every bind, then move the shared ad view into this
        // holder's container.
        if (position != RecyclerView.NO_POSITION) {
            if (getItemViewType(position) == VIEW_TYPE_ADS) {
                initAdView();
                GenreStationAdViewHolder adViewHolder = (GenreStationAdViewHolder) holder;
                // The check for an empty container stops a holder that already shows the ad from
                // re-adding it on rebind.
                if (adViewHolder != null && adView != null && adViewHolder.adContainer.getChildCount() == 0) {
                    adViewHolder.adContainer.removeAllViews();
                    try {
                        // A view can have only one parent, so the shared ad view is detached from
                        // the previous ad row's container before adding it here; that old
                        // container is then empty and takes the view back on its next bind.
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
            } else if (mDataList.get(position) instanceof StationModel) {
                final StationModel model = (StationModel) mDataList.get(position);
                final GenreStationViewHolder genreStationVH = (GenreStationViewHolder) holder;
                if (model != null) {
                    genreStationVH.stationName.setText(model.getStationName());
                    // The subtitle shows the current song name when one is set and the genre
                    // otherwise.
                    if (TextUtils.isEmpty(model.getSongName())) {
                        genreStationVH.stationGenre.setText(model.getStationGenre());
                    } else {
                        genreStationVH.stationGenre.setText(model.getSongName());
                    }
                    try {
                        String letter = TextUtils.isEmpty(model.getStationName()) ? "#" : String.valueOf(model.getStationName().charAt(0)).toUpperCase();
                        // With both genre and id set the colour key is id + name + genre; with an
                        // empty genre "#" stands in for it; when genre is set but id is empty
                        // neither branch runs and the image is left as it was.
                        if (!TextUtils.isEmpty(model.getStationGenre())
                                && !TextUtils.isEmpty(model.getStationId())) {
                            // The letter is the first character of the station name, or "#" for
                            // an empty name. The colour key joins id, name and genre, so the same
                            // station gets the same colour on every bind.
                            genreStationVH.stationImage.setImageDrawable(
                                    getImageDrawable(
                                            letter,
                                            model.getStationId() + model.getStationName() + model.getStationGenre()));
                        } else if (TextUtils.isEmpty(model.getStationGenre())) {
                            genreStationVH.stationImage.setImageDrawable(
                                    getImageDrawable(
                                            letter,
                                            model.getStationId() + model.getStationName() + "#"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Expanded state comes from the model, not the holder, so a recycled holder
                    // shows the right arrow and panel visibility; the favourite look is refreshed
                    // from the database only when the panel is visible.
                    if (model.isSelected()) {
                        genreStationVH.stationExpandCollapseAction.setImageResource(R.drawable.arrow_up);
                        genreStationVH.shareFavLayout.setVisibility(View.VISIBLE);
                        resetFavorite(model, genreStationVH);
                    } else {
                        genreStationVH.stationExpandCollapseAction.setImageResource(R.drawable.arrow_down);
                        genreStationVH.shareFavLayout.setVisibility(View.GONE);
                    }
                    genreStationVH.stationExpandCollapseAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Expanding a row first collapses the one recorded in
                            // selectedPosition: its model flag is always cleared, but the
                            // animation runs only if its holder is on screen; an off-screen row
                            // simply binds collapsed later.
                            if (!model.isSelected()) {
                                if (selectedPosition != RecyclerView.NO_POSITION
                                        && mDataList.get(selectedPosition) instanceof StationModel) {
                                    ((StationModel)mDataList.get(selectedPosition)).setSelected(false);
                                    GenreStationViewHolder holder = (GenreStationViewHolder) recyclerView.findViewHolderForAdapterPosition(selectedPosition);
                                    // Rotating 180 to 0 about the centre turns the arrow back;
                                    // fillAfter keeps the final angle after the 300 ms animation
                                    // ends.
                                    RotateAnimation rotate = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                    rotate.setDuration(300);
                                    rotate.setFillAfter(true);
                                    if (holder != null) {
                                        holder.stationExpandCollapseAction.startAnimation(rotate);
                                        collapse(holder.shareFavLayout);
                                    }
                                    selectedPosition = RecyclerView.NO_POSITION;
                                }
                                // Rotate this row's arrow 0 to 180 and record its adapter
                                // position, read from the bound holder, as the new expanded row.
                                RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                rotate.setDuration(300);
                                rotate.setFillAfter(true);
                                genreStationVH.stationExpandCollapseAction.startAnimation(rotate);
                                selectedPosition = holder.getAdapterPosition();
                                model.setSelected(true);
                                expand(genreStationVH.shareFavLayout);
                                resetFavorite(model, genreStationVH);
                            } else {
                                // Tapping an already expanded row collapses it and leaves no row
                                // selected.
                                RotateAnimation rotate = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                rotate.setDuration(300);
                                rotate.setFillAfter(true);
                                model.setSelected(false);
                                selectedPosition = RecyclerView.NO_POSITION;
                                genreStationVH.stationExpandCollapseAction.startAnimation(rotate);
                                collapse(genreStationVH.shareFavLayout);
                            }
                        }
                    });

                    genreStationVH.favorite_station.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Toggles the favourite, then sends the add-to-favourite events to
                            // both analytics handlers whichever way the toggle went.
                            addToFavorite(genreStationVH, model);

                            AnalyticsHandler.getInstance().sendAddToFavFromDirEvent(model.getStationName(), model.getStationId());
                            FirebaseAnalyticsHandler.getInstance().sendAddToFavFromDirEvent("S_" + model.getStationName());
                        }
                    });


                    genreStationVH.share_station.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An empty station name is shared as "-".
                            if (!TextUtils.isEmpty(model.getStationName()))
                                AppApplication.getInstance().showShareIntent(model.getStationName());
                            else
                                AppApplication.getInstance().showShareIntent("-");
                        }
                    });

                }
            }
        }
    }

    /**
     * Builds a 50 by 50 round badge; MATERIAL maps a key to one colour of its fixed palette, so
     * equal keys always give equal colours.
     */
    private TextDrawable getImageDrawable(String text, String colorKey) {
        int color = colorGenerator.getColor(colorKey);
        return TextDrawable.builder()
                .beginConfig()
                .width(50)
                .height(50)
                .endConfig()
                .buildRound(text, color);
    }

    /**
     * Measuring at the parent's exact width with unspecified height gives the panel's natural
     * height, which is the animation's end point.
     */
    private static void expand(final View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();

        // The panel starts at 1 px and is made visible, then grows each frame to targetHeight
        // times the interpolated time.
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the height goes back to WRAP_CONTENT so later content changes
                // can still resize the panel.
                view.getLayoutParams().height = interpolatedTime == 1
                        ? LinearLayout.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Expansion speed of 1dp/ms
        a.setDuration((int) (targetHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(a);
    }

    private static void collapse(final View view) {
        // Starts from the current measured height; with 200 px and interpolated time 0.25 the
        // height is 200 - 50 = 150 px.
        final int initialHeight = view.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the view is hidden rather than set to height 0, and its
                // wrapped height comes back for a row bound expanded later.
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                    view.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                } else {
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Collapse speed of 1dp/ms
        a.setDuration((int) (initialHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(a);
    }

    /**
     * Holds the station card views; a tap anywhere on the row passes the row's list item and
     * position to the fragment.
     */
    public class GenreStationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View mView;
        public final TextView stationName;
        public final TextView stationGenre;
        public final CircleImageView stationImage;
        public final ImageButton stationExpandCollapseAction;
        public LinearLayout shareFavLayout;
        public RelativeLayout share_station;
        public RelativeLayout favorite_station;
        public final Button favorite;
        public final ImageView favoriteImage;

        public GenreStationViewHolder(View view) {
            super(view);
            mView = view;
            stationName = view.findViewById(R.id.custom_two_text_title);
            stationGenre = view.findViewById(R.id.custom_two_text_subtitle);
            stationImage = view.findViewById(R.id.custom_two_text_imageView);
            stationExpandCollapseAction = view.findViewById(R.id.custom_two_text_imagebutton);
            shareFavLayout = view.findViewById(R.id.share_fav_layout);
            share_station = view.findViewById(R.id.share_layout);
            favorite_station = view.findViewById(R.id.favorite_layout);
            favorite = view.findViewById(R.id.favorite);
            favoriteImage = view.findViewById(R.id.favorite_image);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int currentPosition = getAdapterPosition();
            // getAdapterPosition is NO_POSITION while the row is being removed or not yet laid
            // out, so such taps are dropped.
            if (listener != null && currentPosition != RecyclerView.NO_POSITION) {
                listener.onItemClick(mDataList.get(currentPosition), currentPosition);
            }
        }
    }

    /**
     * Holds only the frame that the shared ad view is added into.
     */
    private static class GenreStationAdViewHolder extends RecyclerView.ViewHolder {
        FrameLayout adContainer;

        public GenreStationAdViewHolder(View view) {
            super(view);
            adContainer = view.findViewById(R.id.ad_container);
        }
    }

    /**
     * Reads the favourite flag from the database and sets the panel's selected state, heart icon,
     * label colour and mini player button to match.
     */
    private void resetFavorite(StationModel stationModel, GenreStationViewHolder holder) {
        db.open();
        // If station exists in favorite show it as selected
        if (db.isStationInFavorite(stationModel)) {
            holder.shareFavLayout.setSelected(true);
            holder.favoriteImage.setImageDrawable(ContextCompat.getDrawable(fragmentActivity, R.drawable.heart_filled));
            holder.favorite.setTextColor(ContextCompat.getColor(fragmentActivity, R.color.colorAccent));
            AppApplication.getInstance().toggleFavButtonInMiniPlayer(stationModel.getStationId(), true);
        } else {
            holder.shareFavLayout.setSelected(false);
            holder.favoriteImage.setImageDrawable(ContextCompat.getDrawable(fragmentActivity, R.drawable.heart1));
            holder.favorite.setTextColor(ContextCompat.getColor(fragmentActivity, R.color.favorite_unselected_color));
            AppApplication.getInstance().toggleFavButtonInMiniPlayer(stationModel.getStationId(), false);
        }
        db.close();
    }

    /**
     * Removes a station that is already a favourite; otherwise it runs GetStreamTask when the
     * network is up and shows a toast when it is not.
     */
    public void addToFavorite(final GenreStationViewHolder holder, final StationModel model) {
        if (model == null) {
            return;
        }
        db.open();
        if (db.isStationInFavorite(model)) {
            // When removal fails the row keeps the filled heart, because the station is still a
            // favourite.
            if (db.removeFavorite(model)) {
                Toast.makeText(AppApplication.getInstance(),
                        AppApplication.getInstance().getString(R.string.removedfromfavorite, model.getStationName()),
                        Toast.LENGTH_SHORT).show();
                holder.favorite_station.setSelected(false);
                holder.favorite.setTextColor(ContextCompat.getColor(fragmentActivity, R.color.favorite_unselected_color));
                holder.favoriteImage.setImageDrawable(ContextCompat.getDrawable(fragmentActivity, R.drawable.heart1));
                AppApplication.getInstance().toggleFavButtonInMiniPlayer(model.getStationId(), false);
            } else {
                Toast.makeText(AppApplication.getInstance(),
                        R.string.errorremovefromfavorite,
                        Toast.LENGTH_SHORT).show();
                holder.favorite_station.setSelected(true);
                holder.favoriteImage.setImageDrawable(ContextCompat.getDrawable(fragmentActivity, R.drawable.heart_filled));
                holder.favorite.setTextColor(ContextCompat.getColor(fragmentActivity, R.color.colorAccent));
                AppApplication.getInstance().toggleFavButtonInMiniPlayer(model.getStationId(), true);
            }
        } else {
            // Shown as a favourite only if the station returned to the callback has a non-empty
            // stream link; an empty link shows the error toast and the unfilled heart.
            if (!db.isStationInFavorite(model)) {
                try {
                    if (AppApplication.getInstance().isNetworkAvailable()) {
                        GetStreamTask getStreamTask = new GetStreamTask(model, fragmentActivity, true, new GetStreamTaskCallback() {
                            @Override
                            public void onComplete(StationModel s) {
                                if (!TextUtils.isEmpty(s.getStreamLink())) {
                                    Toast.makeText(AppApplication.getInstance().getApplicationContext(),
                                            AppApplication.getInstance().getString(R.string.addedtofavorite, s.getStationName()),
                                            Toast.LENGTH_SHORT).show();
                                    holder.favorite_station.setSelected(true);
                                    holder.favoriteImage.setImageDrawable(ContextCompat.getDrawable(fragmentActivity, R.drawable.heart_filled));
                                    holder.favorite.setTextColor(ContextCompat.getColor(fragmentActivity, R.color.colorAccent));
                                    AppApplication.getInstance().toggleFavButtonInMiniPlayer(model.getStationId(), true);
                                } else {
                                    Toast.makeText(AppApplication.getInstance(), R.string.erroronaddtofavorite, Toast.LENGTH_SHORT).show();
                                    holder.favorite_station.setSelected(false);
                                    holder.favorite.setTextColor(ContextCompat.getColor(fragmentActivity, R.color.favorite_unselected_color));
                                    holder.favoriteImage.setImageDrawable(ContextCompat.getDrawable(fragmentActivity, R.drawable.heart1));
                                    AppApplication.getInstance().toggleFavButtonInMiniPlayer(model.getStationId(), false);
                                }
                            }
                        });
                        // The row's look is updated only inside the callback, not here.
                        getStreamTask.execute();
                    } else {
                        try {
                            // Without a network only the toast is shown and the row keeps its
                            // current look.
                            if (fragmentActivity != null) {
                                Toast.makeText(fragmentActivity,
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
        }
        // Runs on every path once the model is non-null, balancing the open at the top.
        db.close();
    }

    /**
     * Lazily inflates the shared ad view and builds its loader once, then starts a request
     * whenever the loader exists and is not already loading; any failure is printed and the ad row
     * stays empty.
     */
    private void initAdView() {
        try {
            if (adView == null) {
                adView = (NativeAppInstallAdView) fragmentActivity.getLayoutInflater()
                        .inflate(R.layout.shoutcast_row_ad_view, null);
                adLoader = new AdLoader.Builder(fragmentActivity, fragmentActivity.getString(R.string.admob_app_id)).forAppInstallAd(
                        new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                            @Override
                            public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                                try {
                                    // When the ad arrives it is written into the shared ad view,
                                    // which may already be attached to an ad row's container.
                                    addValuesAppInstallAdView(appInstallAd, adView);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int error) {
                        super.onAdFailedToLoad(error);
                    }
                }).build();
            }
            if (adLoader != null && !adLoader.isLoading()) {
                AdRequest.Builder requestBuilder = new AdRequest.Builder();
                // When the consent helper returns type 1, its non-personalised bundle is added as
                // AdMob network extras before the request is built.
                if (EEAConsentHelper.getInstance().getEEAConsentAdType(fragmentActivity) == 1) {
                    requestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, EEAConsentHelper.getInstance().getNonPersonalisedBundle(fragmentActivity));
                }
                // load an adrequest
                adLoader.loadAd(requestBuilder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the headline, body, install button and icon views with the ad view, clears their
     * backgrounds and fills them from the ad; setNativeAd comes last so it sees the registered
     * views.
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
        // assign the native ad object to the native view
        adView.setNativeAd(appInstallAd);
        listener.isAfterBindView = true;
    }

    /**
     * Public entry that asks for a fresh ad through the same path as binding an ad row.
     */
    public void refreshAd() {
        initAdView();
    }

}
