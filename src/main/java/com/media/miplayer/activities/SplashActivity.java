/*
 * Full-screen splash screen that resets the application singleton's state and then applies the
 * stored background-theme choice as night or day mode, both to AppCompat's default and to the
 * system UiModeManager.
 */
package com.media.miplayer.activities;

import android.app.UiModeManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.view.WindowManager;

import com.media.miplayer.R;
import com.media.miplayer.utils.AppApplication;
import com.media.miplayer.utils.PreferenceHelper;

public class SplashActivity extends ThemeActivity {

    public SplashActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flags are set before setContentView, while ThemeActivity's theme setup
        // has already run inside super.onCreate.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash);
        AppApplication.getInstance().reset();
        final UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // Only the stored value "2" selects night mode; any other value, null included, falls to
        // day mode.
        if(TextUtils.equals(PreferenceHelper.getBackgroundTheme(getApplicationContext()),"2")) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            // getSystemService may return null, so only the UiModeManager call is guarded; the
            // AppCompat default is set either way.
            if (uiModeManager != null) {
                uiModeManager.setNightMode(UiModeManager.MODE_NIGHT_YES);
            }
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            if (uiModeManager != null) {
                uiModeManager.setNightMode(UiModeManager.MODE_NIGHT_NO);
            }
        }
    }


}
