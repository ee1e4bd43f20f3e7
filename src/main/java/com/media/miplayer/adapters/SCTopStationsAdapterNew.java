/*
 * Feeds a RecyclerView from a shared list that holds station models and native-ad placeholder
 * objects. It picks a row layout for each item and, outside search mode, puts the single
 * install-ad view into the placeholder rows. A station row shows a lettered coloured circle and
 * can be opened, one row at a time, to show share and favourite actions; the open row is tracked
 * both in selectedPosition and in each model's selected flag, and the panel height is animated.
 * Favourite state is read from a database opened and closed around each use. Search results come
 * from getFilteredList and are applied in place through animateTo.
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
import com.media.miplayer.fragments.SCTopHitsFragment;
import com.media.miplayer.interfaces.GetStreamTaskCallback;
import com.media.miplayer.interfaces.OnRecyclerItemClickListener;
import com.media.miplayer.models.NativeAdTempModel;
import com.media.miplayer.models.StationModel;
import com.media.miplayer.utils.AnalyticsHandler;
import com.media.miplayer.utils.AppApplication;
import com.media.miplayer.utils.EEAConsentHelper;
import com.media.miplayer.utils.FirebaseAnalyticsHandler;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class SCTopStationsAdapterNew extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType and compared in onCreateViewHolder and
     * onBindViewHolder; only the fact that they differ matters.
     */
    private static final int VIEW_TYPE_ADS = 11101;
    private static final int VIEW_TYPE_LIST_ITEM = 11102;
    private FragmentActivity fragmentActivity;
    private RecyclerView recyclerView;
    private OnRecyclerItemClickListener listener;
    /**
     * Adapter position of the one open row, or -1 when none is open; kept next to each model's
     * selected flag so that opening a row can find and close the previous one.
     */
    private int selectedPosition = -1;
    /**
     * The material palette returns the same colour for the same key, which keeps each station's
     * circle colour stable across binds.
     */
    private ColorGenerator colorGenerator = ColorGenerator.MATERIAL;
    /**
     * Favourite lookups and removals go through this source; each method opens it before use and
     * closes it at the end.
     */
    private DbDataSource db;
    private SCTopHitsFragment scTopHitsFragment;
    /**
     * Held by reference: animateTo removes, inserts and moves entries in this very list, so the
     * caller that passed it in sees the same edits.
     */
    private List<Object> mDataList;
    /**
     * The one ad view moved into whichever ad row is being bound; either passed to the constructor
     * or inflated by initAdView.
     */
    private NativeAppInstallAdView adView;
    /**
     * Built only together with an inflated ad view in initAdView, so it stays null when the
     * constructor was given a non-null ad view.
     */
    private AdLoader adLoader;

    /**
     * The fragment arrives twice: as the row click listener, and as the holder of the search flag
     * and the ad-bound flag.
     */
    public SCTopStationsAdapterNew(List<Object> mDataList, FragmentActivity activity, RecyclerView recyclerView,
                                   SCTopHitsFragment listener,
                                   NativeAppInstallAdView adView, SCTopHitsFragment scTopHitsFragment) {
        this.mDataList = mDataList;
        this.fragmentActivity = activity;
        this.recyclerView = recyclerView;
        this.listener = listener;
        this.adView = adView;
        this.scTopHitsFragment = scTopHitsFragment;

        // Built from the application context rather than the activity passed in.
        db = new DbDataSource(AppApplication.getInstance().getApplicationContext());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Ad rows get a bare frame that the shared ad view is added to during binding; every other
        // type gets the station card.
        if (viewType == VIEW_TYPE_ADS) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.custom_search_adview_container, parent, false);
            return new SCTopHitsAdViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_sc_recycler_cv_layout,
                    parent, false);
            return new TopStationViewHolder(view);
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    @Override
    public int getItemViewType(int i) {
        // While searching, every position reports the station type, so no ad row is created even
        // for a NativeAdTempModel entry.
        if (scTopHitsFragment.mIsSearching) {
            return VIEW_TYPE_LIST_ITEM;
        } else {
            if (this.mDataList.get(i) instanceof NativeAdTempModel) {
                return VIEW_TYPE_ADS;
            } else {
                return VIEW_TYPE_LIST_ITEM;
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {

        // Binding is skipped for NO_POSITION.
        if (position != RecyclerView.NO_POSITION) {
            if (getItemViewType(position) == VIEW_TYPE_ADS) {
                // Every bind of an ad row asks for a new ad unless a load is already running, so
                // scrolling an ad row back into view starts another load.
                initAdView();
                SCTopHitsAdViewHolder adHolder = (SCTopHitsAdViewHolder) holder;
                if (adHolder != null && adView != null && adHolder.adContainer != null) {
                    // Only an empty frame gets the ad view; a recycled holder whose frame already
                    // holds it is left alone.
                    if (adHolder.adContainer.getChildCount() == 0) {
                        adHolder.adContainer.removeAllViews();
                        try {
                            // A view can have only one parent, so the shared ad view is detached
                            // from the row that held it before being added here; adding it while
                            // it still has a parent would throw IllegalStateException.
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
                }
            } else {

                if (this.mDataList.get(position) instanceof StationModel) {
                    final StationModel model = (StationModel) this.mDataList.get(position);
                    if (model != null) {
                        final TopStationViewHolder topStationViewHolder = (TopStationViewHolder) holder;

                        topStationViewHolder.stationName.setText(model.getStationName());
                        // The subtitle shows the current song when one is known and falls back to
                        // the genre otherwise.
                        if (TextUtils.isEmpty(model.getSongName())) {
                            topStationViewHolder.stationGenre.setText(model.getStationGenre());
                        } else {
                            topStationViewHolder.stationGenre.setText(model.getSongName());
                        }

                        // The letter is the first character of the name, upper-cased, or "#"
                        // for an empty name.
                        String letter = TextUtils.isEmpty(model.getStationName()) ? "#" : String.valueOf(model.getStationName().charAt(0)).toUpperCase();
                        if (!TextUtils.isEmpty(model.getStationGenre())) {
                            // The colour is keyed on id, name and genre together, so the same
                            // station gets the same circle colour on every bind.
                            topStationViewHolder.stationImage.setImageDrawable(getImageDrawable(letter, model.getStationId() + model.getStationName() + model.getStationGenre()));
                        } else {
                            // Without a genre the colour key ends in "#" instead, so it is still
                            // built from id and name.
                            topStationViewHolder.stationImage.setImageDrawable(getImageDrawable(letter, model.getStationId() + model.getStationName() + "#"));
                        }

                        // Rebinding restores the open or closed look from the model, so a recycled
                        // card shows the right arrow and panel state; the favourite look is
                        // refreshed from the database only for open rows.
                        if (model.isSelected()) {
                            topStationViewHolder.stationExpandCollapseAction.
                                    setImageResource(R.drawable.arrow_up);
                            topStationViewHolder.share_fav_layout.setVisibility(View.VISIBLE);
                            resetFavorite(model, topStationViewHolder);

                        } else {
                            topStationViewHolder.stationExpandCollapseAction.
                                    setImageResource(R.drawable.arrow_down);
                            topStationViewHolder.share_fav_layout.setVisibility(View.GONE);
                        }

                        // Toggles this row's panel. Opening clears the previously open model
                        // first; if that row's holder is still on screen its arrow turns back and
                        // its panel collapses, and an off-screen one picks up the cleared flag on
                        // its next bind.
                        topStationViewHolder.stationExpandCollapseAction.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!model.isSelected()) {

                                    // The bounds and type checks cover a list that was shortened
                                    // or reordered by filtering after the row was opened.
                                    if (selectedPosition != -1 && mDataList.size() > selectedPosition
                                            && mDataList.get(selectedPosition) instanceof StationModel) {

                                        StationModel selectedItem = (StationModel) mDataList.get(selectedPosition);
                                        if (selectedItem != null) {
                                            selectedItem.setSelected(false);
                                            TopStationViewHolder selectedViewHolder = (TopStationViewHolder) recyclerView.findViewHolderForAdapterPosition(selectedPosition);
                                            RotateAnimation rotate = new RotateAnimation(180, 0,
                                                    Animation.RELATIVE_TO_SELF, 0.5f,
                                                    Animation.RELATIVE_TO_SELF, 0.5f);
                                            rotate.setDuration(300);
                                            // setFillAfter keeps the arrow at its final angle once
                                            // the animation ends, because a view animation does
                                            // not change the view's own properties.
                                            rotate.setFillAfter(true);

                                            if (selectedViewHolder != null) {
                                                selectedViewHolder
                                                        .stationExpandCollapseAction.startAnimation(rotate);
                                                collapse(selectedViewHolder.share_fav_layout);
                                            }
                                            selectedPosition = -1;
                                        }
                                    }

                                    // Turning 0 to 180 degrees about the centre flips the down
                                    // arrow to point up over 300 ms.
                                    RotateAnimation rotate = new RotateAnimation(0, 180,
                                            Animation.RELATIVE_TO_SELF, 0.5f,
                                            Animation.RELATIVE_TO_SELF, 0.5f);
                                    rotate.setDuration(300);
                                    rotate.setFillAfter(true);

                                    // Taken from the holder at click time rather than the bound
                                    // position, which can be stale after items have moved.
                                    selectedPosition = holder.getAdapterPosition();
                                    model.setSelected(true);
                                    topStationViewHolder
                                            .stationExpandCollapseAction.startAnimation(rotate);
                                    expand(topStationViewHolder.share_fav_layout);
                                    // The favourite look is read from the database each time the
                                    // panel opens.
                                    resetFavorite(model, topStationViewHolder);
                                } else {

                                    // Closing this row turns the arrow back from 180 to 0 degrees
                                    // and clears both the model flag and selectedPosition.
                                    RotateAnimation rotate = new RotateAnimation(180, 0,
                                            Animation.RELATIVE_TO_SELF, 0.5f,
                                            Animation.RELATIVE_TO_SELF, 0.5f);
                                    rotate.setDuration(300);
                                    rotate.setFillAfter(true);

                                    model.setSelected(false);
                                    selectedPosition = -1;
                                    topStationViewHolder
                                            .stationExpandCollapseAction.startAnimation(rotate);
                                    collapse(topStationViewHolder.share_fav_layout);
                                }
                            }
                        });

                        topStationViewHolder.favorite_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The position is read at click time; it is NO_POSITION while the
                                // row is being removed, and then nothing happens.
                                int pos = topStationViewHolder.getAdapterPosition();
                                if (pos != RecyclerView.NO_POSITION) {
                                    // Any exception from the database or from starting the task is
                                    // printed and dropped, so a failed click leaves the row as it
                                    // was.
                                    try {
                                        addToFavorite(model, pos, topStationViewHolder);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });

                        topStationViewHolder.share_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // An empty name is shared as "-".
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
    }

    /**
     * Inflates the ad layout and builds the loader only while no ad view exists; after that, every
     * call requests a new ad unless the loader is still busy. When the consent helper reports type
     * 1, the request carries the helper's non-personalised bundle as AdMob network extras. A
     * loaded ad is written into the shared ad view by the listener, and any exception here is
     * printed and dropped.
     */
    private void initAdView() {
        try {
            if (adView == null) {

                // Inflated with no parent; it gets one only when onBindViewHolder adds it to an ad
                // row's frame.
                adView = (NativeAppInstallAdView) fragmentActivity.getLayoutInflater()
                        .inflate(R.layout.shoutcast_row_ad_view, null);

                adLoader = new AdLoader.Builder(fragmentActivity,
                        fragmentActivity.getString(R.string.admob_app_id))
                        .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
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
                        }).
                                build();
            }

            // isLoading keeps repeated binds from stacking up requests while one is still in
            // flight.
            if (adLoader != null && !adLoader.isLoading()) {
                AdRequest.Builder builder = new AdRequest.Builder();
                if (EEAConsentHelper.getInstance().
                        getEEAConsentAdType(fragmentActivity) == 1) {
                    builder.addNetworkExtrasBundle(AdMobAdapter.class,
                            EEAConsentHelper.getInstance().
                                    getNonPersonalisedBundle(fragmentActivity));
                }
                adLoader.loadAd(builder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Registers the headline, body, call-to-action and icon views inside the ad view, clears their
     * backgrounds and fills them from the ad. setNativeAd is called after the asset views are
     * registered so the SDK knows which views belong to the ad. Finally it raises the fragment's
     * isAfterBindView flag.
     */
    private void addValuesAppInstallAdView(NativeAppInstallAd nativeAppInstallAd,
                                           NativeAppInstallAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_install_button));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.getHeadlineView().setBackgroundColor(Color.TRANSPARENT);
        adView.getBodyView().setBackgroundColor(Color.TRANSPARENT);
        adView.getIconView().setBackgroundColor(Color.TRANSPARENT);
        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());

        // Called last, once every asset view is registered and filled.
        adView.setNativeAd(nativeAppInstallAd);

        scTopHitsFragment.isAfterBindView = true;

    }

    /**
     * Delegates to initAdView, which starts a new load unless one is already running.
     */
    public void refreshAd(View view) {
        initAdView();
    }

    /**
     * Looks the station up in the database and paints the selected state, heart icon and label
     * colour to match. It also sets the mini player's favourite button for the same station id,
     * and opens and closes the database around the single lookup.
     */
    private void resetFavorite(StationModel model, TopStationViewHolder topStationViewHolder) {
        db.open();
        if (db.isStationInFavorite(model)) {
            topStationViewHolder.favorite_layout.setSelected(true);
            topStationViewHolder.favoriteImage.setImageDrawable(ContextCompat.getDrawable(
                    fragmentActivity, R.drawable.heart_filled));
            topStationViewHolder.favorite.setTextColor(ContextCompat.getColor(
                    fragmentActivity, R.color.colorAccent));
            AppApplication.getInstance().toggleFavButtonInMiniPlayer(model.getStationId(), true);
        } else {
            topStationViewHolder.favorite_layout.setSelected(false);
            topStationViewHolder.favoriteImage.setImageDrawable(ContextCompat.getDrawable(
                    fragmentActivity, R.drawable.heart1));
            topStationViewHolder.favorite.setTextColor(ContextCompat.getColor(
                    fragmentActivity, R.color.favorite_unselected_color));
            AppApplication.getInstance().toggleFavButtonInMiniPlayer(model.getStationId(), false);
        }
        db.close();
    }

    /**
     * The circle is always 50 by 50.
     */
    private TextDrawable getImageDrawable(String text, String colorKey) {
        // The colour comes from the palette keyed on colorKey, and the letter is drawn in a round
        // shape of that colour.
        return TextDrawable.builder().beginConfig()
                .width(50)
                .height(50)
                .endConfig().buildRound(text, colorGenerator.getColor(colorKey));
    }

    /**
     * Measures the panel at the parent's exact width with unlimited height to learn its natural
     * height, then grows it from 1 pixel to that height. On the last frame the height becomes
     * WRAP_CONTENT so that later content changes still fit. The parent must already be laid out,
     * since its width is read here.
     */
    private static void expand(final View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Example: a measured height of 120 px on a screen with density 3.0 is 40 dp, which gives
        // a 40 ms animation at the 1 dp per ms rate used below.
        final int targetHeight = v.getMeasuredHeight();

        // Shrinking the panel to 1 px before making it visible keeps it from appearing at full
        // height before the first animation frame.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Each frame sets a fixed height equal to the fraction of the target, so 120 px at
                // interpolatedTime 0.5 is 60 px.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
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

    /**
     * Shrinks from the last measured height, then hides the view and gives it back its wrapped
     * height.
     */
    private static void collapse(final View v) {
        // The height is read once here. Each frame sets it to the remaining fraction; for example,
        // 120 px at interpolatedTime 0.25 gives 120 - 30 = 90 px.
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the end the view is hidden rather than given height 0, so it takes no space
                // until it is shown again.
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                    // Restoring WRAP_CONTENT matters because onBindViewHolder later shows an open
                    // row only by setting it VISIBLE; a leftover fixed height would clip the
                    // panel.
                    v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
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
     * Brings the shared list in line with models in three passes, in this order: removals, then
     * insertions at their target index, then moves. Each edit sends its own notification so
     * RecyclerView animates it. Matching uses equals through contains and indexOf.
     */
    public void animateTo(List<Object> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<Object> newModels) {
        // Walks backwards so that removing index i does not shift the entries still to be checked.
        for (int i = mDataList.size() - 1; i >= 0; i--) {
            final Object model = mDataList.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<Object> newModels) {
        // Going forward in target order, each new model is inserted at its target index i while
        // the entries before it are already in place. For example, turning [A, C] into [A, B, C]
        // inserts B at 1.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final Object model = newModels.get(i);
            if (!mDataList.contains(model)) {
                addItem(i, model);
            }
        }
    }

    /**
     * A null or empty query returns the whole application list, ad placeholders included.
     * Otherwise only StationModel entries whose name contains the trimmed query, ignoring case,
     * are kept, and a null name counts as empty. For example, " Rock " matches "Classic rock", and
     * a query of only spaces trims to empty and so matches every station but no ad entry.
     */
    public List<Object> getFilteredList(String query) {
        final List<Object> filteredModelList = new ArrayList<>();
        if (query != null) {
            if (query.length() == 0) {
                filteredModelList.addAll(AppApplication.getInstance().getSCTopStationsList());
            } else {
                for (int index = 0; index < AppApplication.getInstance().getSCTopStationsList().size(); index++) {
                    if (AppApplication.getInstance().getSCTopStationsList().get(index) instanceof StationModel) {
                        StationModel model = (StationModel) AppApplication.getInstance().getSCTopStationsList().get(index);
                        String text = model.getStationName();
                        if (TextUtils.isEmpty(text)) {
                            text = "";
                        }
                        if (text.toLowerCase().contains(query.trim().toLowerCase())) {
                            filteredModelList.add(model);
                        }
                    }
                }
            }
        } else {
            filteredModelList.addAll(AppApplication.getInstance().getSCTopStationsList());
        }
        return filteredModelList;
    }

    private void applyAndAnimateMovedItems(List<Object> newModels) {
        // Walks from the end. Each model found at another index is moved to its target index, and
        // models that are missing or already in place are skipped.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final Object model = newModels.get(toPosition);
            final int fromPosition = mDataList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * removeItem, addItem and moveItem each change the list and then send the matching
     * fine-grained notification at the same indexes, so RecyclerView's view of the positions stays
     * in step.
     */
    private Object removeItem(int position) {
        final Object model = mDataList.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    private void addItem(int position, Object model) {
        mDataList.add(position, model);
        notifyItemInserted(position);
    }

    private void moveItem(int fromPosition, int toPosition) {
        final StationModel model = (StationModel) mDataList.remove(fromPosition);
        mDataList.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * A station that is already a favourite is removed at once and the row shows the result; if
     * the removal fails, the row stays marked as a favourite and an error toast appears.
     * Otherwise, with a network, a GetStreamTask is started and its callback marks the row only
     * when a stream link came back. Without a network only a toast is shown.
     */
    public void addToFavorite(final StationModel model, final int pos, final TopStationViewHolder topStationViewHolder) {
        db.open();
        if (db.isStationInFavorite(model)) {
            if (db.removeFavorite(model)) {

                Toast.makeText(AppApplication.getInstance().getApplicationContext(), AppApplication
                        .getInstance().getString(R.string.removedfromfavorite,
                                model.getStationName()),
                        Toast.LENGTH_SHORT).show();

                topStationViewHolder.favorite_layout.setSelected(false);
                topStationViewHolder.favoriteImage.setImageDrawable(ContextCompat.getDrawable(
                        fragmentActivity, R.drawable.heart1));
                topStationViewHolder.favorite.setTextColor(ContextCompat.getColor(
                        fragmentActivity, R.color.favorite_unselected_color));
                AppApplication.getInstance().toggleFavButtonInMiniPlayer(model.getStationId(),
                        false);
            } else {
                Toast.makeText(AppApplication.getInstance().getApplicationContext(),
                        R.string.errorremovefromfavorite,
                        Toast.LENGTH_SHORT).show();
                topStationViewHolder.favorite_layout.setSelected(true);
                topStationViewHolder.favoriteImage.setImageDrawable(ContextCompat.getDrawable(
                        fragmentActivity, R.drawable.heart_filled));
                topStationViewHolder.favorite.setTextColor(ContextCompat.getColor(
                        fragmentActivity, R.color.colorAccent));
                AppApplication.getInstance().toggleFavButtonInMiniPlayer(model.getStationId(),
                        true);
            }
        } else {

            if (AppApplication.getInstance().isNetworkAvailable()) {
                // Runs asynchronously; its callback writes to the holder captured here, along with
                // the mini player and the analytics handlers.
                GetStreamTask task = new GetStreamTask(model, fragmentActivity, true, new GetStreamTaskCallback() {
                    @Override
                    public void onComplete(StationModel song) {
                        // An empty stream link in the returned station counts as failure: an error
                        // toast appears and the row is shown as not a favourite.
                        if (!TextUtils.isEmpty(song.getStreamLink())) {
                            Toast.makeText(AppApplication.getInstance().getApplicationContext(),
                                    AppApplication.getInstance().getString(R.string.addedtofavorite,
                                            song.getStationName()),
                                    Toast.LENGTH_SHORT).show();
                            topStationViewHolder.favorite_layout.setSelected(true);
                            topStationViewHolder.favoriteImage.setImageDrawable(ContextCompat.getDrawable(
                                    fragmentActivity, R.drawable.heart_filled));
                            topStationViewHolder.favorite.setTextColor(ContextCompat.getColor(
                                    fragmentActivity, R.color.colorAccent));
                            AppApplication.getInstance().toggleFavButtonInMiniPlayer(song.getStationId(),
                                    true);
                            AnalyticsHandler.getInstance().sendAddToFavFromDirEvent(song.getStationName(),
                                    song.getStationId());
                            // The Firebase event carries the station name prefixed with "S_".
                            FirebaseAnalyticsHandler.getInstance().
                                    sendAddToFavFromDirEvent("S_" + song.getStationName());
                        } else {
                            Toast.makeText(AppApplication.getInstance(),
                                    R.string.erroronaddtofavorite,
                                    Toast.LENGTH_SHORT).show();
                            topStationViewHolder.favorite_layout.setSelected(false);
                            topStationViewHolder.favoriteImage.setImageDrawable(ContextCompat.getDrawable(
                                    fragmentActivity, R.drawable.heart1));
                            topStationViewHolder.favorite.setTextColor(ContextCompat.getColor(
                                    fragmentActivity, R.color.favorite_unselected_color));
                            AppApplication.getInstance().toggleFavButtonInMiniPlayer(song.getStationId(),
                                    false);
                        }
                    }
                });
                task.execute();
            } else {
                // The no-network toast is shown only when an activity is attached.
                if (fragmentActivity != null) {
                    Toast.makeText(fragmentActivity, AppApplication.getInstance().
                            getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
        }
        db.close();
    }

    /**
     * Holds the card's views. A click on the card itself reports the model and its current
     * position to the listener; the arrow, share and favourite views have their own listeners, set
     * in onBindViewHolder.
     */
    public class TopStationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final TextView stationName;
        public final CircleImageView stationImage;
        public final TextView stationGenre;
        public final ImageButton stationExpandCollapseAction;
        public final View mView;
        public LinearLayout share_fav_layout;
        public final RelativeLayout share_layout;
        public final RelativeLayout favorite_layout;
        private final ImageView favoriteImage;
        private Button favorite;

        public TopStationViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            stationName = (TextView) mView.findViewById(R.id.custom_two_text_title);
            stationGenre = (TextView) mView.findViewById(R.id.custom_two_text_subtitle);
            stationImage = (CircleImageView) mView.findViewById(R.id.custom_two_text_imageView);
            stationExpandCollapseAction = (ImageButton) mView.findViewById(R.id.custom_two_text_imagebutton);
            share_fav_layout = (LinearLayout) mView.findViewById(R.id.share_fav_layout);
            favorite_layout = (RelativeLayout) mView.findViewById(R.id.favorite_layout);
            share_layout = (RelativeLayout) mView.findViewById(R.id.share_layout);
            favoriteImage = (ImageView) mView.findViewById(R.id.favorite_image);
            favorite = (Button) mView.findViewById(R.id.favorite);

            mView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Read at click time and checked against NO_POSITION, so a card that is being removed
            // reports nothing.
            int pos = getAdapterPosition();
            if (listener != null && pos != RecyclerView.NO_POSITION) {
                listener.onItemClick(mDataList.get(pos), pos);
            }
        }
    }

    /**
     * Keeps only the frame that onBindViewHolder moves the shared ad view into.
     */
    private static class SCTopHitsAdViewHolder extends RecyclerView.ViewHolder {
        FrameLayout adContainer;

        public SCTopHitsAdViewHolder(View itemView) {
            super(itemView);
            adContainer = (FrameLayout) itemView.findViewById(R.id.ad_container);
        }
    }
}
