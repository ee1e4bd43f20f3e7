/*
 * Shows the settings list under the toolbar from BaseActivity. SettingsFragment goes in through
 * the platform fragment manager only on first creation, since a recreated activity gets the
 * fragment back from that manager.
 */
package com.media.miplayer.ui;

import android.os.Bundle;

import com.media.miplayer.R;
import com.media.miplayer.activities.BaseActivity;
import com.media.miplayer.fragments.SettingsFragment;

/**
 * Settings screen: the settings list under the drawer's toolbar.
 */
public class Settings extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initializeToolbar();
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.settings_container, new SettingsFragment()).commit();
        }
    }
}
