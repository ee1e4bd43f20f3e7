package com.media.miplayer.adapters;

import android.content.Context;
import android.support.v4.app.FragmentManager;

/**
 * The Uber screen's Music and Talk pages.
 */
public class UberPagerAdapter extends ShoutcastPagerAdapter {

    public UberPagerAdapter(FragmentManager fm, Context context) {
        super(fm, context);
    }
}
