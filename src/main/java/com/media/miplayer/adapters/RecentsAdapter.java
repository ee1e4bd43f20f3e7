package com.media.miplayer.adapters;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.media.miplayer.fragments.RecentFragment;

import java.util.List;

/**
 * The recents screen's list: the same station rows as the full player's recents strip, each row
 * handing its tap to RecentFragment.
 */
public class RecentsAdapter extends RecentsAdapterFinal {

    public RecentsAdapter(List<Object> dataList, FragmentActivity activity, RecyclerView recyclerView,
                          RecentFragment listener, NativeAppInstallAdView adView) {
        super(dataList, listener);
    }

    /**
     * The ad row stays empty: no ad is served in this version.
     */
    public void refreshAd() {
    }
}
