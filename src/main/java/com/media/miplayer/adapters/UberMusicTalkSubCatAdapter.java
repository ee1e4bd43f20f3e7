/*
 * Feeds a RecyclerView of sub-category names mixed with native ad slots. Elements of type
 * NativeAdTempModel render as an app-install ad, String elements as a titled row with a round
 * letter badge, and any other type as an unfilled row. The view type is chosen per element in
 * getItemViewType, and onCreateViewHolder and onBindViewHolder act on that choice. All ad slots
 * share one adView: each ad bind runs initAdView, which can create that view and an AdLoader and
 * requests an ad if none is loading, and the result is written into the view by
 * addValuesAppInstallAdView. Taps on rows are reported to the UberSubCategoryFragment.
 */
package com.media.miplayer.adapters;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.media.miplayer.R;
import com.media.miplayer.fragments.UberSubCategoryFragment;
import com.media.miplayer.models.NativeAdTempModel;
import com.media.miplayer.utils.EEAConsentHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class UberMusicTalkSubCatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * The caller's list itself, not a copy; ad placeholders take real positions in it, so adapter
     * positions and list indexes match.
     */
    private List<Object> mDataList;
    private FragmentActivity fragmentActivity;

    private UberSubCategoryFragment listener;
    /**
     * The single ad view shared by every ad slot, supplied through the constructor or built
     * lazily; it moves from container to container because a View can have only one parent.
     */
    private NativeAppInstallAdView adView;
    private AdLoader adLoader;

    /**
     * Used only to tell the two holder kinds apart; any pair of distinct values would do.
     */
    private final static int VIEW_TYPE_ADS = 11101;
    private final static int VIEW_TYPE_LIST_ITEM = 11102;
    /**
     * Gives a fixed color per key string, so a name's badge color stays the same across binds.
     */
    ColorGenerator colorGenerator = ColorGenerator.MATERIAL;

    /**
     * A non-null adView here means initAdView never builds adLoader, so no ad request is sent from
     * this adapter.
     */
    public UberMusicTalkSubCatAdapter(List<Object> items, FragmentActivity context, UberSubCategoryFragment fragment, NativeAppInstallAdView adView){
        this.mDataList = items;
        this.fragmentActivity = context;
        this.listener = fragment;
        this.adView = adView;

    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // The ad row inflates a container layout whose FrameLayout later takes the shared adView.
        if (viewType == VIEW_TYPE_ADS) {
            View bannerLayoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.custom_search_adview_container, parent, false);
            return new UberSubCatAdViewHolder(bannerLayoutView);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_uber_subcat_recycler_cv_layout, parent, false);
        return new UberMusicTalkSubCatViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position != RecyclerView.NO_POSITION) {
            if (getItemViewType(position) == VIEW_TYPE_ADS) {
                // Each time an ad row binds, a new request is started if the loader is not already
                // busy.
                initAdView();
                UberSubCatAdViewHolder adHolder = (UberSubCatAdViewHolder) holder;
                if (adHolder != null && adView != null) {
                    int childCount = adHolder.adContainer.getChildCount();
                    // An empty container gets the ad view; a recycled holder that already contains
                    // it is left alone.
                    if (childCount == 0) {
                        adHolder.adContainer.removeAllViews();
                        try {
                            // Detaching the view from its old parent comes first, because addView
                            // throws IllegalStateException for a view that still has one; the ad
                            // therefore follows the most recently bound slot.
                            if (adView.getParent() != null) {
                                ((ViewGroup) adView.getParent()).removeView(adView);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (adView != null)
                            adHolder.adContainer.addView(adView);
                    }
                }

            } else {
                // Rows whose element is not a String are not updated and keep what their recycled
                // views last displayed.
                Object item = mDataList.get(position);
                if (item instanceof String) {
                    final UberMusicTalkSubCatAdapter.UberMusicTalkSubCatViewHolder mHolder = (UberMusicTalkSubCatAdapter.UberMusicTalkSubCatViewHolder) holder;
                    mHolder.stationName.setText((String) mDataList.get(position));
                    // An empty name would make charAt(0) throw, so the fallback draws "#" colored
                    // by the key "#". Example: "rock" yields the badge "R", colored by the key
                    // "rock".
                    if (!TextUtils.isEmpty(String.valueOf(mDataList.get(position)))) {
                        String text = String.valueOf(((String) mDataList.get(position)).charAt(0)).toUpperCase();
                        String colorKey = (String) mDataList.get(position);
                        mHolder.stationImage.setImageDrawable(getImageDrawable(text, colorKey));
                    } else {
                        mHolder.stationImage.setImageDrawable(getImageDrawable("#", "#"));
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {

        // Ad placeholders count as items, keeping positions aligned with mDataList.
        return mDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Classification is by runtime class only; NativeAdTempModel means an ad slot and anything
        // else means a list row.
        if (mDataList.get(position) instanceof NativeAdTempModel) {
            return VIEW_TYPE_ADS;
        } else {
            return VIEW_TYPE_LIST_ITEM;
        }
    }

    /**
     * Row holder that makes the whole row clickable and reports the tapped element to the
     * fragment.
     */
    public class UberMusicTalkSubCatViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener{
        public final TextView stationName;
        public final CircleImageView stationImage;
        public final ImageView clickToViewNextIcon;
        public UberMusicTalkSubCatViewHolder(View view) {
            super(view);
            stationName = view.findViewById(R.id.custom_two_text_title);
            stationImage = view.findViewById(R.id.custom_two_text_imageView);
            clickToViewNextIcon = view.findViewById(R.id.custom_two_text_imagebutton);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // The current adapter position is read at tap time; NO_POSITION during a pending
            // layout change is skipped, and the raw element is handed over.
            int pos = getAdapterPosition();
            if(listener != null){
                if (pos != RecyclerView.NO_POSITION) {
                    listener.onItemClick(mDataList.get(pos), pos);
                }
            }

        }

    }
    /**
     * Static holder that keeps just the FrameLayout; the ad content belongs to the adapter's
     * adView.
     */
    private static class UberSubCatAdViewHolder extends RecyclerView.ViewHolder {

        FrameLayout adContainer;

        public UberSubCatAdViewHolder(View itemView) {
            super(itemView);

            adContainer = itemView.findViewById(R.id.ad_container);
        }
    }

    /**
     * Returns a 50x50 round badge showing text and colored from colorKey, so two names with the
     * same initial can still differ in color.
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
     * Builds the ad view and loader once, then sends a request unless one is already in flight.
     * Errors at any step are printed and swallowed, so the list still shows without an ad.
     */
    private void initAdView() {
        try {
            if(adView==null) {
                adView = (NativeAppInstallAdView) fragmentActivity.getLayoutInflater()
                        .inflate(R.layout.shoutcast_row_ad_view, null);
                adLoader = new AdLoader.Builder(fragmentActivity,
                        fragmentActivity.getString(R.string.admob_app_id))
                        .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                            @Override
                            public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                                try {
                                    addValuesAppInstallAdView(nativeAppInstallAd, adView);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .withAdListener(new AdListener() {
                            // On failure nothing beyond the base call happens; the ad view keeps
                            // its earlier content.
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                super.onAdFailedToLoad(errorCode);
                            }
                        }).build();
            }
            if (adLoader!=null) {

                if (!adLoader.isLoading()) {
                    AdRequest.Builder builder = new AdRequest.Builder();

                    AdRequest adRequest;
                    // A consent type of 1 from the helper adds its non-personalised bundle as
                    // AdMob extras; any other value gives a plain request.
                    if(EEAConsentHelper.getInstance().getEEAConsentAdType(fragmentActivity)==1)
                        adRequest = builder.addNetworkExtrasBundle(AdMobAdapter.class, EEAConsentHelper.getInstance().getNonPersonalisedBundle(fragmentActivity)).build();
                    else
                        adRequest = builder.build();
                    adLoader.loadAd(adRequest);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers each asset view with the ad view, fills it from the ad, and calls setNativeAd last
     * so the SDK can attach the ad to those views. Called from the loader callback, which catches
     * any exception.
     */
    private void addValuesAppInstallAdView(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {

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

        adView.setNativeAd(nativeAppInstallAd);
        // Raises the fragment's flag once the ad is bound; listener is used here without the null
        // check done in onClick.
        listener.isAfterBindView = true;

    }

    /**
     * Public hook for the fragment to request a new ad into the current view without rebinding
     * rows; it does nothing while a load is still running.
     */
    public void refreshAd() {
        initAdView();
    }
}
