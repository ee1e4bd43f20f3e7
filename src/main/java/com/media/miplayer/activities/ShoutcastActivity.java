/*
 * Shows the Shoutcast screen: sets its layout, then sets up the toolbar and titles the screen from
 * the Shoutcast string resource.
 */
package com.media.miplayer.activities;

import android.os.Bundle;

import com.media.miplayer.R;

public class ShoutcastActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_shoutcast);
        initializeToolbar();
        setTaskTitle(getString(R.string.nav_draw_shoutcast));
    }
}
