/*
 * Feeds a RecyclerView with a mixed list of station rows and native-ad placeholder rows, choosing
 * the row kind by the item's class. An ad row gets the one shared NativeAppInstallAdView, which is
 * created and reloaded through AdLoader. A station row shows a name, subtitle and letter avatar,
 * and can expand to reveal share and favorite actions. Expanding a row collapses the one recorded
 * in selectedPosition, and each model's selected flag lets recycled rows redraw the right state.
 * Favorite state is read from and written to DbDataSource, which is opened and closed around each
 * use; adding a favorite first runs GetStreamTask and only marks the station if a stream link
 * comes back.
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
import com.media.miplayer.fragments.SearchSCFragment;
import com.media.miplayer.interfaces.GetStreamTaskCallback;
import com.media.miplayer.models.NativeAdTempModel;
import com.media.miplayer.models.StationModel;
import com.media.miplayer.utils.AnalyticsHandler;
import com.media.miplayer.utils.AppApplication;
import com.media.miplayer.utils.EEAConsentHelper;
import com.media.miplayer.utils.FirebaseAnalyticsHandler;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class SearchSCAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The two view-type codes only need to differ from each other; getItemViewType returns one and
     * onCreateViewHolder switches on it.
     */
    private static final int VIEW_TYPE_ADS = 11101;
    private static final int VIEW_TYPE_LIST_ITEM = 11102;
    /**
     * Holds StationModel items and NativeAdTempModel placeholders. Any other type gets the
     * list-item layout but is left unbound.
     */
    private List<Object> mDataList;
    private RecyclerView recyclerView;
    /**
     * A single ad view shared by every ad row. It is passed in or inflated lazily by initAdView,
     * so it has to be moved between containers rather than copied.
     */
    private NativeAppInstallAdView adView;
    private SearchSCFragment listener;
    private FragmentActivity activity;
    /**
     * Adapter position of the currently expanded row, or -1 when no row is expanded.
     */
    private int selectedPosition = -1;
    /**
     * MATERIAL maps a key to a fixed palette colour, so the same key always yields the same avatar
     * colour.
     */
    private ColorGenerator colorGenerator = ColorGenerator.MATERIAL;
    private AdLoader adLoader;
    private DbDataSource db;

    public SearchSCAdapter(List<Object> dataList, FragmentActivity fragmentActivity, RecyclerView recyclerView, SearchSCFragment listener, NativeAppInstallAdView adView) {
        mDataList = dataList;
        activity = fragmentActivity;
        this.recyclerView = recyclerView;
        this.listener = listener;
        this.adView = adView;
        // Built on the application context. Callers open and close it around each query rather
        // than keeping it open.
        db = new DbDataSource(AppApplication.getInstance().getApplicationContext());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than VIEW_TYPE_ADS falls through to the station row layout.
        if (viewType == VIEW_TYPE_ADS) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_search_adview_container, parent, false);
            return new SearchSCAdViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_search_sc_recycler_cv_layout, parent, false);
            return new SearchSCViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // Guards against binding a holder whose position is no longer valid.
        if (position == RecyclerView.NO_POSITION) return;
        if (getItemViewType(position) == VIEW_TYPE_ADS) {
            // Runs on every ad-row bind. The view is built only the first time, and a new ad is
            // requested whenever the loader is idle.
            initAdView();
            SearchSCAdViewHolder adHolder = (SearchSCAdViewHolder) holder;
            // adView can still be null here if initAdView threw before the inflate finished.
            if (adHolder == null || adView == null) return;
            // A recycled ad row that already holds the view is left alone. Otherwise the view is
            // detached from its previous parent first, because Android refuses addView for a view
            // that still has a parent.
            if (adHolder.adContainer.getChildCount() == 0) {
                adHolder.adContainer.removeAllViews();
                try {
                    if (adView.getParent() != null) {
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (adView != null) {
                    adHolder.adContainer.addView(adView);
                }
            }
        } else {
            if (mDataList.get(position) instanceof StationModel) {
                final StationModel model = (StationModel) mDataList.get(position);
                if (model == null) return;
                final SearchSCViewHolder viewHolder = (SearchSCViewHolder) holder;
                viewHolder.stationName.setText(model.getStationName());
                // The subtitle prefers the current song name and falls back to the genre when the
                // song is empty.
                if (TextUtils.isEmpty(model.getSongName())) {
                    viewHolder.stationGenre.setText(model.getStationGenre());
                } else {
                    viewHolder.stationGenre.setText(model.getSongName());
                }
                // The avatar shows the upper-cased first letter of the name, or "#" for an empty
                // name. The colour key is id+name+genre, so a given station always gets the same
                // colour.
                if (model.getStationName().length() == 0) {
                    viewHolder.stationImage.setImageDrawable(getImageDrawable("#", model.getStationId() + model.getStationName() + model.getStationGenre()));
                } else {
                    viewHolder.stationImage.setImageDrawable(getImageDrawable(String.valueOf(model.getStationName().charAt(0)).toUpperCase(), model.getStationId() + model.getStationName() + model.getStationGenre()));
                }
                // Holders are recycled, so the expanded or collapsed look is rebuilt from the
                // model flag on every bind. Expanded rows also re-read favorite state from the
                // database.
                if (model.isSelected()) {
                    viewHolder.stationExpandCollapseAction.setImageResource(R.drawable.arrow_up);
                    resetFavorite(model, viewHolder);
                    viewHolder.share_fav_layout.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.stationExpandCollapseAction.setImageResource(R.drawable.arrow_down);
                    viewHolder.share_fav_layout.setVisibility(View.GONE);
                }
                // The listener captures this bind's model and holder; when it fires, it reads live
                // positions from the holder.
                viewHolder.stationExpandCollapseAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!model.isSelected()) {
                            // Collapses the previously expanded row first. Its flag is cleared
                            // even when its holder is off screen and
                            // findViewHolderForAdapterPosition returns null, so that row binds
                            // collapsed later.
                            if (selectedPosition != -1) {
                                if (mDataList.get(selectedPosition) instanceof StationModel) {
                                    ((StationModel) mDataList.get(selectedPosition)).setSelected(false);
                                    SearchSCViewHolder holder = (SearchSCViewHolder) recyclerView.findViewHolderForAdapterPosition(selectedPosition);
                                    RotateAnimation anim = new RotateAnimation(180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                    anim.setDuration(300);
                                    anim.setFillAfter(true);
                                    if (holder != null) {
                                        holder.stationExpandCollapseAction.startAnimation(anim);
                                        collapse(holder.share_fav_layout);
                                    }
                                    selectedPosition = -1;
                                }
                            }
                            // The arrow turns 0→180 degrees, and fillAfter keeps it turned after
                            // the 300 ms animation ends.
                            RotateAnimation anim = new RotateAnimation(0.0f, 180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            anim.setDuration(300);
                            anim.setFillAfter(true);
                            anim.setRepeatMode(Animation.REVERSE);
                            viewHolder.stationExpandCollapseAction.startAnimation(anim);
                            // Takes the holder's current adapter position rather than the
                            // bind-time position, since items may have shifted since binding.
                            selectedPosition = holder.getAdapterPosition();
                            expand(viewHolder.share_fav_layout);
                            resetFavorite(model, viewHolder);
                            model.setSelected(true);
                        } else {
                            // Collapsing the row that is already open clears both its flag and
                            // selectedPosition.
                            RotateAnimation anim = new RotateAnimation(180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            anim.setDuration(300);
                            anim.setFillAfter(true);
                            model.setSelected(false);
                            selectedPosition = -1;
                            viewHolder.stationExpandCollapseAction.startAnimation(anim);
                            collapse(viewHolder.share_fav_layout);
                        }
                    }
                });
                // The position is read at click time and skipped when it is NO_POSITION, for
                // example while the row is being removed.
                viewHolder.favorite_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = holder.getAdapterPosition();
                        if (pos != RecyclerView.NO_POSITION)
                            addToFavorite(pos, viewHolder);
                    }
                });
                // Shares the station name, or "-" when the name is empty.
                viewHolder.share_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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

    @Override
    public int getItemViewType(int position) {
        // Only NativeAdTempModel items become ad rows; every other item is treated as a list item.
        if (mDataList.get(position) instanceof NativeAdTempModel) {
            return VIEW_TYPE_ADS;
        }
        return VIEW_TYPE_LIST_ITEM;

    }

    /**
     * Builds a 50×50 round drawable with the given text drawn on the key's colour.
     */
    private TextDrawable getImageDrawable(String text, String colorKey) {
        int color = colorGenerator.getColor(colorKey);
        return TextDrawable.builder().beginConfig().width(50).height(50).endConfig().buildRound(text, color);
    }

    /**
     * Measures the view at its parent's exact width with an unspecified height to get its natural
     * height. It then grows the height from 1px to that target and switches to WRAP_CONTENT on the
     * final frame so later content changes still resize it. The parent must already be laid out
     * for its width to be meaningful.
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
                v.getLayoutParams().height = interpolatedTime == 1 ? LinearLayout.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // Duration is the height in dp, in milliseconds: a 240px target at density 3.0 animates
        // for 80 ms.
        a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Animates a view shut from its last measured height, then hides it and gives it back its
     * wrapped height, so a row bound expanded later shows it whole.
     */
    private static void collapse(final View v) {
        // Starts from the height measured in the last layout pass, so the view should have been
        // laid out at least once.
        final int initialHeight = v.getMeasuredHeight();
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                    v.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                } else {
                    // Shrinks linearly, e.g. initialHeight 300 at interpolatedTime 0.5 gives 300 -
                    // 150 = 150px.
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // Same timing rule as expand: the height in dp gives the milliseconds.
        a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Toggles the station at pos in or out of favorites and updates the row's heart icon, text
     * colour and the mini-player button to match. Removal happens at once; adding needs network
     * and waits for GetStreamTask to report a stream link.
     */
    public void addToFavorite(int pos, SearchSCViewHolder holder) {
        // Assumes pos holds a StationModel. Only station rows have a favorite_layout wired to call
        // this.
        final StationModel model = (StationModel) mDataList.get(pos);
        if (model != null) {
            db.open();
            if (db.isStationInFavorite(model)) {
                // If removal fails, the row is redrawn as still favorite so the UI matches the
                // database.
                if (db.removeFavorite(model)) {
                    Toast.makeText(AppApplication.getInstance(), AppApplication.getInstance().getString(R.string.removedfromfavorite, model.getStationName()), Toast.LENGTH_SHORT).show();
                    holder.favorite_layout.setSelected(false);
                    holder.favoriteImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.heart1));
                    holder.favorite.setTextColor(ContextCompat.getColor(activity, R.color.favorite_unselected_color));
                    AppApplication.getInstance().toggleFavButtonInMiniPlayer(model.getStationId(), false);
                } else {
                    Toast.makeText(AppApplication.getInstance(), R.string.errorremovefromfavorite, Toast.LENGTH_SHORT).show();
                    holder.favorite_layout.setSelected(true);
                    holder.favoriteImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.heart_filled));
                    holder.favorite.setTextColor(ContextCompat.getColor(activity, R.color.colorAccent));
                    AppApplication.getInstance().toggleFavButtonInMiniPlayer(model.getStationId(), true);
                }
            } else {
                try {
                    if (AppApplication.getInstance().isNetworkAvailable()) {
                        // The callback runs after the task finishes, so the db.close() below has
                        // already run by then. The callback itself makes no db calls.
                        new GetStreamTask(model, activity, true, new GetStreamTaskCallback() {
                            @Override
                            public void onComplete(StationModel stationModel) {
                                // An empty stream link counts as failure, and the row is shown as
                                // not favorite.
                                if (!TextUtils.isEmpty(stationModel.getStreamLink())) {
                                    Toast.makeText(AppApplication.getInstance().getApplicationContext(), AppApplication.getInstance().getString(R.string.addedtofavorite, stationModel.getStationName()), Toast.LENGTH_SHORT).show();
                                    holder.favorite_layout.setSelected(true);
                                    holder.favoriteImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.heart_filled));
                                    holder.favorite.setTextColor(ContextCompat.getColor(activity, R.color.colorAccent));
                                    AppApplication.getInstance().toggleFavButtonInMiniPlayer(model.getStationId(), true);
                                    // Analytics events
                                    AnalyticsHandler.getInstance().sendAddToFavFromDirEvent(stationModel.getStationName(), stationModel.getStationId());
                                    // The Firebase event takes the station name prefixed with
                                    // "S_".
                                    FirebaseAnalyticsHandler.getInstance().sendAddToFavFromDirEvent("S_" + stationModel.getStationName());
                                } else {
                                    Toast.makeText(AppApplication.getInstance(), R.string.erroronaddtofavorite, Toast.LENGTH_SHORT).show();
                                    holder.favorite_layout.setSelected(false);
                                    holder.favoriteImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.heart1));
                                    holder.favorite.setTextColor(ContextCompat.getColor(activity, R.color.favorite_unselected_color));
                                    AppApplication.getInstance().toggleFavButtonInMiniPlayer(model.getStationId(), false);
                                }
                            }
                        }).execute();
                    } else {
                        // Without network nothing is added; the user only sees a toast, and only
                        // if the activity reference is set.
                        try {
                            if (activity != null) {
                                Toast.makeText(activity, AppApplication.getInstance().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Reached on both branches, so the open at the top is always paired with this close.
            db.close();
        }
    }

    /**
     * Sets the heart, text colour and mini-player button from the database for this model. It
     * opens and closes the database itself, so callers must not hold it open.
     */
    private void resetFavorite(StationModel model, SearchSCViewHolder holder) {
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
     * The first call inflates the shared ad view and builds the loader. Every call, including
     * those from refreshAd and each ad-row bind, requests a new ad unless one is already loading.
     * Any exception is printed and swallowed, which leaves adView or adLoader possibly null.
     */
    private void initAdView() {
        try {
            if (adView == null) {
                adView = (NativeAppInstallAdView) activity.getLayoutInflater().inflate(R.layout.shoutcast_row_ad_view, null);
                adLoader = new AdLoader.Builder(activity, activity.getString(R.string.admob_app_id))
                        .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                            @Override
                            public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                                try {
                                    // The loaded ad is written into the shared adView, so every
                                    // container holding that view shows the new content.
                                    addValuesAppInstallAdView(appInstallAd, adView);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                super.onAdFailedToLoad(errorCode);
                            }
                        })
                        .build();
            }
            // The isLoading check keeps rapid repeated binds from stacking overlapping requests.
            if (adLoader != null && !adLoader.isLoading()) {
                AdRequest.Builder builder = new AdRequest.Builder();
                // When the consent helper reports type 1, the request carries its non-personalised
                // extras bundle for AdMob.
                if (EEAConsentHelper.getInstance().getEEAConsentAdType(activity) == 1) {
                    builder.addNetworkExtrasBundle(AdMobAdapter.class, EEAConsentHelper.getInstance().getNonPersonalisedBundle(activity));
                }
                adLoader.loadAd(builder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the headline, body, call-to-action and icon views by id, clears their backgrounds
     * and fills them from the ad. Each registered view must be non-null, or the calls below throw;
     * the exception is caught in the load listener.
     */
    private void addValuesAppInstallAdView(NativeAppInstallAd installAd, NativeAppInstallAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_install_button));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));

        adView.getHeadlineView().setBackgroundColor(Color.TRANSPARENT);
        adView.getBodyView().setBackgroundColor(Color.TRANSPARENT);
        adView.getIconView().setBackgroundColor(Color.TRANSPARENT);

        ((TextView) adView.getHeadlineView()).setText(installAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(installAd.getBody());
        ((ImageView) adView.getIconView()).setImageDrawable(installAd.getIcon().getDrawable());
        ((Button) adView.getCallToActionView()).setText(installAd.getCallToAction());
        // Links the ad to the view only after its assets have been filled in.
        adView.setNativeAd(installAd);
        // Sets a flag on the fragment marking that an ad has been bound into the view.
        listener.isAfterBindView = true;
    }

    /**
     * Reuses the existing view and loader and only requests a fresh ad.
     */
    public void refreshAd() {
        initAdView();
    }

    /**
     * Holds the station row's views. Tapping anywhere on the row, outside the buttons that handle
     * their own clicks, reports the item and its position to the fragment.
     */
    public class SearchSCViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final View mView;
        public final TextView stationName;
        public final TextView stationGenre;
        public final CircleImageView stationImage;
        public final ImageButton stationExpandCollapseAction;
        public final LinearLayout share_fav_layout;
        public final RelativeLayout favorite_layout;
        public final RelativeLayout share_layout;
        public final ImageView favoriteImage;
        public final Button favorite;

        public SearchSCViewHolder(View view) {
            super(view);
            mView = view;
            stationName = (TextView) view.findViewById(R.id.custom_two_text_title);
            stationGenre = (TextView) view.findViewById(R.id.custom_two_text_subtitle);
            stationImage = (CircleImageView) view.findViewById(R.id.custom_two_text_imageView);
            stationExpandCollapseAction = (ImageButton) view.findViewById(R.id.custom_two_text_imagebutton);
            share_fav_layout = (LinearLayout) view.findViewById(R.id.share_fav_layout);
            favorite_layout = (RelativeLayout) view.findViewById(R.id.favorite_layout);
            share_layout = (RelativeLayout) view.findViewById(R.id.share_layout);
            favoriteImage = (ImageView) view.findViewById(R.id.favorite_image);
            favorite = (Button) view.findViewById(R.id.favorite);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read at click time so that list changes since binding are respected.
            int position = getAdapterPosition();

            // Nothing is reported when no listener is set or the row has no valid position.
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onItemClick(mDataList.get(position), position);
            }
        }
    }

    /**
     * An ad row only needs its FrameLayout, into which the shared ad view is moved.
     */
    private static class SearchSCAdViewHolder extends RecyclerView.ViewHolder {
        FrameLayout adContainer;

        public SearchSCAdViewHolder(View view) {
            super(view);
            adContainer = (FrameLayout) view.findViewById(R.id.ad_container);
        }
    }
}
