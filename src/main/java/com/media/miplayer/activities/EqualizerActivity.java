/*
 * Builds an equalizer screen with five band sliders, a preset spinner, an on/off switch and a line
 * chart that mirrors the band levels. onCreate makes sure the shared equalizer exists and restores
 * the switch and preset. It then calls setSeekbarData to bind the sliders and chart before
 * equalizeSound fills the spinner; the order matters because the spinner listener writes to
 * seekBarFinal and reads the reload flag that setSeekbarData sets. Static fields keep the preset
 * position and the last band levels across activity instances. The SharedPreferences keys "preset"
 * and "level0" to "level4" persist the user's choices. Spinner position 0 is Custom, and any other
 * position n selects equalizer preset n-1.
 */
package com.media.miplayer.activities;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.audiofx.Equalizer;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.db.chart.model.LineSet;
import com.db.chart.view.AxisController;
import com.db.chart.view.LineChartView;
import com.media.miplayer.R;
import com.media.miplayer.utils.AppApplication;
import com.media.miplayer.utils.EqualizerClass;
import com.media.miplayer.utils.Logger;
import com.media.miplayer.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class EqualizerActivity extends ThemeActivity {

    /**
     * Set once setSeekbarData has read all bands; later instances then start the sliders from
     * seekbarpos instead of from the equalizer.
     */
    public static boolean isEqualizerReloaded = false;
    /**
     * Spinner position of the current preset: 0 means Custom, and n means equalizer preset n-1.
     */
    public static int presetPos = 0;
    /**
     * Holds absolute band levels per band, not slider progress; the progress is this value minus
     * the lower band limit.
     */
    public static int[] seekbarpos = new int[5];
    SwitchCompat equalizerSwitch;
    Paint paint;
    ImageView backBtn;
    Spinner presetSpinner;
    LineChartView lineChartView;
    LineSet dataset;
    ImageView spinnerDropDownIcon;
    short numberOfFrequencyBands;
    float[] points;
    /**
     * Filled by setSeekbarData in band order; the entries stay null if no equalizer existed at
     * that point.
     */
    SeekBar[] seekBarFinal = new SeekBar[5];
    /**
     * True when the last progress change came from the user's finger, so the spinner's Custom
     * branch can skip reloading saved levels in the middle of a drag.
     */
    boolean isDragging = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_equalizer);

        // Creates the shared equalizer on the app's audio session only when none exists, so
        // reopening the screen reuses the same one.
        if (EqualizerClass.getEqualizer() == null) {
            EqualizerClass.setEqualizer(AppApplication.getInstance().getAudioSessionId());
        }

        backBtn = findViewById(R.id.equalizer_back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        lineChartView = findViewById(R.id.lineChart);
        paint = new Paint();
        dataset = new LineSet();
        presetSpinner = findViewById(R.id.equalizer_preset_spinner);
        spinnerDropDownIcon = findViewById(R.id.spinner_dropdown_icon);
        equalizerSwitch = findViewById(R.id.equalizer_switch);
        // The switch is set before its listener is attached, so restoring it writes no preference;
        // onCheckChanged is then called directly to apply that state.
        equalizerSwitch.setChecked(PreferenceHelper.getAppEqualizerPreset(this));
        // Falls back to 1, the first equalizer preset, when nothing has been saved.
        presetPos = AppApplication.getEqPref().getInt("preset", 1);

        onCheckChanged(PreferenceHelper.getAppEqualizerPreset(this));

        equalizerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceHelper.setAppEqualizerPreset(getApplicationContext(), isChecked);
                onCheckChanged(isChecked);

                // Read from preferences rather than presetPos, so turning the switch on applies
                // the last persisted spinner choice.
                int preset = AppApplication.getEqPref().getInt("preset", 1);

                if (isChecked) {
                    // Example: a saved preset of 3 applies preset 2, while a saved 0 reapplies the
                    // five custom levels, each defaulting to 0.
                    if (preset != 0) {
                        EqualizerClass.usePreset((short) (preset - 1));
                    } else {
                        for (short i = 0; i < 5; i++) {
                            EqualizerClass.setBandLevel(i, (short) AppApplication.getEqPref().getInt("level" + i, 0));
                        }
                    }
                } else {
                    // Turning the switch off applies preset index 0 instead of leaving the custom
                    // levels in place.
                    EqualizerClass.usePreset((short) 0);
                }

                // Sliders stay enabled only while the equalizer is switched on.
                if (seekBarFinal != null) {
                    for (int i = 0; i < 5; i++) {
                        if (seekBarFinal[i] != null) {
                            seekBarFinal[i].setEnabled(isChecked);
                        }
                    }
                }

            }
        });

        spinnerDropDownIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow icon opens the same dropdown as tapping the spinner itself.
                presetSpinner.performClick();
            }
        });

        presetSpinner.setSelection(AppApplication.getEqPref().getInt("preset", 1));

        // Must run before equalizeSound, because it fills seekBarFinal and sets
        // isEqualizerReloaded, and equalizeSound reads both.
        setSeekbarData();
        equalizeSound();

    }

    /**
     * Binds the five layout sliders to the equalizer bands and builds the chart. Each band's
     * starting level comes from the static seekbarpos after a first load, or from the equalizer
     * itself otherwise. Slider progress and chart points are both offsets from the lower band
     * limit. With no equalizer, the sliders are left untouched and only the chart styling runs.
     */
    private void setSeekbarData() {
        numberOfFrequencyBands = 5;
        points = new float[numberOfFrequencyBands];
        /** Loop to set up the 5 seekbar's */
        if (EqualizerClass.getEqualizer() != null) {
            final short lowerEqualizerBandLevel = EqualizerClass.getBandLevelLowerRange();
            final short upperEqualizerBandLevel = EqualizerClass.getBandLevelUpperRange();
            final short[] bandLevelRange = EqualizerClass.getEqualizer().getBandLevelRange();
            for (short i = 0; i < numberOfFrequencyBands; i++) {
                /** TextView holding the center frequency of the band */
                final TextView frequencyHeaderTextview = new TextView(getApplicationContext());
                frequencyHeaderTextview.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                frequencyHeaderTextview.setGravity(Gravity.CENTER_HORIZONTAL);
                frequencyHeaderTextview.setTextColor(Color.parseColor("#FFFFFF"));
                frequencyHeaderTextview.setText(EqualizerClass.getCenterFreq(i));

                LinearLayout lowerUpperLayout = new LinearLayout(getApplicationContext());
                lowerUpperLayout.setOrientation(LinearLayout.VERTICAL);

                TextView lowerEqualizerBandLevelTextview = new TextView(getApplicationContext());
                lowerEqualizerBandLevelTextview.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                lowerEqualizerBandLevelTextview.setTextColor(Color.parseColor("#FFFFFF"));

                // Band levels are in millibels, so dividing by 100 gives decibels; integer
                // division truncates toward zero, so a lower limit of -1500 prints "-15dB".
                lowerEqualizerBandLevelTextview.setText((lowerEqualizerBandLevel / 100) + "dB");


                TextView upperEqualizerBandLevelTextview = new TextView(getApplicationContext());
                lowerEqualizerBandLevelTextview.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                upperEqualizerBandLevelTextview.setTextColor(Color.parseColor("#FFFFFF"));
                upperEqualizerBandLevelTextview.setText((upperEqualizerBandLevel / 100) + "dB");

                LinearLayout.LayoutParams seekbarLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                seekbarLayoutParams.weight = 1;

                /** SeekBar to adjust the band level, taken from the layout */
                SeekBar seekBar = new SeekBar(getApplicationContext());
                TextView frequencyTxt = new TextView(getApplicationContext());
                // Each band index maps to one fixed slider and label pair in the layout, which
                // replaces the SeekBar and TextView created just above.
                switch (i) {
                    case 0:
                        seekBar = findViewById(R.id.seekBar1);
                        frequencyTxt = findViewById(R.id.textView1);
                        break;
                    case 1:
                        seekBar = findViewById(R.id.seekBar2);
                        frequencyTxt = findViewById(R.id.textView2);
                        break;
                    case 2:
                        seekBar = findViewById(R.id.seekBar3);
                        frequencyTxt = findViewById(R.id.textView3);
                        break;
                    case 3:
                        seekBar = findViewById(R.id.seekBar4);
                        frequencyTxt = findViewById(R.id.textView4);
                        break;
                    case 4:
                        seekBar = findViewById(R.id.seekBar5);
                        frequencyTxt = findViewById(R.id.textView5);
                        break;
                }

                // Sliders are enabled only when the equalizer preference is on.
                seekBar.setEnabled(PreferenceHelper.getAppEqualizerPreset(getApplicationContext()));
                seekBarFinal[i] = seekBar;

                TypedValue typedValue = new TypedValue();
                // Tints the slider thumb with the theme's accent color.
                getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
                int color = typedValue.data;
                seekBar.getThumb().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));

                /** fix the seekBar to the specified id */
                seekBar.setId(i);

                /** set the maximum range of seekbar to max level - min level */
                seekBar.setMax(upperEqualizerBandLevel - lowerEqualizerBandLevel);

                // The layout label shows the band's center frequency, and the same text labels
                // that band's chart point below.
                frequencyTxt.setText(frequencyHeaderTextview.getText());
                frequencyTxt.setTextColor(Color.WHITE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    frequencyTxt.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                }

                // Example with a range of -1500 to 1500: the max is 3000, and a stored level of
                // 300 gives a progress and chart point of 1800.
                if (isEqualizerReloaded) {
                    points[i] = seekbarpos[i] - lowerEqualizerBandLevel;
                    dataset.addPoint(frequencyHeaderTextview.getText().toString(), points[i]);
                    seekBar.setProgress(seekbarpos[i] - lowerEqualizerBandLevel);
                } else {
                    // On a first load the live levels are read and recorded in seekbarpos for
                    // later instances.
                    points[i] = EqualizerClass.getEqualizer().getBandLevel(i) - lowerEqualizerBandLevel;
                    dataset.addPoint(frequencyHeaderTextview.getText().toString(), points[i]);
                    seekBar.setProgress(EqualizerClass.getBandLevel(i) - lowerEqualizerBandLevel);
                    seekbarpos[i] = EqualizerClass.getBandLevel(i);
                }

                // Copied into a final local so the anonymous listener can capture this band's
                // index.
                final short equalizerBandIndex = i;
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        isDragging = fromUser;
                        // The band level reaches the equalizer only while the switch is on;
                        // otherwise the slider moves but the sound does not change.
                        if (PreferenceHelper.getAppEqualizerPreset(getApplicationContext())) {
                            EqualizerClass.setBandLevel(equalizerBandIndex, (short) (lowerEqualizerBandLevel + progress));
                        }

                        // The chart point is read back from the equalizer, so with the switch off
                        // it keeps showing the actual level while seekbarpos follows the slider;
                        // the getId index works because each bar's id was set to its band index.
                        points[seekBar.getId()] = EqualizerClass.getEqualizer().getBandLevel(equalizerBandIndex) - lowerEqualizerBandLevel;
                        seekbarpos[seekBar.getId()] = (progress + lowerEqualizerBandLevel);

                        // Only moves made by the user are saved, since the spinner's setProgress
                        // calls arrive with fromUser false. Example: a progress of 1800 with a
                        // lower bound of -1500 saves level 300.
                        if (fromUser) {
                            int level = seekBar.getProgress() + bandLevelRange[0];
                            savePrefs(equalizerBandIndex, level);
                        }

                        // Pushes all five points to the chart and redraws it after every change.
                        dataset.updateValues(points);
                        lineChartView.notifyDataUpdate();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        // Touching any bar switches the spinner to Custom, which keeps the levels
                        // in effect as its own.
                        for (short band = 0; band < 5; band++)
                            savePrefs(band, EqualizerClass.getBandLevel(band));
                        // Selecting position 0 runs the spinner's Custom branch, where isDragging
                        // decides whether the saved levels are reloaded onto the bars.
                        presetSpinner.setSelection(0);
                        presetPos = 0;
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
            }
            // All five bands have been read now.
            isEqualizerReloaded = true;
        }

        // Chart styling runs whether or not an equalizer exists.
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
        int color = typedValue.data;
        paint.setColor(color);
        dataset.setColor(color);
        dataset.setSmooth(true);
        dataset.setThickness(5);

        lineChartView.setXAxis(false);
        lineChartView.setYAxis(false);
        lineChartView.setYLabels(AxisController.LabelPosition.NONE);
        lineChartView.setXLabels(AxisController.LabelPosition.NONE);
        // Fixed vertical bounds for the chart; the plotted points are offsets from the lower band
        // limit, so levels inside the band range plot at zero or more.
        lineChartView.setAxisBorderValues(-300, 3300);
        lineChartView.addData(dataset);
        lineChartView.show();
    }

    /**
     * Persists one custom band level under "level" plus the band index, and does nothing when no
     * equalizer exists; commit writes synchronously.
     */
    public static void savePrefs(int slider, int value) {
        if (EqualizerClass.getEqualizer() == null) {
            return;
        }

        SharedPreferences.Editor editor = AppApplication.getEqPref().edit();
        editor.putInt("level" + slider, value);
        editor.commit();
    }

    /**
     * When turned on, applies the saved preset or the saved custom levels; when off, applies
     * preset index 0. It then enables or disables the spinner, arrow and chart to match. A failure
     * while applying the preset is only printed, and the controls are still updated.
     */
    private void onCheckChanged(boolean value) {

        if (value) {
            try {
                // Uses the static presetPos, which onCreate loads from preferences before calling
                // this method.
                if (presetPos != 0) {
                    EqualizerClass.usePreset((short) (presetPos - 1));
                } else {
                    for (short i = 0; i < 5; i++) {
                        EqualizerClass.setBandLevel(i, (short) AppApplication.getEqPref().getInt("level" + i, 0));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            EqualizerClass.usePreset((short) 0);
        }

        presetSpinner.setEnabled(value);
        lineChartView.setEnabled(value);
        spinnerDropDownIcon.setEnabled(value);
    }

    /**
     * Fills the preset spinner and applies the selected preset
     */
    public void equalizeSound() {
        // Backs the adapter, so the entries added below show up in the spinner.
        final List<String> arraySpinner = new ArrayList<>();

        //custom adapter to set the foreground color and background color
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, arraySpinner) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                return super.getView(position, convertView, parent);
            }

            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                // Dropdown rows get a white background and black text; the closed spinner view is
                // left unchanged.
                view.setBackgroundColor(getResources().getColor(R.color.white));
                ((TextView) view).setTextColor(getResources().getColorStateList(R.color.black));
                return view;
            }
        };

        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Custom goes first, so every spinner position is one higher than its preset index.
        arraySpinner.add(getString(R.string.custom));
        final Equalizer equalizer = EqualizerClass.getEqualizer();
        if (equalizer != null) {

            Logger.show("eqaulizer items: " + equalizer.getNumberOfPresets());
            for (short i = 0; i < equalizer.getNumberOfPresets(); i++) {
                arraySpinner.add(equalizer.getPresetName(i));
            }

            // The adapter is attached only when an equalizer exists; otherwise the spinner stays
            // empty.
            presetSpinner.setAdapter(arrayAdapter);

            if (isEqualizerReloaded) {
                // Restores a non-Custom selection saved in presetPos.
                if (presetPos != 0)
                    presetSpinner.setSelection(presetPos);
            }
            presetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    try {
                        // The position is saved first, so the switch listener can reapply it
                        // later.
                        savePresetPrefs(position);
                        if (position != 0) {
                            // Example: position 3 applies preset 2, and the sliders are then moved
                            // to the levels that preset set.
                            EqualizerClass.usePreset((short) (position - 1));
                            short minEQ = EqualizerClass.getEqualizer().getBandLevelRange()[0];

                            for (short i = 0; i < 5; i++) {
                                // setProgress fires the slider listener with fromUser false, which
                                // updates the chart but saves no level.
                                seekBarFinal[i].setProgress(EqualizerClass.getEqualizer().getBandLevel(i) - minEQ);
                                seekbarpos[i] = EqualizerClass.getEqualizer().getBandLevel(i);
                            }
                        } else {
                            // While a drag started this selection, the bars keep the user's
                            // positions; otherwise they are reset from the saved custom levels.
                            if (!isDragging) {
                                for (short i = 0; i < 5; i++) {
                                    short[] bandLevelRange = EqualizerClass.getEqualizer().getBandLevelRange();
                                    if (bandLevelRange != null) {
                                        /** Set progress of each of the seekBar */
                                        seekBarFinal[i].setProgress(AppApplication.getEqPref().getInt("level" + i, 0) - bandLevelRange[0]);
                                        seekbarpos[i] = EqualizerClass.getEqualizer().getBandLevel(i);
                                    }
                                }
                            }
                            // Cleared so that the next Custom selection reloads the saved levels.
                            isDragging = false;
                        }
                    } catch (Exception e) {
                        // If the sliders were never bound, their null entries throw here and the
                        // error is only printed.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }
    }

    /**
     * Stores the spinner position under "preset", and does nothing when no equalizer exists.
     */
    public static void savePresetPrefs(int slider) {
        if (EqualizerClass.getEqualizer() == null) {
            return;
        }

        SharedPreferences.Editor editor = AppApplication.getEqPref().edit();
        editor.putInt("preset", slider);
        editor.commit();
    }
}
