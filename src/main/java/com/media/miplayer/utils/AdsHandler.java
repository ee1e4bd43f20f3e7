/*
 * Decides when to show a full-screen interstitial ad from a config string whose first three
 * characters pick a rule (INA, INB or INC) and whose remainder holds the call counts.
 * showFullScreenAd lazily sets up the ad through initInterstitialAd, counts each call in
 * successCount, then shows the ad if it is loaded and the count fits the rule. loadAdsInAdvance
 * requests the next ad at setup and after each close, but only while a later show is still
 * possible under the rule.
 */
package com.media.miplayer.utils;

import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.media.miplayer.R;

public class AdsHandler {

    private static final String AD_TYPE_INA = "INA";
    private static final String AD_TYPE_INB = "INB";
    private static final String AD_TYPE_INC = "INC";
    private String adInterstitialConfig;
    private InterstitialAd mFullScreenAd;
    private int adCounter = 0;
    /**
     * Number of showFullScreenAd calls on this handler, compared against the suffix thresholds.
     */
    private int successCount = 0;

    public static AdsHandler getInstance() {
        // Returns a new handler each time, so its counts start at zero and are not shared with
        // other callers.
        return new AdsHandler();
    }

    /* -----------------------------------------------
   // INTERSTITIAL ADS
   //----------------------------------------------- */

    public void showFullScreenAd() {
        try {
            // Builds and preloads the ad only while it is still null; if the config is missing or
            // invalid the ad stays null, the later isLoaded call throws and the catch below
            // absorbs it.
            initInterstitialAd();
            ++successCount;
            switch (getAdPrefix()) {
                case AD_TYPE_INA:
                    if (mFullScreenAd.isLoaded()) {
                        // Exact match: with suffix 3 the ad shows only on the third call, and only
                        // if it is loaded by then.
                        if (successCount == Integer.parseInt(getAdSuffix())) {
                            mFullScreenAd.show();
                        }
                    }
                    break;
                case AD_TYPE_INB:
                    if (mFullScreenAd.isLoaded()) {
                        // From the threshold on: with suffix 3, every call from the third onward
                        // shows a loaded ad.
                        if (successCount >= Integer.parseInt(getAdSuffix())) {
                            mFullScreenAd.show();
                        }
                    }
                    break;
                case AD_TYPE_INC:
                    // first digit of the suffix is the first show, the rest is the gap to the second show
                    int x_5 = Integer.parseInt(getAdSuffix().substring(0, 1));
                    int x_15 = Integer.parseInt(getAdSuffix().substring(1));
                    // Suffix 510 gives a first show at call 5 and a second at 5 + 10 = 15.
                    x_15 = x_15 + x_5;
                    if (mFullScreenAd.isLoaded()) {
                        if (successCount == x_5 || successCount == x_15) {
                            adCounter++;
                            mFullScreenAd.show();
                        }
                    }
                    break;
            }

        } catch (Exception ignore) {
        }
    }

    public void initInterstitialAd() {
        try {
            if (mFullScreenAd == null) {
                adInterstitialConfig = AppApplication.getInstance().getConfigData().getAdInterstitial();
                // At least three characters are required so that getAdPrefix's substring(0, 3)
                // cannot fail.
                if (!TextUtils.isEmpty(adInterstitialConfig) && adInterstitialConfig.length() >= 3) {
                    if (getAdPrefix().equals(AD_TYPE_INA) || getAdPrefix().equals(AD_TYPE_INB) || getAdPrefix().equals(AD_TYPE_INC)) {
                        mFullScreenAd = new InterstitialAd(AppApplication.getInstance().getApplicationContext());
                        mFullScreenAd.setAdUnitId(AppApplication.getInstance().getString(R.string.interstitial_ad_unit_id));
                        mFullScreenAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                            }

                            @Override
                            public void onAdOpened() {
                                super.onAdOpened();

                            }

                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                // Preloads the next ad once the shown one is dismissed, so it can
                                // be ready for a later threshold.
                                loadAdsInAdvance();
                            }
                        });
                        loadAdsInAdvance();

                    }
                }
            }
        } catch (Exception e) {
        }
    }

    private void loadAdsInAdvance() {
        switch (getAdPrefix()) {
            case AD_TYPE_INA:
                // INA has only one show, so preloading stops once its count is reached.
                if (successCount < Integer.parseInt(getAdSuffix())) {
                    mFullScreenAd.loadAd((new AdRequest.Builder()).build());
                }
                break;
            case AD_TYPE_INB:
                mFullScreenAd.loadAd((new AdRequest.Builder()).build());
                break;
            case AD_TYPE_INC:
                int x_5 = Integer.parseInt(getAdSuffix().substring(0, 1));
                int x_15 = Integer.parseInt(getAdSuffix().substring(1));
                x_15 = x_5 + x_15;
                // INC stops preloading once the second show count has been reached.
                if (successCount < x_15)
                    mFullScreenAd.loadAd((new AdRequest.Builder()).build());
                break;
        }
    }

    private String getAdSuffix() {
        return adInterstitialConfig.substring(3);
    }

    private String getAdPrefix() {
        return adInterstitialConfig.substring(0, 3);
    }

}
