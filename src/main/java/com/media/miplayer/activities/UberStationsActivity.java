/*
 * Station list screen for one genre, reached with optional title and genre extras. onCreate sets
 * up the toolbar with an up arrow, picks the toolbar and task titles, and stores the genre id in a
 * static field. getUberGenreType reads that static field, so its value is shared by every
 * instance. The floating button opens the application's add-stream prompt and logs the click. The
 * menu adds search, and the list click callback does nothing.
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
import com.media.miplayer.interfaces.OnRecyclerItemClickListener;
import com.media.miplayer.utils.AnalyticsHandler;
import com.media.miplayer.utils.AppApplication;
import com.media.miplayer.utils.EEAConsentHelper;
import com.media.miplayer.utils.PreferenceHelper;

public class UberStationsActivity extends ThemeActivity implements OnRecyclerItemClickListener {
    /**
     * Static, so it outlives any one instance; it is 0 until a launch with extras stores a value.
     */
    private static int genreType;
    private FloatingActionButton fabAddStream;
    /**
     * Intent extra key for the integer genre id.
     */
    public static final String UBER_GENRE_TYPE = "uber_genre_type";
    private Toolbar uberStationsToolbar;
    private AdView mAdsView;
    Bundle bundle;
    private TextView toolbarTitle;
    public static final String TOOLBAR_TITLE = "toolbar_title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uber_stationsactivity);
        uberStationsToolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbar_title);

        // For the White and Yellow styles the toolbar's context is switched to the light AppCompat
        // overlay.
        if (PreferenceHelper.getTheme(this) == R.style.White || PreferenceHelper.getTheme(this) == R.style.Yellow)
            uberStationsToolbar.getContext().setTheme(R.style.ThemeOverlay_AppCompat_Light);
        setSupportActionBar(uberStationsToolbar);
        if(getSupportActionBar()!= null)
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Ads
        mAdsView = findViewById(R.id.adView);

        // Any exception while reading the extras is printed and the fallback title is set on the
        // Toolbar itself instead of the title TextView.
        try {

            if (getIntent().getExtras() != null) {
                bundle = getIntent().getExtras();
                // An empty or missing title extra falls back to nav_draw_uber for both the
                // TextView and the task title.
                if (!TextUtils.isEmpty(bundle.getString(UberStationsActivity.TOOLBAR_TITLE))) {
                    toolbarTitle.setText(bundle.getString(UberStationsActivity.TOOLBAR_TITLE));
                    setTaskTitle(bundle.getString(UberStationsActivity.TOOLBAR_TITLE));
                } else {
                    toolbarTitle.setText(getString(R.string.nav_draw_uber));
                    setTaskTitle(getString(R.string.nav_draw_uber));
                }
                // A missing genre extra stores -1. A launch without any extras leaves genreType
                // at whatever an earlier instance stored.
                genreType = bundle.getInt(UberStationsActivity.UBER_GENRE_TYPE, -1);

            } else {
                // With no extras at all only the titles are set; genreType is not touched.
                toolbarTitle.setText(getString(R.string.nav_draw_uber));
                setTaskTitle(getString(R.string.nav_draw_uber));
            }
        } catch (Exception e) {
            e.printStackTrace();
            uberStationsToolbar.setTitle(R.string.nav_draw_uber);
        }

        fabAddStream = (FloatingActionButton) findViewById(R.id.fab);
        fabAddStream.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                AppApplication.getInstance().showAddNewStreamURL(UberStationsActivity.this);
                                                AnalyticsHandler.getInstance().sendClickFabEvent();
                                            }
                                        }
        );
    }

    /**
     * A banner is requested only when remote config allows it and isInstalledAsFreeVersion is
     * false; consent type 1 adds the non-personalised AdMob extras.
     */
    private void showAds() {
        if (AppApplication.getInstance().getConfigData().isAdBannerVisible()) {
            if (!PreferenceHelper.isInstalledAsFreeVersion(getApplicationContext())) {
                AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                if (EEAConsentHelper.getInstance().getEEAConsentAdType(getApplicationContext()) == 1) {
                    adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class,EEAConsentHelper.getInstance().getNonPersonalisedBundle(getApplicationContext()));
                }
                mAdsView.loadAd(adRequestBuilder.build());
                mAdsView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // The banner becomes visible only after an ad has loaded.
                        mAdsView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }


    @Override
    public void onItemClick(Object item, int position) {

    }


    /**
     * Example: a launch whose extras hold genre 3 makes this return 3, and a later launch whose
     * extras lack the key makes every instance return -1.
     */
    public int getUberGenreType() {
        return UberStationsActivity.genreType;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Search is not consumed here, so it also reaches the super call at the end.
        if (item.getItemId() == R.id.action_search) {
            Intent intent = new Intent(UberStationsActivity.this, SearchMainActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_left_anim, R.anim.slide_right_anim);
        }
        // Up navigation goes through onBackPressed and reports the item as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
