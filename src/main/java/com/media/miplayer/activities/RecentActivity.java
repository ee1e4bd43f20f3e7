package com.media.miplayer.activities;

import android.os.Bundle;

import com.media.miplayer.R;

/**
 * Recents screen: the recents layout under a toolbar titled with the recents label.
 */
public class RecentActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent);
        initializeToolbar();
        setTaskTitle(getString(R.string.nav_draw_recent));
    }
}
