/*
 * Keeps one shared Android Equalizer on an audio session and applies saved settings to it.
 * setEqualizer must run first, since it replaces and configures the static instance. Most getters
 * and setters then work on that instance, and endEq releases it. Band loops assume bands 0 to 4,
 * and levels go straight to Equalizer in its own units.
 */
package com.media.miplayer.utils;

import android.media.audiofx.Equalizer;

public class EqualizerClass {

    static Equalizer mEqualizer;

    public static void setEqualizer(int sessionId) {
        // Releases any equalizer on an earlier session first, so only one instance holds the
        // effect.
        endEq();
        try {
            // Priority 1000 is passed as the effect priority for this session.
            mEqualizer = new Equalizer(1000, sessionId);
            mEqualizer.setEnabled(true);
            if (PreferenceHelper.getAppEqualizerPreset(AppApplication.getInstance())) {
                // The stored preset is one higher than the Equalizer index, and 0 means custom
                // band levels. For example, a stored 3 calls usePreset(2), and the default 1 gives
                // preset 0.
                int preset = AppApplication.getEqPref().getInt(
                        "preset", 1);
                if (preset != 0) {
                    Logger.show("preset : " + preset);
                    mEqualizer.usePreset((short) (preset - 1));
                } else {
                    for (short i = 0; i < 5; i++) {
                        Logger.show("band level: " + AppApplication.getEqPref().getInt("level" + i, 0));
                        // Each band reads its saved value under "level0" to "level4", with 0 when
                        // none is stored.
                        short setLevel = (short) AppApplication.getEqPref().getInt("level" + i, 0);
                        mEqualizer.setBandLevel(i,
                                setLevel);
                    }
                }
            } else {
                Logger.show("preset set to  0");
                mEqualizer.usePreset((short) 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void usePreset(short i) {
        if (mEqualizer != null) mEqualizer.usePreset(i);
    }

    public static void setBandLevel(final int[] progress) {
        if (mEqualizer != null) {
            for (short i = 0; i < 5; i++) {
                mEqualizer.setBandLevel(i, (short) progress[i]);
            }
        }
    }

    public static Equalizer getEqualizer() {
        return mEqualizer;
    }

    public static int getBandLevel(short i) {
        // Unlike usePreset, this and the getters below have no null check, so they need
        // setEqualizer to have succeeded.
        return mEqualizer.getBandLevel(i);
    }

    public static void setBandLevel(short i, short progress) {
            mEqualizer.setBandLevel(i, progress);
    }

    public static short getBandLevelUpperRange() {
        return mEqualizer.getBandLevelRange()[1];
    }

    public static short getBandLevelLowerRange() {
        return mEqualizer.getBandLevelRange()[0];
    }


    public static String getCenterFreq(short i) {
        // getCenterFreq returns milliHertz, and integer division cuts it to whole Hz: 60000 gives
        // "60Hz".
        return mEqualizer.getCenterFreq(i) / 1000 + "Hz";
    }

    public static void getBandLevelRange() {
        if (mEqualizer != null) mEqualizer.getBandLevelRange();
    }

    public static void endEq() {
        if (mEqualizer != null) {
            mEqualizer.release();
            mEqualizer = null;
        }
    }
}
