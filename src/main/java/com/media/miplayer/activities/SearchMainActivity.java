/*
 * Runs a station search screen whose toolbar search view opens already expanded. Submitting a
 * non-blank query while online rebuilds a two-tab pager that holds the Shoutcast and Uber result
 * fragments for that text. A blank submit is left to the search view, and an offline submit only
 * shows a toast. A banner ad loads only when the remote config allows it, with non-personalised
 * extras when the consent helper returns 1. The floating button hands off to the app's add-stream
 * flow, and Home hides the keyboard if it is open and then finishes.
 */
package com.media.miplayer.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.media.miplayer.R;
import com.media.miplayer.adapters.SearchPagerAdapter;
import com.media.miplayer.fragments.SearchSCFragment;
import com.media.miplayer.fragments.SearchUberFragment;
import com.media.miplayer.models.StationModel;
import com.media.miplayer.utils.AnalyticsHandler;
import com.media.miplayer.utils.AppApplication;
import com.media.miplayer.utils.EEAConsentHelper;
import com.media.miplayer.utils.FirebaseAnalyticsHandler;
import com.media.miplayer.utils.PreferenceHelper;

public class SearchMainActivity extends ThemeActivity {

    public static final String TAG = "SearchMainActivity";
    private boolean isSetupPagerCalled = false;
    private TabLayout mTabLayout;
    private ViewPager mPager;
    private Toolbar toolbar;
    private StationModel currentDM;
    private SearchPagerAdapter mAdapter;
    private InputMethodManager inputMethodManager;
    private SearchView searchView;
    private MenuItem searchItem;
    private String searchedText = "";
    private FloatingActionButton fabAddStream;
    private AdView mAdsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // White and Yellow themes get a light overlay on the toolbar, so its icons and text are
        // drawn dark.
        if (PreferenceHelper.getTheme(this) == R.style.White || PreferenceHelper.getTheme(this) == R.style.Yellow) {
            toolbar.getContext().setTheme(R.style.ThemeOverlay_AppCompat_Light);
        }

        // Kept so the Home action can check whether the keyboard is taking input before it hides
        // it.
        inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mAdsView = findViewById(R.id.adView);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        }
        currentDM = new StationModel();

        mPager = (ViewPager) findViewById(R.id.tabs_view_viewpager);
        mTabLayout = (TabLayout) findViewById(R.id.tabs_view_tabs);
        // The ad request is made once, at creation.
        showAds();

        fabAddStream = findViewById(R.id.fab);
        fabAddStream.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppApplication.getInstance().showAddNewStreamURL(SearchMainActivity.this);
                // Records an analytics event for each tap on the add-stream button.
                AnalyticsHandler.getInstance().sendClickFabEvent();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // An empty search leaves the flag set with no adapter, so the flag is reset here on
        // resume.
        if (isSetupPagerCalled && mAdapter == null) {
            isSetupPagerCalled = false;
        }
    }

    /**
     * Rebuilds the results for a query. Empty or null text hides the tabs and the pager and drops
     * the adapter. Any other text creates a new adapter with two fragments on each call; their
     * order fixes the tab indexes that setupTab uses.
     */
    public void setupPagerAdapter(String searchTxt) {
        isSetupPagerCalled = true;
        searchedText = searchTxt;

        if (TextUtils.isEmpty(searchTxt)) {
            mTabLayout.setVisibility(View.GONE);
            mAdapter = null;
            mPager.setVisibility(View.GONE);
        } else {
            mTabLayout.setVisibility(View.VISIBLE);
            mPager.setVisibility(View.VISIBLE);

            mAdapter = new SearchPagerAdapter(getSupportFragmentManager(), getApplicationContext(), searchTxt);
            mAdapter.addFrag(SearchSCFragment.getInstance(searchTxt), getString(R.string.nav_draw_shoutcast));
            mAdapter.addFrag(SearchUberFragment.getInstance(searchTxt), getString(R.string.nav_draw_uber));
            mPager.setAdapter(mAdapter);

            // The White theme uses the accent color for the tab indicator, and every other theme
            // uses white.
            if (PreferenceHelper.getTheme(this) == R.style.White) {
                TypedValue typedValue = new TypedValue();
                getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
                int color = typedValue.data;
                mTabLayout.setSelectedTabIndicatorColor(color);
            } else {
                mTabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            }

            // Must come before setupTab, because the tabs are created from the adapter's two
            // pages.
            mTabLayout.setupWithViewPager(mPager);
            setupTab();
        }
    }

    private void setupTab() {
        // The cast assumes that the custom_tab layout's root is a TextView; tab 0 is Shoutcast and
        // tab 1 is Uber, matching the addFrag order.
        TextView tabShoutCast = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabShoutCast.setText(getString(R.string.nav_draw_shoutcast));
        mTabLayout.getTabAt(0).setCustomView(tabShoutCast);

        TextView tabUber = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabUber.setText(getString(R.string.nav_draw_uber));
        mTabLayout.getTabAt(1).setCustomView(tabUber);

        TypedValue typedValue = new TypedValue();
        // Both tab labels take the theme's textcolor attribute so they stay readable on each
        // theme.
        getTheme().resolveAttribute(R.attr.textcolor, typedValue, true);
        int color = typedValue.data;
        tabShoutCast.setTextColor(color);
        tabUber.setTextColor(color);
    }

    private void showAds() {
        // Ads load only when the remote config enables the banner and isInstalledAsFreeVersion is
        // false. A consent type of 1 adds non-personalised extras, and any other value sends a
        // default request.
        if (AppApplication.getInstance().getConfigData().isAdBannerVisible()) {
            if (!PreferenceHelper.isInstalledAsFreeVersion(getApplicationContext())) {
                AdRequest.Builder builder = new AdRequest.Builder();
                switch (EEAConsentHelper.getInstance().getEEAConsentAdType(getApplicationContext())) {
                    case 1:
                        builder.addNetworkExtrasBundle(AdMobAdapter.class, EEAConsentHelper.getInstance().getNonPersonalisedBundle(getApplicationContext()));
                        break;

                }

                mAdsView.loadAd(builder.build());

                // The ad view becomes visible only once an ad has actually loaded.
                mAdsView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        mAdsView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        searchItem = menu.findItem(R.id.sc_uber_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Turning off iconified mode keeps the text field open instead of showing only an icon.
        searchView.setIconifiedByDefault(false);

        // Posted so the action view is expanded after the menu has been laid out.
        searchView.post(new Runnable() {
            public void run() {
                MenuItemCompat.expandActionView(searchItem);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // A blank query returns false, which leaves it to the search view's default
                // handling. Analytics are sent before the network check, so offline searches are
                // still counted.
                if (!TextUtils.isEmpty(query.trim())) {
                    AnalyticsHandler.getInstance().sendSearchEvent(query);
                    FirebaseAnalyticsHandler.getInstance().sendSearchEvent(query);
                    if (AppApplication.getInstance().isNetworkAvailable()) {
                        searchedText = query;
                        setupPagerAdapter(searchedText);

                    } else {
                        try {
                            Toast.makeText(SearchMainActivity.this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Clears focus from the field after any non-blank submit, whether or not the
                    // search actually ran.
                    searchView.clearFocus();
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Typing alone changes nothing; results are built only on submit.
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                try {
                    // Hides the keyboard only while it is taking input, then closes the screen;
                    // any error is printed, and the event still goes on to super.
                    if (inputMethodManager.isAcceptingText()) {
                        AppApplication.getInstance().hideKeyboard();
                    }
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
