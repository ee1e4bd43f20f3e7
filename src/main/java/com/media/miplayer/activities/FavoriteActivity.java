/*
 * Shows the favorites screen: sets its layout, then sets up the toolbar and titles the screen from
 * the favorites string resource.
 */
package com.media.miplayer.activities;

import android.os.Bundle;

import com.media.miplayer.R;

public class FavoriteActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        initializeToolbar();
        setTaskTitle(getString(R.string.nav_draw_favorite));
    }
}
