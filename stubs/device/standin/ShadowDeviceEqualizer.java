/*
 * Stand-in for the device's equalizer audio effect, which Robolectric has no engine for (its own
 * shadow reports no presets and a 0..0 level range). Registered in robolectric.properties, it
 * gives android.media.audiofx.Equalizer five bands from 60 Hz to 14 kHz, a -15..+15 dB range and
 * a few presets; a preset sets the band levels it holds, and setBandLevel sets one band.
 */
package standin;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;

@Implements(Equalizer.class)
public class ShadowDeviceEqualizer extends ShadowAudioEffect {
    private static final int[] CENTER_FREQUENCIES_MILLIHERTZ = {60000, 230000, 910000, 3600000, 14000000};
    private static final String[] PRESET_NAMES = {"Flat", "Classical", "Dance", "Jazz", "Rock"};
    private static final short[][] PRESET_LEVELS = {
            {0, 0, 0, 0, 0},
            {500, 300, -200, 400, 400},
            {600, 0, 200, 400, 100},
            {400, 200, -200, 200, 500},
            {500, 300, -100, 300, 500}};

    private final short[] levels = new short[CENTER_FREQUENCIES_MILLIHERTZ.length];
    private short currentPreset = -1;
    private int session;

    @Implementation
    protected void __constructor__(int priority, int audioSession) {
        session = audioSession;
    }

    /** The player's audio session this effect is attached to. */
    @Override
    public int getAudioSession() {
        return session;
    }

    @Implementation
    protected short getNumberOfBands() {
        return (short) levels.length;
    }

    @Implementation
    protected short[] getBandLevelRange() {
        return new short[]{-1500, 1500};
    }

    @Implementation
    protected int getCenterFreq(short band) {
        return CENTER_FREQUENCIES_MILLIHERTZ[band];
    }

    @Implementation
    protected void setBandLevel(short band, short level) {
        levels[band] = level;
        currentPreset = -1;
    }

    @Implementation
    protected short getBandLevel(short band) {
        return levels[band];
    }

    @Implementation
    protected short getNumberOfPresets() {
        return (short) PRESET_NAMES.length;
    }

    @Implementation
    protected String getPresetName(short preset) {
        return PRESET_NAMES[preset];
    }

    @Implementation
    protected void usePreset(short preset) {
        System.arraycopy(PRESET_LEVELS[preset], 0, levels, 0, levels.length);
        currentPreset = preset;
    }

    @Implementation
    protected short getCurrentPreset() {
        return currentPreset;
    }
}
