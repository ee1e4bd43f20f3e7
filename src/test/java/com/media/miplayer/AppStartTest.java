/*
 * Runs the real launch path in Robolectric. With the guide marked as seen, it checks that the
 * launcher passes to the Shoutcast screen with its toolbar, drawer, two tabs and visible button.
 */
package com.media.miplayer;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.media.miplayer.activities.ShoutcastActivity;
import com.media.miplayer.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherReachesShoutcastScreenOnceGuideWasSeen() {
        AppHost host = new AppHost();
        // Set before launch so the launcher reads it when it decides where to go next.
        PreferenceHelper.setAppTemplateVisibility(host.app(), true);
        host.launch();
        host.pump(1000);
        // follow starts the activity the launcher asked for during the pumped second. It returns
        // null if none was asked for, and the instanceof check then fails.
        Activity screen = host.follow();

        assertTrue(screen instanceof ShoutcastActivity);
        assertNotNull(screen.findViewById(R.id.toolbar));
        assertTrue(screen.findViewById(R.id.navigationDrawer) instanceof DrawerLayout);
        assertTrue(screen.findViewById(R.id.navigationView) instanceof NavigationView);
        assertEquals(2, ((TabLayout) screen.findViewById(R.id.tabs_view_tabs)).getTabCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fab).getVisibility());
    }
}
