/*
 * Binds a RecyclerView list that mixes radio station rows with native app-install ad rows,
 * choosing the row type by whether an entry is a NativeAdTempModel. Station rows can be expanded
 * one at a time to show share and favorite actions: selectedPosition tracks the open row, and each
 * model's selected flag restores that state when holders are recycled. Favorite checks open and
 * close DbDataSource around each lookup, and adding a favorite first runs GetStreamTask, then
 * updates the row from its callback. A single NativeAppInstallAdView is moved into whichever ad
 * row binds and is filled when the lazily built AdLoader delivers an ad.
 */
package com.media.miplayer.adapters;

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
import com.media.miplayer.fragments.UberStationsFragment;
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
 * Row clicks go to the fragment listener, while expand, share and favorite taps are handled inside
 * the adapter.
 */
public class UberStationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "UberStationsAdapter";
    private FragmentActivity activity;
    private List<Object> mDataList;
    /**
     * Holds -1 when no row is expanded, otherwise the adapter position of the one expanded station
     * row. It is set when a row opens and reset when a row closes or another row opens.
     */
    private int selectedPosition = -1;
    /**
     * Receives whole-row clicks and has its isAfterBindView flag set once an ad has been filled
     * into the ad view.
     */
    private UberStationsFragment listener;
    /**
     * Created once per adapter; each favorite lookup opens it and closes it again rather than
     * holding it open.
     */
    private DbDataSource db;

    /**
     * Any two distinct values work here; they only need to differ so onCreateViewHolder can tell
     * the row kinds apart.
     */
    private static final int VIEW_TYPE_ADS = 11101;
    private static final int VIEW_TYPE_LIST_ITEM = 11102;

    /**
     * Stays null until the first ad row binds or refreshAd runs, because initAdView builds it
     * together with the ad view.
     */
    private AdLoader adLoader;
    private RecyclerView recyclerView;
    /**
     * The one ad view shared by every ad row; it may come from the constructor or be inflated in
     * initAdView when null.
     */
    private NativeAppInstallAdView adView;

    private ColorGenerator colorGenerator = ColorGenerator.MATERIAL;

    /**
     * The list is stored by reference, so later edits by the caller show up here and need the
     * matching notify call. No ad is requested until an ad row binds.
     */
    public UberStationsAdapter(List<Object> dataList, FragmentActivity activity, RecyclerView recyclerView, UberStationsFragment listener, NativeAppInstallAdView appInstallAdView) {
        mDataList = dataList;
        this.activity = activity;
        this.listener = listener;
        this.db = new DbDataSource(AppApplication.getInstance().getApplicationContext());
        this.recyclerView = recyclerView;
        this.adView = appInstallAdView;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == VIEW_TYPE_ADS) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_search_adview_container, parent, false);
            holder = new UberStationAdViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_uber_recycler_cv_layout, parent, false);
            holder = new UberStationViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // A NO_POSITION value means there is no entry to read, so binding stops before
        // mDataList.get.
        if (position == RecyclerView.NO_POSITION)
            return;

        if (getItemViewType(position) == VIEW_TYPE_ADS) {
            // Each ad-row bind starts a new ad request unless one is already loading, so scrolling
            // an ad row back into view can refresh its content.
            initAdView();
            UberStationAdViewHolder uberStationAdViewHolder = (UberStationAdViewHolder) holder;
            // Only an empty container is filled, so a holder that already shows the ad view is
            // left as it is and not rebuilt.
            if (uberStationAdViewHolder != null && adView != null && uberStationAdViewHolder.adContainer.getChildCount() == 0) {
                uberStationAdViewHolder.adContainer.removeAllViews();
                try {
                    // A view can have only one parent, so the shared ad view must be detached from
                    // the row that held it before it is added here.
                    if (adView.getParent() != null)
                        ((ViewGroup) adView.getParent()).removeView(adView);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (adView != null)
                    uberStationAdViewHolder.adContainer.addView(adView);
            }
        } else {
            // A non-ad entry that is not a StationModel gets no binding, and its holder keeps
            // whatever it last showed.
            if (mDataList.get(position) instanceof StationModel) {
                final StationModel model = (StationModel) mDataList.get(position);
                if (model != null) {
                    final UberStationViewHolder uberStationsVH = (UberStationViewHolder) holder;
                    uberStationsVH.stationName.setText(model.getStationName());
                    // The subtitle prefers the current song, then the genre, then "-". For
                    // example, an empty song name with genre "Jazz" shows "Jazz".
                    if (!TextUtils.isEmpty(model.getSongName())) {
                        uberStationsVH.stationGenre.setText(model.getSongName());
                    } else if (!TextUtils.isEmpty(model.getStationGenre())) {
                        uberStationsVH.stationGenre.setText(model.getStationGenre());
                    } else {
                        uberStationsVH.stationGenre.setText("-");
                    }

                    // The letter is the name's first character, or "#" for an empty name.
                    String letter = TextUtils.isEmpty(model.getStationName()) ? "#" : String.valueOf(model.getStationName().charAt(0)).toUpperCase();
                    if(!TextUtils.isEmpty(model.getStationGenre())) {
                        // The colour key is id + name + genre, with "#" standing in when the genre
                        // is empty, so the same station always gets the same colour.
                        uberStationsVH.stationImage.setImageDrawable(getImageDrawable(letter, model.getStationId() + model.getStationName() + model.getStationGenre()));
                    } else {
                        uberStationsVH.stationImage.setImageDrawable(getImageDrawable(letter, model.getStationId() + model.getStationName() + "#"));
                    }

                    // Holders are recycled, so the arrow, the action panel and the favorite state
                    // are set from the model on every bind rather than kept from earlier use.
                    if (model.isSelected()) {
                        uberStationsVH.stationExpandCollapseAction.setImageResource(R.drawable.arrow_up);
                        uberStationsVH.share_fav_layout.setVisibility(View.VISIBLE);
                        resetFavorite(model, uberStationsVH);
                    }
                    else {
                        uberStationsVH.stationExpandCollapseAction.setImageResource(R.drawable.arrow_down);
                        uberStationsVH.share_fav_layout.setVisibility(View.GONE);
                    }
                    // The listener captures this bind's model and holder, so after a rebind it
                    // acts on the entry most recently bound to this holder.
                    uberStationsVH.stationExpandCollapseAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Closing turns the arrow from 180 back to 0 degrees. setFillAfter
                            // keeps the final angle, because the animation does not change the
                            // image itself.
                            if (model.isSelected()) {
                                RotateAnimation anim = new RotateAnimation(180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                anim.setDuration(300);
                                anim.setFillAfter(true);
                                selectedPosition = -1;
                                uberStationsVH.stationExpandCollapseAction.startAnimation(anim);
                                collapse(uberStationsVH.share_fav_layout);
                                model.setSelected(false);
                            } else {
                                // Only one row stays open. This relies on selectedPosition still
                                // pointing at a StationModel entry, since the entry is cast before
                                // its flag is cleared.
                                if (selectedPosition != -1) {
                                    // Collapse previously expanded view (Set flag)
                                    ((StationModel)mDataList.get(selectedPosition)).setSelected(false);
                                    // The lookup returns null when that row is not laid out on
                                    // screen; then only the model flag is cleared, and the row
                                    // shows collapsed when it next binds.
                                    UberStationViewHolder selectedViewHolder = (UberStationViewHolder) recyclerView.findViewHolderForAdapterPosition(selectedPosition);
                                    RotateAnimation anim = new RotateAnimation(180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                    anim.setDuration(300);
                                    anim.setFillAfter(true);
                                    if (selectedViewHolder != null) {
                                        selectedViewHolder.stationExpandCollapseAction.startAnimation(anim);
                                        collapse(selectedViewHolder.share_fav_layout);
                                    }
                                    selectedPosition = -1;
                                }
                                RotateAnimation anim = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                anim.setDuration(300);
                                anim.setFillAfter(true);
                                model.setSelected(true);
                                // The position is read from the holder at click time, not from the
                                // bind argument, because entries may have shifted since the bind.
                                selectedPosition = holder.getAdapterPosition();
                                uberStationsVH.stationExpandCollapseAction.startAnimation(anim);
                                expand(uberStationsVH.share_fav_layout);
                                resetFavorite(model, uberStationsVH);
                            }
                        }
                    });

                    uberStationsVH.favorite_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The position is taken at click time, and the click is ignored while
                            // the holder has no valid position.
                            int position = uberStationsVH.getAdapterPosition();
                            if (position != RecyclerView.NO_POSITION)
                                addToFavorite(position, uberStationsVH);
                        }
                    });

                    uberStationsVH.share_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // An unnamed station is shared as "-" so the share text is never
                            // empty.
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
    }

    /**
     * ColorGenerator.MATERIAL maps the key to a palette colour, so equal keys give equal colours.
     * The result is a 50 by 50 round drawable showing the given letter.
     */
    private TextDrawable getImageDrawable(String text, String colorKey) {
        int color = colorGenerator.getColor(colorKey);
        return TextDrawable.builder().beginConfig()
                .width(50)
                .height(50)
                .endConfig().buildRound(text, color);
    }

    @Override
    public int getItemCount() {
        // Ad placeholders count as rows, so the count is the full list size, not only the
        // stations.
        return mDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only NativeAdTempModel entries become ad rows; any other object, including null, is
        // treated as a list item.
        Object recyclerViewItem = mDataList.get(position);
        if (recyclerViewItem instanceof NativeAdTempModel)
            return VIEW_TYPE_ADS;

        return VIEW_TYPE_LIST_ITEM;
    }

    /**
     * The whole row forwards clicks to the fragment, while the arrow button and the share and
     * favorite layouts have their own listeners set in onBindViewHolder.
     */
    public class UberStationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final View mView;
        public final TextView stationName;
        public final TextView stationGenre;
        private final CircleImageView stationImage;
        public final ImageButton stationExpandCollapseAction;
        public LinearLayout share_fav_layout;
        public RelativeLayout share_layout;
        public RelativeLayout favorite_layout;
        public final ImageView favoriteImage;
        public Button favorite;

        /**
         * Every lookup assumes the ids exist in the list row layout; a missing id leaves that
         * field null.
         */
        public UberStationViewHolder(View view) {
            super(view);
            mView = view;
            stationName = (TextView) view.findViewById(R.id.custom_two_text_title);
            stationGenre = (TextView) view.findViewById(R.id.custom_two_text_subtitle);
            stationImage = (CircleImageView) view.findViewById(R.id.custom_two_text_imageView);
            stationExpandCollapseAction = (ImageButton) view.findViewById(R.id.custom_two_text_imagebutton);
            share_fav_layout = (LinearLayout) view.findViewById(R.id.share_fav_layout);
            share_layout = (RelativeLayout) view.findViewById(R.id.share_layout);
            favorite_layout = (RelativeLayout) view.findViewById(R.id.favorite_layout);
            favoriteImage = (ImageView) view.findViewById(R.id.favorite_image);
            favorite = (Button) view.findViewById(R.id.favorite);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read when the click happens, so the listener gets the entry that is
            // there now.
            final int position = getAdapterPosition();

            if (listener != null) {
                // NO_POSITION is returned while the holder is being removed or the data changed
                // before the next layout.
                if (position != RecyclerView.NO_POSITION) {
                    listener.onItemClick(mDataList.get(position), position);
                }
            }
        }
    }

    /**
     * The view is measured at its parent's exact width with an unspecified height to find its
     * natural height. It then starts at 1 pixel, and the height grows in proportion to the
     * animation time.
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
                // At the end the height returns to wrap content, so later changes to the panel's
                // content still resize it. Before that, a 200 pixel target at half time gives 100
                // pixels.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? RelativeLayout.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    private static void collapse(final View v) {
        // The current measured height is the start value, so collapsing a panel that never
        // measured starts from 0 and finishes at once.
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the end the view is hidden and its wrapped height comes back, so a row bound
                // expanded later shows it whole.
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                    v.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                } else {
                    // The height shrinks in a straight line. For example, 200 pixels at time 0.25
                    // gives 200 minus 50, which is 150 pixels.
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Taps toggle the station's favorite state. Removal happens right away against the database,
     * while adding needs the network and finishes in an asynchronous callback that updates this
     * holder.
     */
    public void addToFavorite(final int position, final UberStationViewHolder holder) {
        // The cast assumes the clicked position holds a StationModel, which holds for rows bound
        // as station items.
        final StationModel stationModel = (StationModel) mDataList.get(position);
        if (stationModel != null) {
            db.open();

            if (db.isStationInFavorite(stationModel)) {
                // If removal fails, the row is put back in the filled-heart state and the mini
                // player is told the station is still a favorite, so the two views agree.
                if (db.removeFavorite(stationModel)) {
                    Toast.makeText(AppApplication.getInstance(), AppApplication.getInstance().getString(R.string.removedfromfavorite, stationModel.getStationName()), Toast.LENGTH_SHORT).show();
                    holder.favorite_layout.setSelected(false);
                    holder.favoriteImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.heart1));
                    holder.favorite.setTextColor(ContextCompat.getColor(activity, R.color.favorite_unselected_color));
                    AppApplication.getInstance().toggleFavButtonInMiniPlayer(stationModel.getStationId(), false);
                }
                else {
                    Toast.makeText(AppApplication.getInstance(), R.string.errorremovefromfavorite, Toast.LENGTH_SHORT).show();
                    holder.favorite_layout.setSelected(true);
                    holder.favoriteImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.heart_filled));
                    holder.favorite.setTextColor(ContextCompat.getColor(activity, R.color.colorAccent));
                    AppApplication.getInstance().toggleFavButtonInMiniPlayer(stationModel.getStationId(), true);
                }
                db.close();
            } else {
                try {
                    // Without a network no task starts and only a message is shown, leaving the
                    // heart as it was.
                    if (AppApplication.getInstance().isNetworkAvailable()) {
                        new GetStreamTask(stationModel, activity, true, new GetStreamTaskCallback() {
                            @Override
                            public void onComplete(StationModel model) {
                                // Success is judged only by a non-empty stream link in the
                                // returned model; an empty link is reported as a failed add, and
                                // the row is reset to unselected.
                                if (!TextUtils.isEmpty(model.getStreamLink())) {
                                    Toast.makeText(AppApplication.getInstance().getApplicationContext(), AppApplication.getInstance().getString(R.string.addedtofavorite, model.getStationName()), Toast.LENGTH_SHORT).show();
                                    holder.favorite_layout.setSelected(true);
                                    holder.favoriteImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.heart_filled));
                                    holder.favorite.setTextColor(ContextCompat.getColor(activity, R.color.colorAccent));
                                    // The original stationModel id is passed to the mini player
                                    // here, while the toast and analytics use the returned model's
                                    // name.
                                    AppApplication.getInstance().toggleFavButtonInMiniPlayer(stationModel.getStationId(), true);
                                    AnalyticsHandler.getInstance().sendAddToFavFromDirEvent(model.getStationName(), model.getStationId());
                                    FirebaseAnalyticsHandler.getInstance().sendAddToFavFromDirEvent("U_" + model.getStationName());
                                } else {
                                    Toast.makeText(AppApplication.getInstance(), R.string.erroronaddtofavorite, Toast.LENGTH_SHORT).show();
                                    holder.favorite_layout.setSelected(false);
                                    holder.favoriteImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.heart1));
                                    holder.favorite.setTextColor(ContextCompat.getColor(activity, R.color.favorite_unselected_color));
                                    AppApplication.getInstance().toggleFavButtonInMiniPlayer(stationModel.getStationId(), false);
                                }
                            }
                        }).execute();
                    } else {
                        Toast.makeText(activity, AppApplication.getInstance().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                    }
                    // The database is closed right after the task starts, without waiting for it;
                    // the callback touches only views, analytics and the mini player.
                    db.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Brings the heart icon, text colour and mini player button in line with the database. It runs
     * when an expanded row binds and when a row is opened.
     */
    private void resetFavorite(StationModel stationModel, UberStationViewHolder holder) {
        db.open();

        if (db.isStationInFavorite(stationModel)) {
            holder.favorite_layout.setSelected(true);
            holder.favoriteImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.heart_filled));
            holder.favorite.setTextColor(ContextCompat.getColor(AppApplication.getInstance(), R.color.colorAccent));
            AppApplication.getInstance().toggleFavButtonInMiniPlayer(stationModel.getStationId(), true);
        }
        else {
            holder.favorite_layout.setSelected(false);
            holder.favoriteImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.heart1));
            holder.favorite.setTextColor(ContextCompat.getColor(AppApplication.getInstance(), R.color.favorite_unselected_color));
            AppApplication.getInstance().toggleFavButtonInMiniPlayer(stationModel.getStationId(), false);
        }

        db.close();
    }

    /**
     * Holds only the container that the shared ad view is moved into.
     */
    private static class UberStationAdViewHolder extends RecyclerView.ViewHolder {
        FrameLayout adContainer;
        public UberStationAdViewHolder(View itemView) {
            super(itemView);
            adContainer = (FrameLayout) itemView.findViewById(R.id.ad_container);
        }
    }

    /**
     * The ad view and loader are created together the first time, so afterward each call only
     * issues a new request. Any exception is printed and the row stays as it was.
     */
    private void initAdView() {
        try {
            if(adView == null) {
                adView = (NativeAppInstallAdView) activity.getLayoutInflater().inflate(R.layout.shoutcast_row_ad_view, null);
                // The loader fills the same shared adView field in its callback, so the ad appears
                // in whichever ad row currently holds that view.
                adLoader = new AdLoader.Builder(activity, activity.getString(R.string.admob_app_id))
                        .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                            @Override
                            public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                                try {
                                    addValuesAppInstallAdView(ad, adView);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }).withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int i) {
                                super.onAdFailedToLoad(i);
                            }
                        }).build();
            }

            // A request is skipped while one is still loading, so fast repeated binds do not stack
            // requests.
            if(adLoader != null && !adLoader.isLoading()) {
                AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                // When the consent helper reports type 1, the non-personalised extras bundle is
                // attached to the request.
                if(EEAConsentHelper.getInstance().getEEAConsentAdType(activity) == 1) {
                    adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, EEAConsentHelper.getInstance().getNonPersonalisedBundle(activity));
                }

                adLoader.loadAd(adRequestBuilder.build());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs on each loaded ad; the view ids must exist in the ad layout, because the casts below
     * read through the registered views.
     */
    private void addValuesAppInstallAdView(NativeAppInstallAd appInstallAd, NativeAppInstallAdView appInstallAdView) {
        // Register the headline, body, call to action and icon views with the ad view.
        appInstallAdView.setHeadlineView(appInstallAdView.findViewById(R.id.appinstall_headline));

        appInstallAdView.setBodyView(appInstallAdView.findViewById(R.id.appinstall_body));

        appInstallAdView.setCallToActionView(appInstallAdView.findViewById(R.id.appinstall_install_button));

        appInstallAdView.setIconView(appInstallAdView.findViewById(R.id.appinstall_app_icon));

        // The backgrounds are made transparent before the ad text and icon are set.
        appInstallAdView.getHeadlineView().setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
        appInstallAdView.getBodyView().setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
        appInstallAdView.getIconView().setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
        ((TextView) appInstallAdView.getHeadlineView()).setText(appInstallAd.getHeadline());

        ((TextView) appInstallAdView.getBodyView()).setText(appInstallAd.getBody());
        ((ImageView) appInstallAdView.getIconView()).setImageDrawable(appInstallAd.getIcon().getDrawable());
        ((Button) appInstallAdView.getCallToActionView()).setText(appInstallAd.getCallToAction());

        // Tells the Google Mobile Ads SDK that the native ad view has been populated with this ad.
        appInstallAdView.setNativeAd(appInstallAd);

        // The listener must be non-null here; the flag is set after each fill, and any exception
        // is caught by the load callback.
        listener.isAfterBindView = true;
    }

    /**
     * Issues a new request into the existing ad view, unless one is loading, so the ad row updates
     * in place when the new ad arrives.
     */
    public void refreshAd() {
        initAdView();
    }
}
