/*
 * Decides whether the ad consent dialog is needed and records the answer in a private preferences
 * file, which holds all the state; the singleton holds none. checkConsentStatus either calls
 * onConsentComplete at once or shows the form, whose two buttons store 2 or 1 and then call
 * onConsentComplete. For example, a user whose country code is "FR" with nothing stored sees the
 * form. After choosing non-personalised ads the type is 1, so isUserConsentTaken is true and the
 * next check goes straight on.
 */
package com.media.miplayer.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.media.miplayer.R;

import java.util.Arrays;
import java.util.List;

/**
 * Ad consent for users whose SIM country is in the European Economic Area. The choice is kept
 * as an ad type: 0 not set, 1 non-personalised ads, 2 personalised ads.
 */
public class EEAConsentHelper {
    private static final String CONSENT_PREFERENCES = "eea_consent_preferences";
    private static final String AD_TYPE_KEY = "eea_consent_ad_type";
    private static final List<String> EEA_COUNTRIES = Arrays.asList("AT", "BE", "BG", "HR", "CY",
            "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL",
            "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO", "GB");
    private static EEAConsentHelper instance;

    public interface OnEEAConsentListener {
        void onConsentStart();

        void onConsentComplete();

        void onConsentError(String error);
    }

    public static synchronized EEAConsentHelper getInstance() {
        if (instance == null)
            instance = new EEAConsentHelper();
        return instance;
    }

    public boolean isUserFromEEALocation(Context context) {
        // The country comes from AppApplication.getCountryCode; a code outside the list, null
        // included, counts as outside the EEA.
        return EEA_COUNTRIES.contains(AppApplication.getCountryCode());
    }

    public int getEEAConsentAdType(Context context) {
        return context.getSharedPreferences(CONSENT_PREFERENCES, 0).getInt(AD_TYPE_KEY, 0);
    }

    public boolean isUserConsentTaken(Context context) {
        // Either stored choice counts; only the default 0 means the form has not been answered.
        return getEEAConsentAdType(context) != 0;
    }

    /**
     * Users outside the EEA, and users who already chose, go straight on; others see the form.
     */
    public void checkConsentStatus(AppCompatActivity activity, OnEEAConsentListener listener) {
        if (!isUserFromEEALocation(activity) || isUserConsentTaken(activity)) {
            listener.onConsentComplete();
        } else {
            showEEAConsentForm(activity, listener);
        }
    }

    public void showEEAConsentForm(final Activity activity, final OnEEAConsentListener listener) {
        // Without a live activity there is no window to hold the dialog, so the listener gets an
        // error and no start call.
        if (activity == null || activity.isFinishing()) {
            listener.onConsentError("Consent form is not ready to be displayed.");
            return;
        }
        final SharedPreferences preferences = activity.getSharedPreferences(CONSENT_PREFERENCES, 0);
        listener.onConsentStart();
        // The dialog is not cancelable, so back or an outside tap cannot dismiss it; it ends only
        // through one of the two buttons.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.consent_form_message)
                .setCancelable(false)
                .setPositiveButton(R.string.personalized_ads_desc, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // commit writes before returning, so the choice is on disk before the
                        // listener continues.
                        preferences.edit().putInt(AD_TYPE_KEY, 2).commit();
                        listener.onConsentComplete();
                    }
                })
                .setNegativeButton(R.string.non_personalized_desc, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.edit().putInt(AD_TYPE_KEY, 1).commit();
                        listener.onConsentComplete();
                    }
                })
                .show();
    }

    /**
     * The extras that ask the ad network for non-personalised ads.
     */
    public Bundle getNonPersonalisedBundle(Context context) {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }
}
