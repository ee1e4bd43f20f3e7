/*
 * A non-cancelable dialog that shows theme colors in a three-column grid. Picking an entry stores
 * it through PreferenceHelper.setTheme and dismisses the dialog, and recreates the activity when
 * the host is Settings. The Cancel button goes to the SettingsFragment registered through add, if
 * there is one. Three color arrays from resources are passed to DialogRCThemeAdapter, which
 * reports picks back through onItemClick.
 */
package com.media.miplayer.utils;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.media.miplayer.R;
import com.media.miplayer.adapters.DialogRCThemeAdapter;
import com.media.miplayer.fragments.SettingsFragment;
import com.media.miplayer.interfaces.OnRecyclerItemClickListener;
import com.media.miplayer.ui.Settings;

import java.util.ArrayList;
import java.util.List;

public class ThemeColorDialog extends DialogFragment implements View.OnClickListener, OnRecyclerItemClickListener {
    TextView cancel;
    DialogRCThemeAdapter dialogRCThemeAdapter;
    SettingsFragment settingsFragment;

    /**
     * Call this before the dialog is shown so that Cancel reaches the fragment. The reference is a
     * plain field and does not survive the dialog being recreated.
     */
    public void add(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter exists only after onCreateView, hence the null check.
        if (dialogRCThemeAdapter != null)
            dialogRCThemeAdapter.setCanStart(true);
    }

    @Override
    public void onItemClick(Object value, int code) {
        // A code of -1 is ignored. Any other code needs value to be an Integer theme, because the
        // cast unboxes it and any other type throws.
        if (code != -1) {
            int theme = (int) value;
            // The theme is written with a synchronous commit before recreate, so the recreated
            // activity reads the new value.
            PreferenceHelper.setTheme(getActivity(), theme);
            dismiss();
            if (getActivity() != null && getActivity() instanceof Settings) {
                getActivity().recreate();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.recyclerview_layout, container, true);
        // Setting the dialog as non-cancelable means back and outside taps do not close it. A pick
        // or the Cancel button are the only ways out.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        // Each color array is copied into a boxed list in resource order, because the adapter
        // takes lists rather than int arrays.
        int[] colors = getResources().getIntArray(R.array.colorsList);
        List<Integer> buttonColors = new ArrayList<>();
        for (int color : colors) {
            buttonColors.add(color);
        }
        colors = getResources().getIntArray(R.array.colorsStatusList);
        List<Integer> statusColors = new ArrayList<>();
        for (int color : colors) {
            statusColors.add(color);
        }
        colors = getResources().getIntArray(R.array.colorsTextList);
        List<Integer> textColors = new ArrayList<>();
        for (int color : colors) {
            textColors.add(color);
        }
        RecyclerView themeRecyclerView = (RecyclerView) v.findViewById(R.id.dialog_rc_theme);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        themeRecyclerView.setLayoutManager(layoutManager);
        dialogRCThemeAdapter = new DialogRCThemeAdapter(buttonColors, statusColors, textColors, getActivity(), this);
        dialogRCThemeAdapter.setCanStart(true);
        themeRecyclerView.setAdapter(dialogRCThemeAdapter);
        cancel = (TextView) v.findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                // Cancel is handed to the fragment registered with add. A dialog restored without
                // one, as after a rotation, dismisses itself.
                if (settingsFragment != null)
                    settingsFragment.onCancelClick();
                else
                    dismiss();
                break;
        }
    }

    /**
     * Contract with a single cancel hook for a host that handles the Cancel button.
     */
    public interface ThemeColorCallback {
        void onCancelClick();
    }
}
