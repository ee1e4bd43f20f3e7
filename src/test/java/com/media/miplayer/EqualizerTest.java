/*
 * Drives the equalizer end to end. Each test starts StationServer, plays the first top station
 * from the Shoutcast screen, opens the full player from the mini player and the equalizer from its
 * menu, then works the switch, the preset spinner and the five seek bars. Bar progress is the band
 * level plus 1500 on a 0 to 3000 scale, and the chart repeats the progress. After each test
 * playback is killed, so no service work leaks into the next one.
 */
package com.media.miplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.db.chart.view.LineChartView;
import com.media.miplayer.activities.EqualizerActivity;
import com.media.miplayer.activities.FullPlayerActivityNew;
import com.media.miplayer.activities.ShoutcastActivity;
import com.media.miplayer.fragments.SCTopHitsFragment;
import com.media.miplayer.utils.AppApplication;
import com.media.miplayer.utils.EqualizerClass;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioEffect;

import standin.StationServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EqualizerTest {
    private AppHost host;
    private Activity equalizer;
    /**
     * Indexed by band; collectBars fills it from the seek bars' view ids.
     */
    private SeekBar[] bars = new SeekBar[5];

    @Before
    public void openTheEqualizerWhileAStationPlays() throws Exception {
        StationServer.start();
        host = new AppHost();
        playFirstTopStation();
        Activity shoutcast = host.current;
        shoutcast.findViewById(R.id.mini_player).performClick();
        Activity full = host.follow();
        assertTrue(full instanceof FullPlayerActivityNew);
        shadowOf(full).clickMenuItem(R.id.menu_equalizer);
        equalizer = host.follow();
        assertTrue(equalizer instanceof EqualizerActivity);
        collectBars(equalizer.getWindow().getDecorView());
    }

    @After
    public void stopPlayback() {
        host.stopPlayback();
    }

    /** The five bars, in layout order (the screen gives them the ids 0 to 4). */
    private void collectBars(View view) {
        // Each SeekBar found must have an id from 0 to 4, or the array store throws.
        if (view instanceof SeekBar)
            bars[view.getId()] = (SeekBar) view;
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectBars(((ViewGroup) view).getChildAt(i));
    }

    private void playFirstTopStation() {
        Activity shoutcast = host.start(new Intent(host.app(), ShoutcastActivity.class));
        // get throws if the screen has no SCTopHitsFragment.
        RecyclerView top = (RecyclerView) ((ShoutcastActivity) shoutcast).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SCTopHitsFragment).findFirst().get().getView().findViewById(R.id.my_recycler_view);
        assertTrue(host.pumpUntil(() -> top.findViewHolderForAdapterPosition(0) != null, 5000));
        top.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Waits up to 40 seconds for the stream to play and for a subtitle with " - " to show,
        // which is how a song with both artist and title is written.
        assertTrue(host.pumpUntil(() -> AppApplication.getInstance().isPlaying()
                && ((TextView) shoutcast.findViewById(R.id.mini_player_st_subtitle_text)).getText().toString().contains(" - "), 40000));
    }

    private Spinner presets() {
        return equalizer.findViewById(R.id.equalizer_preset_spinner);
    }

    private SwitchCompat onOff() {
        return equalizer.findViewById(R.id.equalizer_switch);
    }

    private int chartPoint(int band) {
        return (int) ((LineChartView) equalizer.findViewById(R.id.lineChart)).getData().get(0).getValue(band);
    }

    private static short level(int band) {
        return (short) EqualizerClass.getBandLevel((short) band);
    }

    private void pickPreset(int position) {
        presets().setSelection(position);
        host.pump(100);
    }

    /**
     * Touches the middle of the bar, moves to the given share of the track between the paddings,
     * and lifts. For a 1000-pixel bar with 20 pixels of padding on each side, 0.9 gives x = 20 +
     * 0.9 × 960 = 884.
     */
    private void drag(SeekBar bar, float fraction) {
        long now = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
        host.pump(100);
    }

    @Test
    public void showsFiveBandsThePresetsTheSwitchAndTheChartOfThePlayingSession() {
        // The equalizer must be bound to the audio session the application holds for the playing
        // stream.
        assertEquals(AppApplication.getInstance().getAudioSessionId(), ((ShadowAudioEffect) Shadow.extract(EqualizerClass.getEqualizer())).getAudioSession());
        assertEquals("60Hz", ((TextView) equalizer.findViewById(R.id.textView1)).getText().toString());
        assertEquals("14000Hz", ((TextView) equalizer.findViewById(R.id.textView5)).getText().toString());
        assertEquals(6, presets().getAdapter().getCount());
        assertEquals(host.app().getString(R.string.custom), presets().getAdapter().getItem(0));
        assertEquals("Flat", presets().getAdapter().getItem(1));
        assertFalse(onOff().isChecked());
        // A 3000 range leaves 1500 on either side of the zero level, which the progress checks
        // below rely on.
        assertEquals(3000, bars[0].getMax());
        assertEquals(5, ((LineChartView) equalizer.findViewById(R.id.lineChart)).getData().get(0).size());
    }

    @Test
    public void switchingOnAppliesTheSavedPresetAndOffGoesFlatAndLocksTheControls() {
        // The saved preset is read when the switch turns on, so it is written first.
        AppApplication.getEqPref().edit().putInt("preset", 2).commit();
        onOff().setChecked(true);
        assertEquals(500, level(0));
        assertTrue(bars[0].isEnabled() && presets().isEnabled());

        onOff().setChecked(false);
        for (int band = 0; band < 5; band++)
            assertEquals(0, level(band));
        assertFalse(bars[0].isEnabled() || presets().isEnabled());
    }

    @Test
    public void aPickedPresetMovesTheBarsAndTheChartAndIsSaved() {
        onOff().setChecked(true);
        pickPreset(5);
        assertEquals(500, level(4));
        // Band 4 at level 500 sits at progress 2000, and band 2 at level -100 sits at 1400.
        assertEquals(1500 + 500, bars[4].getProgress());
        assertEquals(1500 - 100, bars[2].getProgress());
        assertEquals(1500 + 500, chartPoint(4));
        assertEquals(5, AppApplication.getEqPref().getInt("preset", -1));
    }

    @Test
    public void aDraggedBarSetsItsBandGoesCustomAndIsSaved() {
        onOff().setChecked(true);
        pickPreset(4);
        // Dragging to 90% lands near progress 2700, a level of about 1200. The check only asks for
        // more than 900, so thumb offsets do not matter.
        drag(bars[1], 0.9f);

        assertEquals(0, presets().getSelectedItemPosition());
        assertEquals(bars[1].getProgress() - 1500, level(1));
        assertTrue(level(1) > 900);
        assertEquals(bars[1].getProgress(), chartPoint(1));
        assertEquals(level(1), AppApplication.getEqPref().getInt("level1", 0));
        assertEquals(0, AppApplication.getEqPref().getInt("preset", -1));

        // the picked preset with the dragged band raised is shown, and comes back after off and on
        int[] shown = new int[5];
        for (int band = 0; band < 5; band++)
            shown[band] = bars[band].getProgress() - 1500;
        // Band 0 keeps the level 400 from the preset picked before the drag.
        assertEquals(400, shown[0]);
        onOff().setChecked(false);
        // Off then on must bring back the saved custom levels, not the flat ones that off applied.
        onOff().setChecked(true);
        for (int band = 0; band < 5; band++)
            assertEquals(shown[band], level(band));
    }

    @Test
    public void theSavedSettingIsAppliedWhenTheNextPlayIsReady() {
        onOff().setChecked(true);
        pickPreset(3);
        equalizer.findViewById(R.id.equalizer_back_btn).performClick();
        assertTrue(equalizer.isFinishing());

        // Moves the live equalizer off the saved setting, so only reapplying that setting after
        // the replay can bring band 0 back to 600.
        EqualizerClass.usePreset((short) 0);
        AppApplication.getInstance().stop();
        host.pump(500);
        AppApplication.getInstance().rePlay();
        assertTrue(host.pumpUntil(() -> level(0) == 600, 15000));
        // The application still holds a non-zero audio session after the replay.
        assertNotEquals(0, AppApplication.getInstance().getAudioSessionId());
    }
}
