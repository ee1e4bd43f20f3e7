/*
 * Shows a mixed list in a RecyclerView: NativeAdTempModel entries become a native app-install ad
 * slot, String entries become rows with a round letter badge, and other types get a row view that
 * is left unbound. getItemViewType picks the view type from each element's class,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it in. A single
 * adView is shared by all ad slots. Binding an ad row calls initAdView, which may build that view
 * and an AdLoader and starts a request when none is running, and addValuesAppInstallAdView writes
 * the loaded ad into that same view. Row taps go back to the UberCategoryFragment through
 * onItemClick.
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
import com.media.miplayer.fragments.UberCategoryFragment;
import com.media.miplayer.models.NativeAdTempModel;
import com.media.miplayer.utils.EEAConsentHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class UberMusicTalkCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These are only compared for equality, so any two distinct values work; they keep ad holders
     * and row holders from being recycled into each other.
     */
    private final static int VIEW_TYPE_ADS = 11101;
    private final static int VIEW_TYPE_LIST_ITEM = 11102;

    /**
     * Kept by reference from the caller; adapter positions index straight into it, so ad
     * placeholders occupy real slots in the list.
     */
    private List<Object> mDataList;
    private UberCategoryFragment listener;

    private FragmentActivity fragmentActivity;
    /**
     * The MATERIAL palette maps a key string to a fixed color, so the same name always gets the
     * same badge color.
     */
    ColorGenerator colorGenerator;

    /**
     * One ad view for the whole adapter, either passed in or created by initAdView; it is moved
     * between containers rather than duplicated, because a View can have only one parent.
     */
    private NativeAppInstallAdView adView;
    private AdLoader adLoader;

    /**
     * If adView is non-null here, the creation branch of initAdView is skipped, adLoader stays
     * null, and this adapter sends no ad request.
     */
    public UberMusicTalkCategoryAdapter(List<Object> items, FragmentActivity context, UberCategoryFragment fragment, NativeAppInstallAdView adView){
        this.mDataList = items;
        this.listener = fragment;
        this.fragmentActivity = context;
        this.colorGenerator = ColorGenerator.MATERIAL;
        this.adView = adView;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The ad layout supplies the FrameLayout that receives the shared adView.
        if (viewType == VIEW_TYPE_ADS) {
            View bannerLayoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.custom_search_adview_container, parent, false);
            return new MusicTalkAdViewHolder(bannerLayoutView);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_uber_cat_recycler_cv_layout, parent, false);
        return new UberMusicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position != RecyclerView.NO_POSITION) {
            if (getItemViewType(position) == VIEW_TYPE_ADS) {
                // This runs on every bind of an ad row, so scrolling an ad slot back into view
                // asks for a fresh ad whenever the loader is idle.
                initAdView();
                MusicTalkAdViewHolder adHolder = (MusicTalkAdViewHolder) holder;
                if (adHolder != null && adView != null) {
                    int childCount = adHolder.adContainer.getChildCount();
                    // Only an empty container receives the ad view; a recycled holder that already
                    // holds it keeps it, which avoids reparenting on every bind.
                    if (childCount == 0) {
                        adHolder.adContainer.removeAllViews();
                        try {
                            // The view is first detached from any earlier container, because
                            // addView throws IllegalStateException for a view that still has a
                            // parent; this is how the single ad moves to whichever slot bound
                            // last.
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
                // Only String items are drawn; a row of any other non-ad type keeps whatever
                // contents its recycled views last showed.
                Object item = mDataList.get(position);
                if (item instanceof String) {
                    final UberMusicViewHolder mHolder = (UberMusicViewHolder) holder;
                    mHolder.stationName.setText((String) mDataList.get(position));
                    // An empty name would make charAt(0) throw, so it falls back to '#' colored by
                    // the key '#'. Example: "jazz" gives the badge "J", colored by the key "jazz".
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

        // The count includes ad placeholders, so every position maps one-to-one onto mDataList.
        return mDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (mDataList.get(position) instanceof NativeAdTempModel) {
            return VIEW_TYPE_ADS;
        } else {
            return VIEW_TYPE_LIST_ITEM;
        }
    }

    /**
     * Builds a 50x50 round badge. The color comes from colorKey rather than from text, so "Jazz"
     * and "jam" share the letter J but can get different colors.
     */
    private TextDrawable getImageDrawable(String text, String colorKey)
    {
        int color = colorGenerator.getColor(colorKey);

        return TextDrawable.builder()
                .beginConfig()
                .width(50)
                .height(50)
                .endConfig()
                .buildRound(text, color);
    }

    /**
     * Row holder; the whole row is the click target, and the holder forwards taps to the fragment.
     */
    public class UberMusicViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        public final TextView stationName,stationGenre;
        public final CircleImageView stationImage;
        public final ImageView stationActionMenu;

        public UberMusicViewHolder(View view) {
            super(view);
            stationName = view.findViewById(R.id.custom_two_text_title);
            stationGenre = view.findViewById(R.id.custom_two_text_subtitle);
            stationImage = view.findViewById(R.id.custom_two_text_imageView);
            stationActionMenu = view.findViewById(R.id.custom_two_text_imagebutton);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition reflects moves made after binding; NO_POSITION, seen while a
            // layout change is pending, is ignored. The raw list element is passed on.
            int pos = getAdapterPosition();
            if(listener != null){
                if (pos != RecyclerView.NO_POSITION) {
                    listener.onItemClick(mDataList.get(pos), pos);
                }
            }

        }

    }
    /**
     * Holds only the container; the ad content itself lives in the adapter's shared adView.
     */
    private static class MusicTalkAdViewHolder extends RecyclerView.ViewHolder {

        FrameLayout adContainer;

        public MusicTalkAdViewHolder(View itemView) {
            super(itemView);

            adContainer = itemView.findViewById(R.id.ad_container);
        }
    }

    /**
     * Creates the ad view and its loader once, then starts a request whenever the loader is not
     * busy. Any exception is logged and swallowed, so the list keeps working without an ad.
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
                            // A failure is only passed on to the base class, so the slot keeps
                            // whatever it already showed.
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
                    // When the helper reports type 1, its non-personalised bundle is attached as
                    // AdMob network extras; otherwise a plain request is built.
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
     * Each asset view is registered with the ad view and then filled, and setNativeAd comes last
     * so the SDK can attach the ad to those registered views. This runs inside the loader
     * callback, which catches any exception.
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
        // Raises the fragment's flag once an ad has been filled in; unlike onClick, this line does
        // not check listener for null.
        listener.isAfterBindView = true;

    }

    /**
     * Lets the fragment request a new ad into the existing view without rebinding any rows; it is
     * skipped while a load is in progress.
     */
    public void refreshAd() {
        initAdView();
    }

}
