package com.media.miplayer.ui;

import android.content.pm.ActivityInfo;

import com.media.miplayer.activities.ThemeActivity;

/**
 * Themed base of the full-screen app pages (the app guide).
 */
public abstract class BaseAppActivity extends ThemeActivity {

    /**
     * The guide's pictures are laid out for portrait.
     */
    protected void initOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
