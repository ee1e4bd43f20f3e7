/*
 * Inflates a layout that declares the template fragment, after calling initOrientation. It records
 * whether the launching intent carried the settings flag, and shouldFinishActivity reports that
 * flag.
 */
package com.media.miplayer.activities;

import android.os.Bundle;

import com.media.miplayer.R;
import com.media.miplayer.fragments.AppTemplateFragment;
import com.media.miplayer.ui.BaseAppActivity;

public class AppTemplateActivity extends BaseAppActivity {
    public static final String IS_FROM_SETTINGS = "is_call_from_settings";

    private AppTemplateFragment mAppTemplateFragment;

    private boolean shouldFinishActivity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initOrientation();
        setContentView(R.layout.activity_app_template);

        // The lookup runs only on a fresh start, so after recreation mAppTemplateFragment stays
        // null.
        if (savedInstanceState == null) {
            mAppTemplateFragment = (AppTemplateFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.app_temp_fragment);
        }

        if (getIntent() != null) {
            // A missing extra defaults to false, so the flag becomes true only when the caller
            // passes true.
            if (getIntent().getBooleanExtra(IS_FROM_SETTINGS, false)) {
                shouldFinishActivity = true;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored on this screen.
    }

    /**
     * Only reports the flag; nothing here finishes the activity.
     */
    public boolean shouldFinishActivity() {
        return shouldFinishActivity;
    }
}
