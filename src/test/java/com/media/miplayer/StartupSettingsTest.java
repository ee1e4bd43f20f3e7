/*
 * Robolectric tests of the startup flow and the settings screen. Startup goes from SplashActivity
 * to the AppTemplateActivity guide, the EEA consent dialog or the offline dialog, and on to the
 * chosen start screen. Other tests cover the drawer and the preferences in ui.Settings. startApp
 * launches the app and follows the activity it moves on to; PreferenceHelper values set in a test
 * carry over to later launches in that test. setNetwork both switches the host's network and sends
 * a sticky connectivity broadcast. Several tests count receivers for CONNECTIVITY_ACTION before
 * and after, to show that waiting for the network leaves none registered.
 */
package com.media.miplayer;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.media.miplayer.activities.AppTemplateActivity;
import com.media.miplayer.activities.FavoriteActivity;
import com.media.miplayer.activities.RecentActivity;
import com.media.miplayer.activities.ShoutcastActivity;
import com.media.miplayer.activities.SplashActivity;
import com.media.miplayer.activities.UberActivity;
import com.media.miplayer.utils.EEAConsentHelper;
import com.media.miplayer.utils.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;

import standin.StationServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartupSettingsTest {
    private AppHost host;

    @Before
    public void startServer() throws Exception {
        StationServer.start();
        host = new AppHost();
    }

    private void setNetwork(boolean on) {
        host.setNetwork(on);
        // the system announces the change, sticky, so a receiver registered later hears it at once
        host.app().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.pump(300);
    }

    /**
     * Returns whatever activity the launcher moved on to within a 1000 ms pump, which may be the
     * guide, the start screen or null.
     */
    private Activity startApp() {
        host.launch();
        host.pump(1000);
        return host.follow();
    }

    /**
     * The cast fails if the latest dialog is not a support AlertDialog.
     */
    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private Activity openSettings() {
        // Written with its full package because android.provider.Settings is also imported here.
        Intent intent = new Intent(host.app(), com.media.miplayer.ui.Settings.class);
        Activity settings = host.start(intent);
        host.pump(200);
        return settings;
    }

    private PreferenceFragment settingsFragment(Activity settings) {
        // The settings screen uses the platform FragmentManager, not the support one.
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.settings_container);
    }

    /**
     * Calls the preference's click listener directly; this throws NullPointerException if the
     * preference has none.
     */
    private static void click(Preference preference) {
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    @Test
    public void firstStartShowsTheGuideWhoseDoneOpensTheStartScreenAndItIsNotShownAgain() {
        Activity guide = startApp();
        assertTrue(guide instanceof AppTemplateActivity);
        ViewPager pages = guide.findViewById(R.id.app_temp_pager);
        TextView next = guide.findViewById(R.id.app_temp_next_button);
        assertEquals(4, pages.getAdapter().getCount());
        for (int page = 0; page < 3; page++) {
            assertEquals(host.app().getString(R.string.app_temp_next), next.getText().toString());
            next.performClick();
            host.pump(500);
        }
        assertEquals(3, pages.getCurrentItem());
        assertEquals(host.app().getString(R.string.app_temp_done), next.getText().toString());
        next.performClick();
        assertTrue(host.follow() instanceof ShoutcastActivity);
        assertTrue(guide.isFinishing());

        assertTrue(startApp() instanceof ShoutcastActivity);
    }

    @Test
    public void anEeaUserIsAskedForConsentOnceAndOthersGoStraightOn() {
        // Marks the guide as seen, so launches go through the consent check instead.
        PreferenceHelper.setAppTemplateVisibility(host.app(), true);
        assertTrue(startApp() instanceof ShoutcastActivity);
        // Outside the EEA no dialog is shown and the consent ad type stays 0.
        assertEquals(0, EEAConsentHelper.getInstance().getEEAConsentAdType(host.app()));

        // A SIM country of de makes the launch show the consent form. The negative button stores
        // ad type 1 and the app goes on to ShoutcastActivity.
        shadowOf((TelephonyManager) host.app().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("de");
        host.launch();
        host.pump(300);
        AlertDialog form = dialog();
        assertEquals(host.app().getString(R.string.consent_form_message), message(form));
        form.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.pump(1000);
        assertEquals(1, EEAConsentHelper.getInstance().getEEAConsentAdType(host.app()));
        assertTrue(host.follow() instanceof ShoutcastActivity);

        assertTrue(startApp() instanceof ShoutcastActivity);
        // The latest dialog is still the earlier form, so the next start asks for no consent.
        assertEquals(form, dialog());
    }

    @Test
    public void withNoNetworkTheSplashWaitsWithItsDialogAndGoesOnWhenTheNetworkReturns() {
        PreferenceHelper.setAppTemplateVisibility(host.app(), true);
        // The network is switched off once before the launch and twice after it. The splash still
        // shows exactly one dialog, so repeated broadcasts do not stack dialogs.
        setNetwork(false);
        Activity splash = host.launch();
        setNetwork(false);
        setNetwork(false);
        AlertDialog offline = dialog();
        assertTrue(offline.isShowing());
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
        assertEquals(host.app().getString(R.string.auto_internet_connectivity_error_message), message(offline));
        // The positive button starts the system settings for a result, and the splash moves on to
        // no other activity.
        offline.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump(100);
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(splash).getNextStartedActivityForResult().intent.getAction());
        assertNull(host.follow());
        // back from the settings it goes on waiting, with the one receiver it has
        Intent connectivity = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        int listening = shadowOf(host.app()).getReceiversForIntent(connectivity).size();
        shadowOf(splash).receiveResult(new Intent(Settings.ACTION_SETTINGS), Activity.RESULT_CANCELED, null);
        assertEquals(listening, shadowOf(host.app()).getReceiversForIntent(connectivity).size());
        // and shows its dialog again, once
        host.pump(300);
        assertTrue(dialog().isShowing());
        assertEquals(host.app().getString(R.string.auto_internet_connectivity_error_message), message(dialog()));
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());

        // Once the network returns, the dialog is dismissed and the splash moves on to
        // ShoutcastActivity.
        setNetwork(true);
        host.pump(1000);
        assertFalse(offline.isShowing());
        assertTrue(host.follow() instanceof ShoutcastActivity);

        setNetwork(false);
        Activity again = host.launch();
        setNetwork(false);
        // The negative button of the offline dialog finishes the splash.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.pump(100);
        assertTrue(again.isFinishing());
    }

    @Test
    public void eachDrawerItemOpensItsScreenAndTheCurrentOneIsChecked() {
        // The two arrays are parallel: items[i] must open screens[i]. screen is reassigned each
        // turn, so every drawer is opened from the screen reached last, ending back on
        // ShoutcastActivity.
        int[] items = {R.id.uber, R.id.favorite, R.id.recent, R.id.settings, R.id.shoutcast};
        Class<?>[] screens = {UberActivity.class, FavoriteActivity.class, RecentActivity.class,
                com.media.miplayer.ui.Settings.class, ShoutcastActivity.class};
        Activity screen = host.start(new Intent(host.app(), ShoutcastActivity.class));
        for (int i = 0; i < items.length; i++) {
            NavigationView navigation = screen.findViewById(R.id.navigationView);
            DrawerLayout drawer = screen.findViewById(R.id.navigationDrawer);
            drawer.openDrawer(GravityCompat.START, false);
            navigation.getMenu().performIdentifierAction(items[i], 0);
            drawer.closeDrawer(GravityCompat.START, false); // where the closing slide ends
            screen = host.follow();
            host.pump(200);
            assertEquals(screens[i], screen.getClass());
            // Each new screen shows its own drawer item as checked.
            assertEquals(items[i], ((NavigationView) screen.findViewById(R.id.navigationView)).getCheckedItem().getItemId());
        }
    }

    @Test
    public void theStartupScreenSettingChoosesTheScreenOfTheNextStart() {
        PreferenceHelper.setAppTemplateVisibility(host.app(), true);
        Activity settings = openSettings();
        ListPreference startup = (ListPreference) settingsFragment(settings).findPreference("setting_general_startup_screen");
        // The summary starts as nav_draw_shoutcast. Changing the value to "3" shows
        // nav_draw_favorite, and the next start opens FavoriteActivity.
        assertEquals(host.app().getString(R.string.nav_draw_shoutcast), startup.getSummary().toString());
        startup.getOnPreferenceChangeListener().onPreferenceChange(startup, "3");
        assertEquals(host.app().getString(R.string.nav_draw_favorite), startup.getSummary().toString());

        assertTrue(startApp() instanceof FavoriteActivity);
    }

    @Test
    public void theDarkBackgroundRestartsTheAppInNightMode() {
        PreferenceHelper.setAppTemplateVisibility(host.app(), true);
        Activity settings = openSettings();
        ListPreference background = (ListPreference) settingsFragment(settings).findPreference("setting_app_background_theme");
        // The replacement manager allows every permission check, which includes putting the old
        // manager back. It turns only the exit call into a SecurityException, so the process keeps
        // running; finally restores the previous manager.
        SecurityManager system = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("the process ends here");
            }
        });
        boolean ended = false;
        try {
            // Choosing "2" makes the handler start SplashActivity and then try to end the process;
            // the caught exception marks that attempt.
            background.getOnPreferenceChangeListener().onPreferenceChange(background, "2");
        } catch (SecurityException exit) {
            ended = true;
        } finally {
            System.setSecurityManager(system);
        }
        assertTrue(ended);
        assertEquals(SplashActivity.class.getName(), shadowOf(host.app()).getNextStartedActivity().getComponent().getClassName());

        startApp();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The default night mode is static and would otherwise carry into later tests.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    @Test
    public void theThemeColourDialogMarksTheCurrentColourAndAChoiceRecoloursTheScreens() {
        Activity settings = openSettings();
        click(settingsFragment(settings).findPreference("setting_choose_color"));
        host.pump(200);
        DialogFragment picker = (DialogFragment) settings.getFragmentManager().findFragmentByTag("themeColorDialog");
        RecyclerView swatches = picker.getView().findViewById(R.id.dialog_rc_theme);
        // The dialog's list is not in a laid-out window. Measuring it and laying it out at 900 by
        // 3000 makes holders exist for positions 0 and 9.
        swatches.measure(0, 0);
        swatches.layout(0, 0, 900, 3000);
        assertEquals(21, swatches.getAdapter().getItemCount());
        // Of the 21 swatches, position 9 is marked as the current colour while the default
        // AppTheme is set, and position 0 is not.
        assertEquals(View.VISIBLE, swatches.findViewHolderForAdapterPosition(9).itemView.findViewById(R.id.frameSelected).getVisibility());
        assertEquals(View.GONE, swatches.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.frameSelected).getVisibility());

        // Cancel removes the picker and leaves the theme at AppTheme.
        picker.getView().findViewById(R.id.cancel).performClick();
        host.pump(200);
        assertFalse(picker.isAdded());
        assertEquals(R.style.AppTheme, PreferenceHelper.getTheme(host.app()));

        // a picker brought back by a recreation closes on cancel too
        click(settingsFragment(host.current).findPreference("setting_choose_color"));
        host.pump(200);
        // Recreating the activity with the picker open brings the picker back in the new activity,
        // found again by its tag; its cancel must remove it as well.
        host.current.recreate();
        host.pump(200);
        picker = (DialogFragment) host.current.getFragmentManager().findFragmentByTag("themeColorDialog");
        picker.getView().findViewById(R.id.cancel).performClick();
        host.pump(200);
        assertFalse(picker.isAdded());

        settings = host.current;
        click(settingsFragment(settings).findPreference("setting_choose_color"));
        host.pump(200);
        picker = (DialogFragment) settings.getFragmentManager().findFragmentByTag("themeColorDialog");
        swatches = picker.getView().findViewById(R.id.dialog_rc_theme);
        swatches.measure(0, 0);
        swatches.layout(0, 0, 900, 3000);
        // Swatch 0 sets the Red theme. The current activity's colorPrimary then resolves to
        // redPrimary.
        swatches.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.button).performClick();
        host.pump(300);
        assertEquals(R.style.Red, PreferenceHelper.getTheme(host.app()));
        TypedValue primary = new TypedValue();
        host.current.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        assertEquals(host.app().getColor(R.color.redPrimary), primary.data);
    }

    @Test
    public void theGuideRateUsSocialAndConsentEntries() {
        Activity settings = openSettings();
        PreferenceFragment fragment = settingsFragment(settings);
        // Outside the EEA the consent entry is not in the settings at all.
        assertNull(fragment.findPreference("setting_user_consent_key"));

        click(fragment.findPreference("setting_social_rateus_key"));
        // Rate us opens a market details link for the app's package, and the social entry starts
        // an ACTION_VIEW intent.
        assertEquals("market://details?id=com.media.miplayer", shadowOf(host.app()).getNextStartedActivity().getData().toString());
        click(fragment.findPreference("setting_social_fb_key"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(host.app()).getNextStartedActivity().getAction());

        click(fragment.findPreference("setting_social_guideme_key"));
        Activity guide = host.follow();
        assertTrue(guide instanceof AppTemplateActivity);
        ((ViewPager) guide.findViewById(R.id.app_temp_pager)).setCurrentItem(3);
        host.pump(200);
        // Done on page 3 finishes a guide opened from the settings.
        guide.findViewById(R.id.app_temp_next_button).performClick();
        assertTrue(guide.isFinishing());

        // With a SIM country of fr the consent entry appears with the not_set_desc summary.
        // Accepting the form changes the summary to personalized_ads_desc.
        shadowOf((TelephonyManager) host.app().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("fr");
        Activity eea = openSettings();
        Preference consent = settingsFragment(eea).findPreference("setting_user_consent_key");
        assertEquals(host.app().getString(R.string.not_set_desc), consent.getSummary().toString());
        click(consent);
        AlertDialog form = dialog();
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump(100);
        assertEquals(host.app().getString(R.string.personalized_ads_desc), consent.getSummary().toString());

        // offline, the entry waits for the network, and stops waiting once it is back or the screen is left
        Intent connectivity = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        int listening = shadowOf(host.app()).getReceiversForIntent(connectivity).size();
        setNetwork(false);
        click(consent);
        setNetwork(false);
        host.pump(200);
        AlertDialog offline = dialog();
        // Offline, a tap on the consent entry shows the settings variant of the connectivity
        // message.
        assertEquals(host.app().getString(R.string.auto_internet_connectivity_error_message_settings), message(offline));
        offline.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.pump(100);
        assertFalse(offline.isShowing());
        // back from the Wi-Fi picker, still offline, a tap shows the dialog again, once
        click(consent);
        host.pump(500);
        assertTrue(dialog().isShowing());
        assertEquals(host.app().getString(R.string.auto_internet_connectivity_error_message_settings), message(dialog()));
        // A second tap while offline leaves exactly one dialog showing.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
        setNetwork(true);
        // With the network back, the receiver count returns to the count taken before the offline
        // taps.
        assertEquals(listening, shadowOf(host.app()).getReceiversForIntent(connectivity).size());
        setNetwork(false);
        click(consent);
        host.close();
        // Leaving the screen while it still waits offline also brings the receiver count back to
        // that baseline.
        assertEquals(listening, shadowOf(host.app()).getReceiversForIntent(connectivity).size());
    }
}
