/*
 * Binds a mixed list of station entries and native-ad placeholders into a RecyclerView, using one
 * of two row layouts depending on the entry's type. Station rows show the name, the genre and at
 * most one of two loading indicators. The indicator is chosen by matching the row's station id
 * against the application's current playing model and reading the application's global state. Ad
 * rows only inflate a container and look up its frame. A click on a station row passes the station
 * and its adapter position to the listener given at construction.
 */
package com.media.miplayer.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.media.miplayer.R;
import com.media.miplayer.interfaces.OnRecyclerItemClickListener;
import com.media.miplayer.models.NativeAdTempModel;
import com.media.miplayer.models.StationModel;
import com.media.miplayer.utils.AppApplication;
import com.media.miplayer.utils.Constants;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.List;

public class RecentsAdapterFinal extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These two ints are only view-type tags: getItemViewType returns them and onCreateViewHolder
     * switches on them, with any value other than VIEW_TYPE_ADS getting the station layout.
     */
    private static final int VIEW_TYPE_ADS = 11101;
    private static final int VIEW_TYPE_LIST_ITEM = 11102;
    private OnRecyclerItemClickListener listener;
    ColorGenerator colorGenerator = ColorGenerator.MATERIAL;
    /**
     * Holds the caller's list by reference with no copy, so the caller's later changes show up
     * after a notify call.
     */
    List<Object> mDataList;

    public RecentsAdapterFinal(List<Object> stationArrayList, OnRecyclerItemClickListener recentsFragment) {
        mDataList = stationArrayList;
        listener = recentsFragment;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_ADS:
                View adsView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.custom_search_adview_container, parent, false);
                return new RecentsAdViewHolder(adsView);
            default:
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.custom_recent_recycler_cv_layout_2, parent, false);
                return new RecentsViewHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any entry that is not a NativeAdTempModel, null included, gets the station row type.
        if (mDataList.get(position) instanceof NativeAdTempModel) {
            return VIEW_TYPE_ADS;
        } else {
            return VIEW_TYPE_LIST_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Ad rows fail the instanceof test and keep their layout as inflated.
        if (position != RecyclerView.NO_POSITION && mDataList.get(position) instanceof StationModel) {
            final StationModel station = (StationModel) mDataList.get(position);
            if (station != null) {
                final RecentsViewHolder recentsViewHolder = (RecentsViewHolder) holder;
                // Both indicators are set on every bind because holders are recycled; otherwise a
                // holder that last showed the playing station would carry its indicator onto
                // another station's row.
                if (AppApplication.getInstance().getCurrentPlayingModel() != null) {
                    // TextUtils.equals also treats two null ids as equal, so a playing model and a
                    // station that both lack an id count as a match.
                    if (TextUtils.equals(AppApplication.getInstance().getCurrentPlayingModel().getStationId(),
                            station.getStationId())) {
                        // Global state 1 shows the buffering indicator, 2 the playing indicator
                        switch (AppApplication.getInstance().getGlobalState()) {
                            case 1:
                                // Each case changes visibility only when its indicator is not
                                // already the one shown.
                                if (recentsViewHolder.avIndicator1.getVisibility() != View.VISIBLE) {
                                    recentsViewHolder.avIndicator.setVisibility(View.GONE);
                                    recentsViewHolder.avIndicator1.setVisibility(View.VISIBLE);
                                }
                                break;
                            case 2:
                                if (recentsViewHolder.avIndicator.getVisibility() != View.VISIBLE) {
                                    recentsViewHolder.avIndicator.setVisibility(View.VISIBLE);
                                    recentsViewHolder.avIndicator1.setVisibility(View.GONE);
                                }
                                break;
                            // Any global state other than 1 or 2 hides both indicators on the
                            // playing station's row.
                            default:
                                if (recentsViewHolder.avIndicator.getVisibility() != View.GONE || recentsViewHolder.avIndicator1.getVisibility() != View.GONE) {
                                    recentsViewHolder.avIndicator.setVisibility(View.GONE);
                                    recentsViewHolder.avIndicator1.setVisibility(View.GONE);
                                }
                                break;
                        }
                    } else {
                        recentsViewHolder.avIndicator.setVisibility(View.GONE);
                        recentsViewHolder.avIndicator1.setVisibility(View.GONE);
                    }
                } else {
                    recentsViewHolder.avIndicator.setVisibility(View.GONE);
                    recentsViewHolder.avIndicator1.setVisibility(View.GONE);
                }
                recentsViewHolder.stationName.setText(station.getStationName());
                // A user-added stream shows a dash in place of the genre.
                if (station.getDirectoryType() == Constants.STREAM_TYPE_USER_ADDED) {
                    recentsViewHolder.stationGenre.setText("-");
                } else {
                    recentsViewHolder.stationGenre.setVisibility(View.VISIBLE);
                    recentsViewHolder.stationGenre.setText(station.getStationGenre());
                }
            }
        }

    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Inner, not static, so the click handler can read the adapter's mDataList and listener.
     */
    public class RecentsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final View view;
        public final TextView stationName;
        public final TextView stationGenre;
        private AVLoadingIndicatorView avIndicator, avIndicator1;

        private RecentsViewHolder(View view) {
            super(view);
            this.view = view;
            stationName = (TextView) view.findViewById(R.id.custom_two_text_title);
            stationGenre = (TextView) view.findViewById(R.id.custom_two_text_subtitle);
            avIndicator = (AVLoadingIndicatorView) view.findViewById(R.id.avIndicator);
            avIndicator1 = (AVLoadingIndicatorView) view.findViewById(R.id.avIndicator1);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // getAdapterPosition() returns NO_POSITION while the holder is unbound or a layout is
            // pending. Reading the list there would throw.
            if (position != RecyclerView.NO_POSITION) {
                // The cast expects a StationModel at this position; ad entries never reach here,
                // because they get RecentsAdViewHolder, which sets no click listener.
                StationModel station = (StationModel) mDataList.get(position);
                if (station != null) {
                    if (listener != null) {
                        listener.onItemClick(station, position);
                    }
                }
            }
        }
    }

    /**
     * Keeps only a reference to the ad_container frame; this adapter adds nothing to it.
     */
    private static class RecentsAdViewHolder extends RecyclerView.ViewHolder {
        FrameLayout adContainer;

        public RecentsAdViewHolder(View itemView) {
            super(itemView);
            adContainer = (FrameLayout) itemView.findViewById(R.id.ad_container);
        }
    }
}
