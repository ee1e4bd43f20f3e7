/*
 * Hosts the splash screen and decides when to leave it. After an analytics startup event it runs
 * the EEA consent check, waits for connectivity when needed, then opens either the guide screen or
 * the stored startup screen and finishes. Consent is checked at once if already taken or if the
 * device is online; otherwise a connectivity receiver waits and reruns the check on reconnect.
 * While offline, a non-cancelable dialog offers exit or system settings, and coming back from
 * settings registers the receiver again. These paths share the receiver and mDialog, and onDetach
 * unregisters the receiver.
 */
package com.media.miplayer.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.media.miplayer.R;
import com.media.miplayer.activities.AppTemplateActivity;
import com.media.miplayer.activities.FavoriteActivity;
import com.media.miplayer.activities.RecentActivity;
import com.media.miplayer.activities.ShoutcastActivity;
import com.media.miplayer.activities.UberActivity;
import com.media.miplayer.utils.AnalyticsHandler;
import com.media.miplayer.utils.AppApplication;
import com.media.miplayer.utils.AppStartupScreen;
import com.media.miplayer.utils.ConnectivityStatus;
import com.media.miplayer.utils.EEAConsentHelper;
import com.media.miplayer.utils.Logger;
import com.media.miplayer.utils.PreferenceHelper;

public class SplashFragment extends Fragment {

    public static final String TAG = "SplashFragment";
    /**
     * Reused by every startup branch in startNextActivity.
     */
    Intent intent;
    AlertDialog mDialog;
    /**
     * Non-null only while it is registered with the activity.
     */
    private BroadcastReceiver receiver;

    /**
     * Required empty public constructor
     */
    public SplashFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The layout is inflated without attaching it; the navigation logic starts in
        // onActivityCreated.
        return inflater.inflate(R.layout.fragment_splash, container, false);
    }

    /**
     * A receiver still registered is taken off first, so one is registered at a time, and only
     * while the activity exists and is not finishing. Offline broadcasts post the no-network dialog
     * after 200 ms. A connected broadcast dismisses the dialog, unregisters and reruns the consent
     * check.
     */
    private void attachReceiver() {
        deAttachReceiver();
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (!ConnectivityStatus.isConnected(getActivity())) {
                        Handler handler = new Handler();
                        final Runnable r = new Runnable() {
                            public void run() {
                                noInternetDialog();
                            }
                        };

                        handler.postDelayed(r, 200);
                    } else {
                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                        deAttachReceiver();
                        checkConsent();

                    }
                }
            };
            // Registered once; a receiver still registered, as after a visit to the settings, is
            // not registered again.
            if (getActivity() != null) {
                if (!getActivity().isFinishing()) {
                    getActivity().registerReceiver(receiver,
                            new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                }
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 111 is the system settings screen opened from the no-network dialog; an OK
        // and a canceled result both register the receiver again to wait for connectivity.
        switch (requestCode) {
            case 111:
                if (resultCode == Activity.RESULT_OK) {
                    attachReceiver();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    attachReceiver();
                }
                break;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //analytics event
        AnalyticsHandler.getInstance().sendAppStartupEvent(AppApplication.getMobileMake(), AppApplication.getMobileModel());
        // When consent is already taken the network is not checked here, because the consent
        // callbacks test it before moving on.
        if (EEAConsentHelper.getInstance().isUserConsentTaken(getActivity())) {
            checkConsent();
        } else {
            if (!AppApplication.getInstance().isNetworkAvailable()) {
                attachReceiver();
            } else {
                checkConsent();
            }
        }


    }

    /**
     * Needs the fragment to still have its activity while a receiver is registered, since the
     * unregister call is not guarded.
     */
    private void deAttachReceiver() {
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * getActivity is cast to AppCompatActivity, so the host must be one.
     */
    private void checkConsent() {
        EEAConsentHelper.getInstance()
                .checkConsentStatus((AppCompatActivity) getActivity(),
                        new EEAConsentHelper.OnEEAConsentListener() {
                            @Override
                            public void onConsentStart() {
                                Logger.show("Consent Start: ");
                                // Once the form starts, the connectivity receiver is no longer
                                // needed and is removed.
                                deAttachReceiver();

                            }

                            @Override
                            public void onConsentComplete() {
                                Logger.show("Consent Complete: ");
                                //Adding delay after showing consent on splash screen.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // After the 500 ms delay the network is checked again.
                                        // Online moves on; offline waits on the receiver, whose
                                        // reconnect branch calls checkConsent again.
                                        if (AppApplication.getInstance().isNetworkAvailable()) {
                                            startNextActivity();
                                        } else {
                                            attachReceiver();
                                        }
                                    }
                                }, 500);


                            }

                            @Override
                            public void onConsentError(final String error) {
                                Logger.show("Consent Error: " + error);
                                // If consent was recorded despite the error, the same delayed path
                                // as completion is taken.
                                if (EEAConsentHelper.getInstance().isUserConsentTaken(getActivity())) {
                                    //Adding delay after showing consent on splash screen.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (AppApplication.getInstance().isNetworkAvailable()) {
                                                startNextActivity();
                                            } else {
                                                attachReceiver();
                                            }
                                        }
                                    }, 500);
                                } else {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Without recorded consent, an empty or not-ready
                                            // error leaves the splash waiting with no further
                                            // action, while other errors go to tryAgainDialog,
                                            // which moves on anyway.
                                            if (TextUtils.isEmpty(error) || TextUtils
                                                    .equals(error,
                                                            "Consent form is not ready to be displayed.")) {

                                            } else {
                                                tryAgainDialog();
                                            }
                                        }
                                    }, 150);
                                }
                            }
                        });
    }

    public void startNextActivity() {
        //Start the screen chosen as startup screen
        try {
            // If the template has not been shown yet, the guide screen opens instead of the chosen
            // startup screen.
            if (!PreferenceHelper.isAppTemplateVisible(getContext())) {
                startActivity(new Intent(getActivity(), AppTemplateActivity.class));
            } else {
                // An unknown startup code opens ShoutcastActivity, just like the SHOUTCAST case.
                switch (PreferenceHelper
                        .getAppStartupScreen(getActivity().getApplicationContext())) {
                    case AppStartupScreen.SHOUTCAST:
                        intent = new Intent(getActivity(), ShoutcastActivity.class);
                        startActivity(intent);
                        break;
                    case AppStartupScreen.UBER:
                        intent = new Intent(getActivity(), UberActivity.class);
                        startActivity(intent);
                        break;
                    case AppStartupScreen.FAVORITE:
                        intent = new Intent(getActivity(), FavoriteActivity.class);
                        startActivity(intent);
                        break;
                    case AppStartupScreen.RECENTS:
                        intent = new Intent(getActivity(), RecentActivity.class);
                        startActivity(intent);
                        break;
                    default:
                        intent = new Intent(getActivity(), ShoutcastActivity.class);
                        startActivity(intent);
                        break;
                }
            }
            // The splash activity finishes after any branch; exceptions, such as those from a
            // detached fragment, are logged and skipped.
            ActivityCompat.finishAfterTransition(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void noInternetDialog() {
        // The posted dialog can fire after the fragment is detached, so it is skipped then, and
        // so it is while an earlier one still shows.
        if (getActivity() != null && isAdded() && (mDialog == null || !mDialog.isShowing())) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!getActivity().isFinishing()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(R.string.auto_internet_connectivity_error_message);
                        // Exit finishes this activity and those below it with the same affinity;
                        // Settings opens the system settings for result 111, and the return from
                        // it registers the receiver again.
                        builder.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.finishAffinity(getActivity());
                            }
                        });
                        builder.setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 111);
                            }
                        });
                        // Back and outside touches cannot close the dialog, so it closes only
                        // through its buttons or the receiver's reconnect branch.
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
    }

    /**
     * Shows no dialog: EEA users get a toast while the fragment is attached, and startNextActivity
     * runs in every case.
     */
    private void tryAgainDialog() {
        if (getActivity() != null && isAdded()) {
            if (EEAConsentHelper.getInstance().isUserFromEEALocation(getActivity())) {
                Toast.makeText(getActivity(), getString(R.string.conset_error_message),
                        Toast.LENGTH_LONG).show();
            }
        }
        startNextActivity();

    }

    @Override
    public void onDetach() {
        // Unregistering before super.onDetach keeps getActivity available for unregisterReceiver.
        deAttachReceiver();
        super.onDetach();
    }
}
