/*
 * Builds the settings screen from an XML preference resource and routes taps and value changes on
 * five clickable preferences and two list preferences through this fragment, which acts as their
 * listener. A tap opens a social page, the store listing, the guide screen, the theme picker or
 * the ad consent form. A list change is saved through PreferenceHelper and updates its summary,
 * and a background theme change restarts the app. Asking for the consent form while offline
 * registers a connectivity receiver, which shows a no-network dialog until the network returns.
 * The tap path, the receiver callback and onDestroy share receiver and mDialog.
 */
package com.media.miplayer.fragments;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Toast;

import com.media.miplayer.R;
import com.media.miplayer.activities.AppTemplateActivity;
import com.media.miplayer.activities.SplashActivity;
import com.media.miplayer.utils.AppApplication;
import com.media.miplayer.utils.AppStartupScreen;
import com.media.miplayer.utils.ConnectivityStatus;
import com.media.miplayer.utils.EEAConsentHelper;
import com.media.miplayer.utils.PreferenceHelper;
import com.media.miplayer.utils.ThemeColorDialog;

/**
 * The fragment is both the click and change listener for its preferences and the theme dialog's
 * callback, so each handler dispatches on the preference key.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SettingsFragment extends PreferenceFragment implements
    Preference.OnPreferenceClickListener,
    Preference.OnPreferenceChangeListener,
    ThemeColorDialog.ThemeColorCallback {

  /**
   * Keys must match those in the settings_fragment XML, because findPreference returns null for an
   * absent key and initView then calls methods on that result.
   */
  private static final String FACEBOOK_KEY = "setting_social_fb_key";
  private static final String APP_GUIDE_KEY = "setting_social_guideme_key";
  private static final String RATE_US_KEY = "setting_social_rateus_key";
  private static final String APP_THEME_KEY = "setting_choose_color";
  private static final String APP_STARTUP_SCREEN_KEY = "setting_general_startup_screen";
  private static final String APP_BACKGROUND_KEY = "setting_app_background_theme";
  /**
   * CONSENT_KEY names the category that holds the consent preference, while APP_CONSENT_KEY names
   * the preference itself.
   */
  private static final String CONSENT_KEY = "consent_key";
  private static final String APP_CONSENT_KEY = "setting_user_consent_key";

  Preference appGuidePref;
  Preference rateusPref;
  Preference themePref;
  Preference facebookPref;
  Preference consentPref;

  PreferenceScreen preferenceScreen;
  /**
   * Holds the latest no-network dialog, so the receiver can dismiss it and noInternetDialog does
   * not stack a second one.
   */
  AlertDialog mDialog;

  private ThemeColorDialog themeColorDialog;
  private ListPreference appStartupScreenPref;
  private ListPreference appAppearanceScreenPref;
  private PreferenceCategory consent;
  /**
   * Non-null only between registration in attachReceiver and a successful deAttachReceiver.
   */
  private BroadcastReceiver receiver;


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.settings_fragment);
    // initView depends on the hierarchy that was just inflated from the resource.
    initView();
  }

  private void initView() {
    preferenceScreen = getPreferenceScreen();
    facebookPref = preferenceScreen.findPreference(FACEBOOK_KEY);
    rateusPref = preferenceScreen.findPreference(RATE_US_KEY);
    appGuidePref = preferenceScreen.findPreference(APP_GUIDE_KEY);
    themePref = preferenceScreen.findPreference(APP_THEME_KEY);
    consentPref = preferenceScreen.findPreference(APP_CONSENT_KEY);
    consent = (PreferenceCategory) preferenceScreen.findPreference(CONSENT_KEY);

    facebookPref.setOnPreferenceClickListener(this);
    rateusPref.setOnPreferenceClickListener(this);
    appGuidePref.setOnPreferenceClickListener(this);
    themePref.setOnPreferenceClickListener(this);
    consentPref.setOnPreferenceClickListener(this);

    // The startup summary is set from the stored value before the listener is attached, while the
    // background list gets no initial summary here.
    appStartupScreenPref = (ListPreference) preferenceScreen.findPreference(APP_STARTUP_SCREEN_KEY);
    setSummaryText(appStartupScreenPref);
    appStartupScreenPref.setOnPreferenceChangeListener(this);

    appAppearanceScreenPref = (ListPreference) preferenceScreen
        .findPreference(APP_BACKGROUND_KEY);
    appAppearanceScreenPref.setOnPreferenceChangeListener(this);

    // The consent category is shown only for users the helper places in the EEA, but consentPref
    // still gets a listener and a summary either way.
    if (EEAConsentHelper.getInstance().isUserFromEEALocation(getActivity())) {
      preferenceScreen.addPreference(consent);
    } else {
      preferenceScreen.removePreference(consent);
    }
    // Ad type codes map to summaries as 0 not set, 1 non-personalized and 2 personalized; any
    // other value keeps the summary from the XML.
    int adType = EEAConsentHelper.getInstance()
        .getEEAConsentAdType(AppApplication.getInstance());
    if (adType == 0) {
      consentPref.setSummary(getString(R.string.not_set_desc));
    } else if (adType == 1) {
      consentPref.setSummary(getString(R.string.non_personalized_desc));
    } else if (adType == 2) {
      consentPref.setSummary(getString(R.string.personalized_ads_desc));
    }

  }


  /**
   * Only the startup screen key is handled, and its summary is read back from PreferenceHelper
   * rather than from the list's own entry.
   */
  private void setSummaryText(ListPreference preference) {
    switch (preference.getKey()) {
      case APP_STARTUP_SCREEN_KEY:
        appStartupScreenPref.setSummary(getStartupScreenText(
            PreferenceHelper.getAppStartupScreen(getActivity())));
        break;
    }
  }

  /**
   * Dispatches on the key and returns false for every key, so the framework's own click handling
   * for the preference still runs.
   */
  @Override
  public boolean onPreferenceClick(Preference preference) {
    switch (preference.getKey()) {
      case FACEBOOK_KEY:
        // getPackageInfo throws when the named app is not installed, which sends control to the
        // web page in the catch; a failure to start the app link falls back the same way.
        try {
          getActivity().getPackageManager().getPackageInfo("com.facebook.katana", 0);
          startActivity(
              new Intent(Intent.ACTION_VIEW,
                  Uri.parse("fb://page/1000000000000000")));
        } catch (Exception e) {
          startActivity(
              new Intent(Intent.ACTION_VIEW,
                  Uri.parse("https://www.facebook.com/sampleplayerpage")));
        }
        break;
      case RATE_US_KEY: {
        // The store app's market scheme is tried first; if no activity handles it, the same
        // package id opens as a web URL, and any other exception is only logged.
        Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
          startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
          startActivity(new Intent(Intent.ACTION_VIEW,
              Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity()
                  .getPackageName())));
        } catch (Exception e) {
          e.printStackTrace();
        }

        break;
      }
      case APP_GUIDE_KEY:
        // The guide starts from the application context with a boolean extra set to true.
        startActivity(new Intent(getActivity().getApplicationContext(), AppTemplateActivity.class)
            .putExtra("is_call_from_settings", true));
        break;
      case APP_THEME_KEY:
        showThemePicker();
        break;
      case APP_CONSENT_KEY:
        showConsentForm();
        break;

    }
    return false;
  }

  /**
   * Offline, no form is shown; instead a receiver waits for connectivity and warns with a dialog
   * while the network stays down.
   */
  private void showConsentForm() {
    if (AppApplication.getInstance().isNetworkAvailable()) {
      EEAConsentHelper.getInstance()
          .showEEAConsentForm(getActivity(), new EEAConsentHelper.OnEEAConsentListener() {
            @Override
            public void onConsentStart() {

            }

            @Override
            public void onConsentComplete() {
              // The summary is refreshed from the stored ad type, and a type of 0 leaves the
              // previous summary in place.
              int adType = EEAConsentHelper.getInstance()
                  .getEEAConsentAdType(AppApplication.getInstance());
              if (adType == 1) {
                consentPref.setSummary(getString(R.string.non_personalized_desc));
              } else if (adType == 2) {
                consentPref.setSummary(getString(R.string.personalized_ads_desc));
              }

            }

            @Override
            public void onConsentError(String error) {
              // An empty error or the not-ready message is ignored silently, and any other error
              // goes to errorDialog.
              if (TextUtils.isEmpty(error) || TextUtils
                  .equals(error, "Consent form is not ready to be displayed.")) {
              } else {
                errorDialog();
              }
            }
          });

    } else {
      attachReceiver();
    }
  }

  /**
   * Shows a toast rather than a dialog, and only for users placed in the EEA.
   */
  private void errorDialog() {
    if (EEAConsentHelper.getInstance().isUserFromEEALocation(getActivity())) {
      Toast.makeText(getActivity(), getString(R.string.conset_error_message), Toast.LENGTH_LONG)
          .show();
    }
  }

  private void attachReceiver() {
    // A receiver still registered is taken off first, so one is registered at a time.
    deAttachReceiver();
    if (receiver == null) {
      receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
          // While offline, the no-network dialog is posted 400 ms later. On reconnect, a dialog
          // still showing is dismissed and the receiver is removed.
          if (!ConnectivityStatus.isConnected(getActivity())) {
            // new Handler() binds to the looper of the thread running onReceive, which is the main
            // thread for a receiver registered without a handler.
            Handler handler = new Handler();
            final Runnable r = new Runnable() {
              public void run() {
                noInternetDialog();
              }
            };

            handler.postDelayed(r, 400);
          } else {
            if (mDialog != null && mDialog.isShowing()) {
              mDialog.dismiss();
            }
            deAttachReceiver();
          }
        }
      };
      // Registered once; a later tap while it waits adds no second registration.
      getActivity()
          .registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
  }

  private void noInternetDialog() {
    // Nothing to show on a screen that is gone, nor a second dialog over one still showing.
    if (getActivity() == null || (mDialog != null && mDialog.isShowing())) {
      return;
    }
    // isFinishing is checked on the UI thread just before the builder uses the activity.
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (!getActivity().isFinishing()) {
          AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
          builder.setMessage(R.string.auto_internet_connectivity_error_message_settings);
          // The positive button, labelled cancel, stops the wait by unregistering the receiver;
          // the negative one opens the Wi-Fi picker and keeps the receiver, so reconnecting
          // dismisses the dialog.
          builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              deAttachReceiver();
              dialog.dismiss();
            }
          });
          builder.setNegativeButton(R.string.setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              startActivity(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK));
            }
          });
          // Back and outside touches cannot close the dialog, so it closes only through a button
          // or the receiver's reconnect branch.
          builder.setCancelable(false);

          mDialog = builder.create();
          mDialog.setCanceledOnTouchOutside(false);
          if (mDialog != null && !mDialog
              .isShowing()) {
            mDialog.show();
          }
        }
      }
    });
  }

  private void deAttachReceiver() {
    // Errors from unregistering are logged and swallowed, and receiver is cleared only after
    // unregisterReceiver returns.
    try {
      if (receiver != null) {
        getActivity().unregisterReceiver(receiver);
        receiver = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Each tap creates a new dialog with this fragment as its callback, and the dialog is shown only
   * when a fragment manager is present.
   */
  private void showThemePicker() {
    themeColorDialog = new ThemeColorDialog();
    themeColorDialog.add(this);
    if (getFragmentManager() != null) {
      themeColorDialog.show(getFragmentManager(), "themeColorDialog");
    }
  }


  /**
   * Maps a stored startup code to its drawer label; an unknown code gets the same label as
   * SHOUTCAST.
   */
  private String getStartupScreenText(int value) {
    switch (value) {
      case AppStartupScreen.SHOUTCAST:
        return getString(R.string.nav_draw_shoutcast);

      case AppStartupScreen.UBER:
        return getString(R.string.nav_draw_uber);

      case AppStartupScreen.FAVORITE:
        return getString(R.string.nav_draw_favorite);

      case AppStartupScreen.RECENTS:
        return getString(R.string.nav_draw_recent);

      default:
        return getString(R.string.nav_draw_shoutcast);
    }
  }

  /**
   * The values "1" and "2" read as light and dark, and anything else reads as light.
   */
  private String getBackgroundThemeText(String value) {
    switch (value) {
      case "1":
        return getString(R.string.light_theme);

      case "2":
        return getString(R.string.dark_theme);

      default:
        return getString(R.string.light_theme);
    }
  }

  @Override
  public boolean onPreferenceChange(Preference preference, Object newValue) {
    if (preference instanceof ListPreference) {
      // The new startup value arrives as a string from the list entries and is parsed to int, then
      // the summary is read back from PreferenceHelper.
      switch (((ListPreference) preference).getKey()) {
        case APP_STARTUP_SCREEN_KEY:
          PreferenceHelper.setAppStartupScreen(getActivity(),
              Integer.parseInt(String.valueOf(newValue)));
          appStartupScreenPref.setSummary(
              getStartupScreenText(PreferenceHelper.getAppStartupScreen(getActivity())));
          return true;
        case APP_BACKGROUND_KEY:
          String currentBackgroundTheme = PreferenceHelper
              .getBackgroundTheme(getActivity());
          // Picking the theme already stored returns false, so the preference keeps its value and
          // nothing restarts.
          if (TextUtils.equals(currentBackgroundTheme, String.valueOf(newValue))) {
            return false;
          } else {
            PreferenceHelper.setBackgroundTheme(getActivity(), String.valueOf(newValue));
            appAppearanceScreenPref.setSummary(
                getBackgroundThemeText(currentBackgroundTheme));
            // Starts SplashActivity and then ends the process with System.exit. The return true
            // below is never reached on this path.
            startActivity(new Intent(getActivity(), SplashActivity.class));
            System.exit(0);
          }

          return true;
        default:
          break;
      }
    } else {
      return false;
    }
    // Any preference that is not a list, or has an unhandled key, rejects the change.
    return false;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // A receiver still waiting for the network goes with the screen.
    deAttachReceiver();
  }

  /**
   * The theme dialog calls this; it dismisses the dialog if one was created and recreates the
   * hosting activity.
   */
  @Override
  public void onCancelClick() {
    if (themeColorDialog != null) {
      themeColorDialog.dismiss();
    }
    getActivity().recreate();
  }
}
