/*
 * Holds the pages and their tab titles in two parallel lists, so position n in the pager is the
 * nth addFrag call. Pages must be added before the pager first reads the count. getItem hands back
 * the same stored fragment each time it is asked.
 */
package com.media.miplayer.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab pages with their titles, in the order they are added.
 */
public class ShoutcastPagerAdapter extends FragmentStatePagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public ShoutcastPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
    }

    public void addFrag(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
