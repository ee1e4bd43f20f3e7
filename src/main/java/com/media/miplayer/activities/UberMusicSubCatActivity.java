/*
 * Sub-category screen with its own toolbar, a floating add-stream button and a search menu entry.
 * The toolbar and task titles default to nav_draw_uber and are replaced when the launching intent
 * carries a non-empty TOOLBAR_TITLE extra. That extra is read through UberStationsActivity's key,
 * which holds the same string as this class's own constant. Tapping the button hands off to the
 * application singleton's add-stream prompt and logs a FAB click. showAds builds a banner request
 * that honours the stored consent choice.
 */
package com.media.miplayer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.media.miplayer.R;
import com.media.miplayer.models.StationModel;
import com.media.miplayer.utils.AnalyticsHandler;
import com.media.miplayer.utils.AppApplication;
import com.media.miplayer.utils.EEAConsentHelper;
import com.media.miplayer.utils.PreferenceHelper;

public class UberMusicSubCatActivity extends ThemeActivity {
    private static final String TAG = "UberSubCatActivity";
    private FloatingActionButton fabAddStream;
    private StationModel currentDM;
    private Toolbar uberStationsToolbar;
    private AdView mAdsView;
    private TextView toolbarTitle;
    /**
     * Same string as UberStationsActivity.TOOLBAR_TITLE, so either constant can be used by
     * callers.
     */
    public static final String TOOLBAR_TITLE = "toolbar_title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uber_subcat_main);
        uberStationsToolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbar_title);

        // For the White and Yellow styles the toolbar's context is switched to the light AppCompat
        // overlay.
        if (PreferenceHelper.getTheme(this) == R.style.White || PreferenceHelper.getTheme(this) == R.style.Yellow)
            uberStationsToolbar.getContext().setTheme(R.style.ThemeOverlay_AppCompat_Light);

        //Ads
        mAdsView = findViewById(R.id.adView);
        setSupportActionBar(uberStationsToolbar);
        // With no support action bar the up arrow is simply not shown.
        if(getSupportActionBar()!= null)
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitle.setText(getString(R.string.nav_draw_uber));
        setTaskTitle(getString(R.string.nav_draw_uber));
        currentDM = new StationModel();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            // A missing or empty title extra keeps the defaults set just above.
            if (!TextUtils.isEmpty(bundle.getString(UberStationsActivity.TOOLBAR_TITLE))) {
                toolbarTitle.setText(bundle.getString(UberStationsActivity.TOOLBAR_TITLE));
                setTaskTitle(bundle.getString(UberStationsActivity.TOOLBAR_TITLE));
            }
        }
        fabAddStream = (FloatingActionButton) findViewById(R.id.fab);
        fabAddStream.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                AppApplication.getInstance().showAddNewStreamURL(UberMusicSubCatActivity.this);
                                                AnalyticsHandler.getInstance().sendClickFabEvent();
                                            }
                                        }
        );


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Search starts SearchMainActivity with a slide animation but is not consumed, so it still
        // reaches the super call at the end.
        if (item.getItemId() == R.id.action_search) {
            Intent intent = new Intent(UberMusicSubCatActivity.this, SearchMainActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_left_anim, R.anim.slide_right_anim);
        }
        // Up navigation behaves like the back button and reports the item as handled.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showAds() {
        // A banner is requested only when remote config allows it and isInstalledAsFreeVersion is
        // false.
        if (AppApplication.getInstance().getConfigData().isAdBannerVisible()) {
            if (!PreferenceHelper.isInstalledAsFreeVersion(getApplicationContext())) {
                AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                // Consent type 1 attaches the non-personalised extras bundle to the AdMob adapter;
                // any other value sends a default request.
                if (EEAConsentHelper.getInstance().getEEAConsentAdType(getApplicationContext()) == 1) {
                    adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class,EEAConsentHelper.getInstance().getNonPersonalisedBundle(getApplicationContext()));
                }
                mAdsView.loadAd(adRequestBuilder.build());
                mAdsView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // The banner view is made visible only after an ad has actually loaded.
                        mAdsView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

}
