/*
 * Tints options-menu icons with the color that the theme attribute textcolor resolves to.
 * onActivityCreated must run before the other methods, because until then the color field is 0.
 */
package com.media.miplayer.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;

import com.media.miplayer.R;

public class MenuTintDelegate {

    private int mTextColorPrimary;

    public void onActivityCreated(Context context){
        final TypedValue tv = new TypedValue();
        // Passing true resolves references, so tv.data holds the final color value.
        context.getTheme().resolveAttribute(R.attr.textcolor, tv, true);
        this.mTextColorPrimary = tv.data;
    }

    public void onOptionsMenuCreated(Menu menu){
        for (int i = 0; i < menu.size(); i ++){
            final Drawable drawableForeground = menu.getItem(i).getIcon();
            // Items without an icon are skipped. setIcon below assumes the icon it just set is
            // present.
            if (drawableForeground != null) {
                DrawableCompat.setTint(
                        DrawableCompat.wrap(drawableForeground),
                        mTextColorPrimary
                );
            }
        }
    }

    public void setIcon(MenuItem item, @DrawableRes int icon) {
        item.setIcon(icon);
        DrawableCompat.setTint(
                DrawableCompat.wrap(
                        item.getIcon()),
                mTextColorPrimary);

    }
}
