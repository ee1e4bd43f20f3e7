/*
 * Shows the station list of the genre named in the GENRE extra, with that genre as both toolbar
 * title and task title, under a toolbar that turns light for the White and Yellow themes. The list
 * fragment is added once. After recreation the restored fragment stays, and the genre is only
 * passed again through SCGenreStationsFragment.setGenre. The toolbar menu opens search, and its
 * home arrow acts as back.
 */
package com.media.miplayer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.media.miplayer.R;
import com.media.miplayer.fragments.SCGenreStationsFragment;
import com.media.miplayer.utils.PreferenceHelper;

/**
 * Stations of one Shoutcast genre, titled with the genre that SCGenreFragment sends.
 */
public class SCGenreStationsActivity extends ThemeActivity {
    public static final String GENRE = "sc_genre_str";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_genre_stations);
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        // The overlay is applied to the toolbar's context before the toolbar becomes the action
        // bar, so the two light themes get toolbar widgets styled for a light background.
        if (PreferenceHelper.getTheme(this) == R.style.White || PreferenceHelper.getTheme(this) == R.style.Yellow)
            toolbar.getContext().setTheme(R.style.ThemeOverlay_AppCompat_Light);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String genre = getIntent().getStringExtra(GENRE);
        toolbarTitle.setText(genre);
        setTaskTitle(genre);
        // On recreation the fragment manager brings back the earlier fragment by itself; adding
        // another one here would stack a second list in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.sc_genre_stations_container, SCGenreStationsFragment.getInstance(genre)).commit();
        } else {
            SCGenreStationsFragment.setGenre(genre);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            startActivity(new Intent(this, SearchMainActivity.class));
            overridePendingTransition(R.anim.slide_left_anim, R.anim.slide_right_anim);
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
