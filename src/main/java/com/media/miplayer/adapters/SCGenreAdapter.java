/*
 * Shows genre entries and native app-install ad rows in a RecyclerView, and filters the list with
 * animated item changes. Genre rows show the name and count as HTML, plus a round letter drawable
 * whose colour is keyed on count plus name. Every ad row shares one NativeAppInstallAdView.
 * initAdView creates it lazily and requests ads, and each ad bind moves the view into that row's
 * empty container. When an ad arrives, its assets are copied into the view and a flag is set on
 * the fragment. getFilteredList builds a new list from the application's genre list, and animateTo
 * edits mDataList in place to match it.
 */
package com.media.miplayer.adapters;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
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
import com.media.miplayer.fragments.SCGenreFragment;
import com.media.miplayer.interfaces.OnRecyclerItemClickListener;
import com.media.miplayer.models.NativeAdTempModel;
import com.media.miplayer.models.SCGenreDataModel;
import com.media.miplayer.utils.AppApplication;
import com.media.miplayer.utils.EEAConsentHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class SCGenreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_ADS = 11101;
    private static final int VIEW_TYPE_LIST_ITEM = 11102;
    private List<Object> mDataList;
    private ColorGenerator colorGenerator = ColorGenerator.MATERIAL;
    private OnRecyclerItemClickListener listener;
    private FragmentActivity fragmentActivity;
    private AdLoader adLoader;
    /**
     * May come from the constructor; when null, initAdView inflates one, and the same instance is
     * reused for every ad row.
     */
    private NativeAppInstallAdView adView;
    /**
     * Read for its mIsSearching flag and written through isAfterBindView. The constructor's
     * genreFragment argument is stored separately, as the click listener.
     */
    private SCGenreFragment scGenreFragment;
    private RecyclerView recyclerView;

    public SCGenreAdapter(List<Object> stationArrayList, FragmentActivity fragmentActivity, SCGenreFragment genreFragment,
                          RecyclerView recyclerView, SCGenreFragment scGenreFragment, NativeAppInstallAdView adView) {
        mDataList = stationArrayList;
        this.fragmentActivity = fragmentActivity;
        listener = genreFragment;
        this.recyclerView = recyclerView;
        this.scGenreFragment = scGenreFragment;
        this.adView = adView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_ADS:
                View adsView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.custom_search_adview_container, viewGroup, false);
                return new SCGenreAdViewHolder(adsView);
            default:
                View view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.custom_sc_genre_recycler_cv_layout, viewGroup, false);
                return new GenreViewHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The search check comes first, so during a search even a NativeAdTempModel entry gets a
        // genre row; onBindViewHolder then leaves it unfilled and the click handler ignores it.
        if (scGenreFragment.mIsSearching) {
            return VIEW_TYPE_LIST_ITEM;
        } else if (mDataList.get(position) instanceof NativeAdTempModel) {
            return VIEW_TYPE_ADS;
        } else {
            return VIEW_TYPE_LIST_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position != RecyclerView.NO_POSITION) {
            if (getItemViewType(position) == VIEW_TYPE_ADS) {
                // Runs on every ad bind. It builds the view and loader once, but starts a new
                // request whenever the loader is idle, so binding an ad row may fetch a fresh ad.
                initAdView();
                SCGenreAdViewHolder adHolder = (SCGenreAdViewHolder) holder;
                if (adHolder != null) {
                    // Only an empty container receives the view, so a recycled container that
                    // already holds it is left alone. The view is detached from its old parent
                    // first, because addView throws IllegalStateException for a view that already
                    // has a parent.
                    if (adView != null && adHolder.adContainer.getChildCount() == 0) {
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
                }
            } else {

                // Any item which has defined in SCGenreDataModel
                if (mDataList.get(position) instanceof SCGenreDataModel) {
                    final SCGenreDataModel genre = (SCGenreDataModel) mDataList.get(position);
                    if (genre != null) {
                        final GenreViewHolder genreViewHolder = (GenreViewHolder) holder;
                        // Html.fromHtml(String) is deprecated from API 24, so newer devices use
                        // the flags overload in legacy mode.
                        if (Build.VERSION.SDK_INT < 24) {
                            genreViewHolder.stationName.setText(Html.fromHtml(fragmentActivity.getString(R.string.genre_name_count, genre.getGenreName(), genre.getCount())));
                        } else {
                            genreViewHolder.stationName.setText(Html.fromHtml(fragmentActivity.getString(R.string.genre_name_count, genre.getGenreName(), genre.getCount()), Html.FROM_HTML_MODE_LEGACY));
                        }

                        // TextUtils.isEmpty covers null too, so an unnamed genre shows "#". For
                        // example, name "rock" with count 12 gives the letter "R" and colour key
                        // "12rock", and equal keys always get the same colour.
                        if (!TextUtils.isEmpty(genre.getGenreName())) {
                            genreViewHolder.stationImage.setImageDrawable(getImageDrawable(String.valueOf(genre.getGenreName().charAt(0)).toUpperCase(), genre.getCount() + genre.getGenreName()));
                        } else {
                            genreViewHolder.stationImage.setImageDrawable(getImageDrawable("#", genre.getCount() + "#"));
                        }
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public class GenreViewHolder extends RecyclerView.ViewHolder {
        /**
         * Only the row view and the first two widgets are used in this adapter; stationActionMenu
         * is looked up but never given a listener here.
         */
        public final View mView;
        public final TextView stationName;
        public final CircleImageView stationImage;
        public final ImageView stationActionMenu;

        public GenreViewHolder(View view) {
            super(view);
            mView = view;
            stationName = (TextView) view.findViewById(R.id.custom_two_text_title);
            stationImage = (CircleImageView) view.findViewById(R.id.custom_two_text_imageView);
            stationActionMenu = (ImageView) view.findViewById(R.id.custom_two_text_imagebutton);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // Only a row that holds an SCGenreDataModel opens a genre; a blank ad entry
                    // bound here while searching does nothing.
                    if (listener != null && position != RecyclerView.NO_POSITION && mDataList != null && mDataList.size() > 0
                            && mDataList.get(position) instanceof SCGenreDataModel) {
                        // The listener receives the genre name, not the model.
                        listener.onItemClick(((SCGenreDataModel) mDataList.get(position)).getGenreName(), position);
                    }
                }
            });
        }
    }

    /**
     * Builds a 50 by 50 round drawable showing the text on the colour that ColorGenerator.MATERIAL
     * picks for the key.
     */
    private TextDrawable getImageDrawable(String text, String colorKey) {
        int color = colorGenerator.getColor(colorKey);
        return TextDrawable.builder().beginConfig().width(50).height(50).endConfig().buildRound(text, color);
    }

    /**
     * A null or empty query returns a copy of the whole application genre list, including any
     * non-genre entries. Any other query keeps only SCGenreDataModel entries whose lowercased name
     * contains the trimmed, lowercased query. For example, " ro " matches "Rock" and "Euro". A
     * query of only spaces trims to an empty string, which every name contains, so all genres are
     * kept but ad entries are dropped.
     */
    public List<Object> getFilteredList(String query) {
        List<Object> filteredModelList = new ArrayList<>();
        if (query != null) {
            if (query.length() == 0) {
                filteredModelList.addAll(AppApplication.getInstance().getSCGenreList());
            } else {
                for (int i = 0; i < AppApplication.getInstance().getSCGenreList().size(); i++) {
                    if (AppApplication.getInstance().getSCGenreList().get(i) instanceof SCGenreDataModel) {
                        SCGenreDataModel genre = (SCGenreDataModel) AppApplication.getInstance().getSCGenreList().get(i);
                        if (genre.getGenreName().toLowerCase().contains(query.trim().toLowerCase())) {
                            filteredModelList.add(genre);
                        }
                    }
                }
            }
        } else {
            filteredModelList.addAll(AppApplication.getInstance().getSCGenreList());
        }
        return filteredModelList;
    }

    /**
     * The order matters. After the removals, mDataList keeps only entries found in models, in
     * their old order. The additions then insert the missing ones, and the moves fix the remaining
     * order, each step sending its own notification. Matching uses equals through contains and
     * indexOf.
     */
    public void animateTo(List<Object> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<Object> newModels) {
        // Walks backwards so removing index i does not shift entries that are still to be checked.
        for (int i = mDataList.size() - 1; i >= 0; i--) {
            final Object model = mDataList.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<Object> newModels) {
        // Walks forwards so each insert lands at its final index once earlier entries are in
        // place. For example, old [A, C] and new [A, B, C] insert B at 1.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final Object model = newModels.get(i);
            if (!mDataList.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<Object> newModels) {
        // indexOf finds the first equal entry, and nothing moves when it is already at its target
        // index.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final Object model = newModels.get(toPosition);
            final int fromPosition = mDataList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    private Object removeItem(int position) {
        // The list is changed before the matching notify call, so RecyclerView sees the new size
        // when it animates.
        final Object model = mDataList.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    private void addItem(int position, Object model) {
        mDataList.add(position, model);
        notifyItemInserted(position);
    }

    private void moveItem(int fromPosition, int toPosition) {
        final Object model = mDataList.remove(fromPosition);
        mDataList.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    private static class SCGenreAdViewHolder extends RecyclerView.ViewHolder {
        FrameLayout adContainer;

        public SCGenreAdViewHolder(View itemView) {
            super(itemView);
            adContainer = (FrameLayout) itemView.findViewById(R.id.ad_container);
        }
    }

    /**
     * The view and loader are built only when adView is null. When the constructor supplied an
     * adView, adLoader stays null and the check below makes no request.
     */
    private void initAdView() {
        try {
            if (adView == null) {
                adView = (NativeAppInstallAdView) fragmentActivity.getLayoutInflater()
                        .inflate(R.layout.shoutcast_row_ad_view, null);
                AdLoader.Builder builder = new AdLoader.Builder(fragmentActivity, fragmentActivity.getString(R.string.admob_app_id));
                adLoader = builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                        try {
                            // Fills the adapter's shared adView with the ad that was loaded.
                            addValuesAppInstallAdView(appInstallAd, adView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                    }
                }).build();
            }
            if (adLoader != null && !adLoader.isLoading()) {
                AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                // When the consent helper returns type 1, the request carries the helper's extras
                // bundle for AdMobAdapter.
                if (EEAConsentHelper.getInstance().getEEAConsentAdType(fragmentActivity) == 1) {
                    Bundle extras = EEAConsentHelper.getInstance().getNonPersonalisedBundle(fragmentActivity);
                    adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                }
                adLoader.loadAd(adRequestBuilder.build());
            }
        } catch (Exception e) {
            // Any exception while building or loading is printed and swallowed, so the list keeps
            // working without an ad.
            e.printStackTrace();
        }
    }

    /**
     * Adds values to AppInstallAdView.
     *
     * @param appInstallAd  AppInstallAd to present.
     * @param adView        AppInstallAdView with all the layout.
     */
    private void addValuesAppInstallAdView(NativeAppInstallAd appInstallAd, NativeAppInstallAdView adView){
        // Link the AppInstallAdView subviews (headline view, body view, etc.).
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        // The subviews are registered with the ad view before setNativeAd, so that the ad view
        // knows which of its children hold which asset.
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_install_button));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));

        adView.getHeadlineView().setBackgroundColor(Color.TRANSPARENT);
        adView.getBodyView().setBackgroundColor(Color.TRANSPARENT);
        adView.getIconView().setBackgroundColor(Color.TRANSPARENT);

        // Populate the ad view with the ad assets.
        ((TextView) adView.getHeadlineView()).setText(appInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(appInstallAd.getBody());
        ((ImageView) adView.getIconView()).setImageDrawable(appInstallAd.getIcon().getDrawable());
        ((Button) adView.getCallToActionView()).setText(appInstallAd.getCallToAction());

        // Attaching the ad comes after its assets are written into the views, and the fragment's
        // flag is set once the view is filled.
        adView.setNativeAd(appInstallAd);
        scGenreFragment.isAfterBindView = true;
    }

    /**
     * Reruns initAdView, which reuses the existing view and loader and only requests a new ad if
     * the loader is idle.
     */
    public void refreshAd(){
        initAdView();
    }
}
