package com.media.miplayer.adapters;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;

/**
 * The result pages of one query. A new query comes with a new adapter, so no page of an earlier
 * query is kept.
 */
public class SearchPagerAdapter extends ShoutcastPagerAdapter {

    public SearchPagerAdapter(FragmentManager fm, Context context, String searchText) {
        super(fm, context);
    }

    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }
}
