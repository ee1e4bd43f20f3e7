/*
 * Base screen for the app's top-level activities: it applies the saved theme, then lets a subclass
 * call initializeToolbar once its layout is inflated to wire up the toolbar, navigation drawer,
 * floating action button, banner ad and, for the Shoutcast and Uber screens, a two-tab pager.
 * Picking a drawer item does not navigate at once. It stores the item id in
 * mItemToOpenWhenDrawerCloses and closes the drawer, and mDrawerListener.onDrawerClosed maps that
 * id to an activity class and starts it with a fade unless it is the current screen. onResume
 * marks the current screen's item as checked and resets the pending id to it, so a later close
 * without a new pick starts nothing.
 */
package com.media.miplayer.activities;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.media.miplayer.R;
import com.media.miplayer.adapters.ShoutcastPagerAdapter;
import com.media.miplayer.adapters.UberPagerAdapter;
import com.media.miplayer.fragments.SCGenreFragment;
import com.media.miplayer.fragments.SCTopHitsFragment;
import com.media.miplayer.fragments.UberCategoryFragment;
import com.media.miplayer.ui.Settings;
import com.media.miplayer.utils.AnalyticsHandler;
import com.media.miplayer.utils.AppApplication;
import com.media.miplayer.utils.EEAConsentHelper;
import com.media.miplayer.utils.PreferenceHelper;

public class BaseActivity extends ThemeActivity {
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    /**
     * Pending drawer target as a menu item id; -1 means none, and onDrawerClosed navigates only
     * when it is zero or more. It is written by the navigation listener and by onResume.
     */
    private int mItemToOpenWhenDrawerCloses = -1;
    private ActionBarDrawerToggle drawerToggle;
    private TextView drawerHeading;
    /**
     * viewPager, tabLayout and floatingActionButton are package-visible so subclasses can reach
     * them; the pager fields stay null except on Shoutcast and Uber screens.
     */
    ViewPager viewPager;
    TabLayout tabLayout;
    FloatingActionButton floatingActionButton;
    /**
     * Style resource id read from preferences; it stays 0 when the stored value is negative, so
     * later comparisons with R.style.White then fail.
     */
    private int currentTheme;
    private AdView mAdsView;
    /**
     * Target chosen in onDrawerClosed; it is reset to null on each close before the switch.
     */
    Class activityClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and any layout inflation so that inflated views
        // pick up its attributes; a negative stored value keeps the theme declared for the
        // activity.
        if (PreferenceHelper.getTheme(BaseActivity.this) >= 0) {
            currentTheme = PreferenceHelper.getTheme(BaseActivity.this);
            setTheme(currentTheme);
            // Passing true forces the style's attributes to override values already in the theme.
            getTheme().applyStyle(currentTheme, true);
        }
        super.onCreate(savedInstanceState);
    }

    // Helper operations.
    public void setUpToolbar() {
        // toolbar is only assigned in initializeToolbar, so calling this first fails here.
        if (toolbar == null) {
            throw new IllegalStateException("Layout must include a toolbar");
        }

        // The navigation listener is wired only when the layout has a drawer, since the listener
        // closes it.
        if (drawerLayout != null) {
            initializeNavigationView();
        }

        // When reached from initializeToolbar the toggle has not been created yet, so this returns
        // at once; the later call after the toggle exists does the work.
        updateDrawerToggle();
    }

    /**
     * Selection only records the id and closes the drawer; the actual start happens in
     * onDrawerClosed, after the close animation finishes.
     */
    private void initializeNavigationView() {
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                item.setChecked(true);
                mItemToOpenWhenDrawerCloses = item.getItemId();
                drawerLayout.closeDrawers();
                // Returning true keeps the item shown as selected.
                return true;
            }
        });
    }


    /**
     * Shows the hamburger indicator, turns on the home/up button when an action bar exists, and
     * syncs the indicator with the drawer's open or closed state; it does nothing without a
     * toggle.
     */
    private void updateDrawerToggle() {
        if (drawerToggle == null) {
            return;
        }

        drawerToggle.setDrawerIndicatorEnabled(true);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        drawerToggle.syncState();
        setSupportActionBar(toolbar);
    }

    @Override
    public void onBackPressed() {
        // If the drawer is open, back will close it
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
            return;
        }

        // Otherwise, rely on the system behavior for back
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isAssignableFrom also matches subclasses. The pending id is reset to this screen's own
        // item, which a close of the drawer without a pick leaves as it is. navigationView must
        // already be set by initializeToolbar, and the analytics event fires on every resume.
        if (ShoutcastActivity.class.isAssignableFrom(getClass())) {
            navigationView.setCheckedItem(R.id.shoutcast);
            mItemToOpenWhenDrawerCloses = R.id.shoutcast;
            AnalyticsHandler.getInstance().sendClickNavShoutcastEvent();
        } else if (UberActivity.class.isAssignableFrom(getClass())) {
            navigationView.setCheckedItem(R.id.uber);
            mItemToOpenWhenDrawerCloses = R.id.uber;
            AnalyticsHandler.getInstance().sendClickNavUberEvent();
        } else if (FavoriteActivity.class.isAssignableFrom(getClass())) {
            navigationView.setCheckedItem(R.id.favorite);
            mItemToOpenWhenDrawerCloses = R.id.favorite;
            AnalyticsHandler.getInstance().sendClickNavFavoriteEvent();
        } else if (RecentActivity.class.isAssignableFrom(getClass())) {
            navigationView.setCheckedItem(R.id.recent);
            mItemToOpenWhenDrawerCloses = R.id.recent;
            AnalyticsHandler.getInstance().sendClickNavRecentsEvent();
        } else if (Settings.class.isAssignableFrom(getClass())) {
            navigationView.setCheckedItem(R.id.settings);
            mItemToOpenWhenDrawerCloses = R.id.settings;
            AnalyticsHandler.getInstance().sendClickNavSettingsEvent();
        }
    }

    /**
     * Must run after the layout is set, since every view comes from findViewById; the layout is
     * expected to hold toolbar and fab views. Steps run in order: core views, action bar and
     * navigation listener, then tabs, FAB, drawer toggle and header styling, and finally ads.
     */
    protected void initializeToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        navigationView = (NavigationView) findViewById(R.id.navigationView);
        drawerLayout = (DrawerLayout) findViewById(R.id.navigationDrawer);
        mAdsView = (AdView) findViewById(R.id.adView);
        setSupportActionBar(toolbar);
        setUpToolbar();
        // instanceof also matches subclasses of ShoutcastActivity.
        if (this instanceof ShoutcastActivity) {
            viewPager = (ViewPager) findViewById(R.id.tabs_view_viewpager);
            tabLayout = (TabLayout) findViewById(R.id.tabs_view_tabs);
            // Fragments are added in page order; setupTab relies on exactly two pages at positions
            // 0 and 1.
            ShoutcastPagerAdapter adapter = new ShoutcastPagerAdapter(getSupportFragmentManager(),
                    BaseActivity.this);
            adapter.addFrag(new SCTopHitsFragment(), getString(R.string.top_hits));
            adapter.addFrag(new SCGenreFragment(), getString(R.string.genre_text));
            // On the White theme the tab indicator takes the theme's colorAccent; on any other
            // theme it is plain white.
            if (currentTheme == R.style.White) {
                TypedValue typedValue = new TypedValue();
                BaseActivity.this.getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
                @ColorInt int color = typedValue.data;
                tabLayout.setSelectedTabIndicatorColor(color);
            } else
                tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getApplicationContext(),
                        R.color.white));

            viewPager.setAdapter(adapter);
            // setupWithViewPager creates one tab per adapter page, so the tabs exist by the time
            // setupTab looks them up.
            tabLayout.setupWithViewPager(viewPager);
            setupTab(true);
        }
        if (this instanceof UberActivity) {
            viewPager = (ViewPager) findViewById(R.id.tabs_view_viewpager);
            tabLayout = (TabLayout) findViewById(R.id.tabs_view_tabs);
            UberPagerAdapter adapter = new UberPagerAdapter(getSupportFragmentManager(),
                    BaseActivity.this);
            // Each category fragment is built from its own array resource, music first and talk
            // second.
            adapter.addFrag(UberCategoryFragment.getInstance(R.array.uber_main_music), getString(R.string.music));
            adapter.addFrag(UberCategoryFragment.getInstance(R.array.uber_main_talk), getString(R.string.talk));
            if (currentTheme == R.style.White) {
                TypedValue typedValue = new TypedValue();
                BaseActivity.this.getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
                @ColorInt int color = typedValue.data;
                tabLayout.setSelectedTabIndicatorColor(color);
            } else
                tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getApplicationContext(),
                        R.color.white));

            viewPager.setAdapter(adapter);
            tabLayout.setupWithViewPager(viewPager);
            setupTab(false);
        }
        floatingActionButton = (FloatingActionButton) findViewById(R.id.fab);
        // The click passes this activity to AppApplication.showAddNewStreamURL, then logs the FAB
        // click event.
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppApplication.getInstance().showAddNewStreamURL(BaseActivity.this);
                AnalyticsHandler.getInstance().sendClickFabEvent();
            }
        });

        // Same id as the earlier lookup; a null result selects the no-drawer branch below.
        drawerLayout = (DrawerLayout) findViewById(R.id.navigationDrawer);
        if (drawerLayout != null) {
            NavigationView drawerView = (NavigationView) findViewById(R.id.navigationView);

            // The exception is raised only when a drawer exists but its navigation view is
            // missing.
            if (drawerView == null) {
                throw new IllegalStateException("Layout requires a NavigationView with id 'navigationView'");
            }
            // The toggle links the toolbar's navigation icon to the drawer; the two strings are
            // its accessibility descriptions for opening and closing.
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open_content_drawer,
                    R.string.close_content_drawer);
            // The activity's own listener is registered rather than the toggle, so that
            // onDrawerClosed can forward to the toggle and also start the pending screen.
            drawerLayout.addDrawerListener(mDrawerListener);
            View drawerHeader = drawerView.getHeaderView(0);
            drawerHeading = (TextView) drawerHeader.findViewById(R.id.navHeading);
            View view = drawerHeader.findViewById(R.id.view);
            // Header colors depend on two preferences: White theme with any background other than
            // "2" gives default_colors, and Black theme with background "2" gives white. Other
            // combinations keep the colors from the header layout.
            if (PreferenceHelper.getTheme(getApplicationContext()) == R.style.White &&
                    !TextUtils.equals(PreferenceHelper.getBackgroundTheme(BaseActivity.this), "2")) {
                drawerHeading.setTextColor(ContextCompat.getColor(getApplicationContext(),
                        R.color.default_colors));
                view.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.default_colors));
            } else if (PreferenceHelper.getTheme(getApplicationContext()) == R.style.Black &&
                    TextUtils.equals(PreferenceHelper.getBackgroundTheme(BaseActivity.this), "2")) {
                drawerHeading.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                view.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            }
            // The header font is loaded from assets on every call.
            Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/BLKCHCRY.TTF");
            drawerHeading.setTypeface(typeface);
            setSupportActionBar(toolbar);
            // The toggle now exists, so this call enables the indicator and syncs it.
            updateDrawerToggle();
        } else {
            setSupportActionBar(toolbar);
        }
        // Ads are requested whether or not the layout has a drawer.
        showAds();
    }

    /**
     * A banner is requested only when the app config allows banners and the free-version
     * preference is not set. The ad view becomes visible only once an ad has loaded, and consent
     * type 1 adds AdMob extras for non-personalised ads.
     */
    private void showAds() {
        if (AppApplication.getInstance().getConfigData().isAdBannerVisible()
                && !PreferenceHelper.isInstalledAsFreeVersion(getApplicationContext())) {
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            if (EEAConsentHelper.getInstance().getEEAConsentAdType(getApplicationContext()) == 1)
                adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class,
                        EEAConsentHelper.getInstance().getNonPersonalisedBundle(getApplicationContext()));

            mAdsView.loadAd(adRequestBuilder.build());
            mAdsView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    mAdsView.setVisibility(View.VISIBLE);
                }
            });
        }

    }

    /**
     * Replaces the two default tab views with inflated custom_tab TextViews whose labels match the
     * titles given to the adapter. The text color comes from the theme's textcolor attribute, and
     * a layout with fewer than two tabs would fail at getTabAt.
     */
    private void setupTab(boolean isShoutcast) {
        if (isShoutcast) {
            TextView tab1 = (TextView) LayoutInflater.from(BaseActivity.this).inflate(R.layout.custom_tab,
                    null);
            tab1.setText(getString(R.string.top_hits));
            tabLayout.getTabAt(0).setCustomView(tab1);

            TextView tab2 = (TextView) LayoutInflater.from(BaseActivity.this).inflate(R.layout.custom_tab,
                    null);
            tab2.setText(getString(R.string.genre_text));
            tabLayout.getTabAt(1).setCustomView(tab2);

            TypedValue typedValue = new TypedValue();
            BaseActivity.this.getTheme().resolveAttribute(R.attr.textcolor, typedValue, true);
            int color = typedValue.data;
            tab1.setTextColor(color);
            tab2.setTextColor(color);
        } else {

            TextView tab1 = (TextView) LayoutInflater.from(BaseActivity.this).inflate(R.layout.custom_tab,
                    null);
            tab1.setText(getString(R.string.music));
            tabLayout.getTabAt(0).setCustomView(tab1);

            TextView tab2 = (TextView) LayoutInflater.from(BaseActivity.this).inflate(R.layout.custom_tab,
                    null);
            tab2.setText(getString(R.string.talk));
            tabLayout.getTabAt(1).setCustomView(tab2);

            TypedValue typedValue = new TypedValue();
            BaseActivity.this.getTheme().resolveAttribute(R.attr.textcolor, typedValue, true);
            int color = typedValue.data;
            tab1.setTextColor(color);
            tab2.setTextColor(color);
        }
    }

    /**
     * The listener is a field initializer, so it exists before initializeToolbar registers it;
     * each callback forwards to the toggle only when one was created.
     */
    private final DrawerLayout.DrawerListener mDrawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            if (drawerToggle != null) drawerToggle.onDrawerSlide(drawerView, slideOffset);
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            if (drawerToggle != null) drawerToggle.onDrawerOpened(drawerView);
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            if (drawerToggle != null) drawerToggle.onDrawerClosed(drawerView);

            // Example: on FavoriteActivity the user taps Recent, the pending id becomes
            // R.id.recent, and on close RecentActivity is started. The pending id keeps that value
            // until onResume on this screen resets it to R.id.favorite.
            if (mItemToOpenWhenDrawerCloses >= 0) {
                // The fade animation bundle is built on every close with a pending id, even when
                // no activity ends up starting.
                Bundle extras = ActivityOptions.makeCustomAnimation(BaseActivity.this,
                        R.anim.fade_in, R.anim.fade_out).toBundle();
                activityClass = null;

                switch (mItemToOpenWhenDrawerCloses) {
                    case R.id.shoutcast:
                        activityClass = ShoutcastActivity.class;
                        break;
                    case R.id.uber:
                        activityClass = UberActivity.class;
                        break;
                    case R.id.favorite:
                        activityClass = FavoriteActivity.class;
                        break;
                    case R.id.recent:
                        activityClass = RecentActivity.class;
                        break;
                    case R.id.settings:
                        activityClass = Settings.class;
                        break;
                }

                // The screen shown already, as after a close without a pick, is not started again.
                if (activityClass != null && activityClass != getClass()) {
                    // EXTRA_NO_HEADERS makes the PreferenceActivity show its preferences directly
                    // instead of a header list.
                    if (activityClass == Settings.class) {
                        Intent intent = new Intent(BaseActivity.this, activityClass);
                        // REORDER_TO_FRONT brings an existing instance of the target in this task
                        // forward instead of creating a new one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
                        startActivity(intent, extras);
                    } else {
                        Intent intent = new Intent(BaseActivity.this, activityClass);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent, extras);
                    }
                }
            }
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            if (drawerToggle != null) drawerToggle.onDrawerStateChanged(newState);
        }
    };


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies the search action handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.search_menu_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When the drawer indicator is enabled the toggle consumes home clicks, so the home branch
        // below runs only if the toggle did not handle the item.
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        // Search opens SearchMainActivity with a slide transition; control then continues to the
        // checks below.
        if (item.getItemId() == R.id.action_search) {
            Intent intent = new Intent(BaseActivity.this, SearchMainActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_left_anim, R.anim.slide_right_anim);
        }
        // Home behaves like back: it closes an open drawer, otherwise it falls back to the system
        // back behavior.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
