/*
 * Shows the activity_main_uber layout, sets up its toolbar through the inherited initializeToolbar
 * and titles the recents task with nav_draw_uber.
 */
package com.media.miplayer.activities;

import android.os.Bundle;

import com.media.miplayer.R;

public class UberActivity extends BaseActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_uber);
        initializeToolbar();
        setTaskTitle(getString(R.string.nav_draw_uber));
    }
}
