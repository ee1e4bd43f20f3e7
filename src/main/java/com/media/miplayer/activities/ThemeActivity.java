/*
 * Base activity that applies the theme resource id stored in preferences before the window is
 * built, tints option menus through a delegate, and recreates itself when the theme preference
 * changes. onPostCreate subscribes to the prefTheme key and onDestroy drops the subscription. A
 * change that arrives while the activity is paused sets a flag, and onResume then performs the
 * recreate. It also fills the recents task description from the title and the theme's primary
 * colour.
 */
package com.media.miplayer.activities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.AttrRes;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;

import com.media.miplayer.R;
import com.media.miplayer.utils.MenuTintDelegate;
import com.media.miplayer.utils.ObservableClass;
import com.media.miplayer.utils.PreferenceHelper;

public abstract class ThemeActivity extends AppCompatActivity {

    private final MenuTintDelegate mMenuTintDelegate = new MenuTintDelegate();
    private final ObservableClass.Observable mThemeObservable = new ObservableClass.Observable();

    private boolean mPendingThemeChanged;
    /**
     * Starts true because the subscription is made in onPostCreate, before the first onResume, so
     * an early change recreates at once.
     */
    private boolean mResumed = true;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // A negative stored id keeps the manifest theme. The theme must be set before
        // super.onCreate so AppCompat builds the window with it.
        if (PreferenceHelper.getTheme(this) >= 0) {
            setTheme(PreferenceHelper.getTheme(this));
            getTheme().applyStyle(PreferenceHelper.getTheme(this), true);
        }
        super.onCreate(savedInstanceState);
        setTaskTitle(getTitle());
        mMenuTintDelegate.onActivityCreated(this);
    }

    @Override
    protected void onPostCreate(@Nullable final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        mThemeObservable.subscribe(this, (id, isSelfChange) -> onThemeChanged(), R.string.prefTheme);
    }

    /**
     * Recreating a paused activity is put off: the flag is replayed in onResume.
     */
    private void onThemeChanged() {
        if (mResumed) {
            recreate();
        } else {
            mPendingThemeChanged = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;
        // The flag is not cleared here; recreate builds a fresh instance whose flag starts false.
        if (mPendingThemeChanged) {
            recreate();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mResumed = false;
    }

    @CallSuper
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        mMenuTintDelegate.onOptionsMenuCreated(menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mThemeObservable.unsubscribe(this);
    }

    void setTaskTitle(final CharSequence title) {
        // TaskDescription needs API 21 or newer, and an empty title leaves the current description
        // alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !TextUtils.isEmpty(title)) {
            setTaskDescription(new ActivityManager.TaskDescription(title.toString(),
                    BitmapFactory.decodeResource(getResources(), R.mipmap.app_icon_full),
                    ContextCompat.getColor(this, getThemedResId(this, R.attr.colorPrimary))));
        }
    }


    /**
     * Resolves a theme attribute to the resource id it points at, or 0 when it is not a reference.
     * The TypedArray is recycled before returning, so it must not be used afterwards.
     */
    public static int getThemedResId(final Context context, @AttrRes final int attr) {
        final TypedArray typedArray = context.getTheme().obtainStyledAttributes(new int[]{attr});
        final int resId = typedArray.getResourceId(0, 0);
        typedArray.recycle();
        return resId;
    }
}
