/*
 * Builds a dialog in code with a value label above a seek bar, and reports the chosen value only
 * when OK is pressed. The seek bar always starts at zero, so its progress is offset by the
 * setting's minimum both for the label and for the reported value. Cancel closes the dialog
 * without calling the listener.
 */
package com.fennolor.art.studio.sticker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fennolor.art.studio.util.AppUtils;

/**
 * Asks for the eraser brush size (1 to 100) or hardness (0 to 50) with a seek bar.
 */
public class BrushSettingDialog {

    public enum Setting {
        SIZE, HARDNESS
    }

    public interface OnSettingChangedListener {
        void onSettingChanged(int value);
    }

    public static void show(Activity activity, Setting setting, int current,
                            final OnSettingChangedListener listener) {
        // Converts between seek bar progress, which starts at 0, and the setting's value: value =
        // progress + min.
        final int min = setting == Setting.SIZE ? 1 : 0;
        int max = setting == Setting.SIZE ? 100 : 50;
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = AppUtils.applyDimension(activity, TypedValue.COMPLEX_UNIT_DIP, 16);
        layout.setPadding(padding, padding, padding, padding);
        final TextView valueView = new TextView(activity);
        final SeekBar seekBar = new SeekBar(activity);
        // Progress runs from 0 to max - min, so for SIZE it runs from 0 to 99, which maps to
        // values 1 to 100.
        seekBar.setMax(max - min);
        // Clamps the incoming value into range. For SIZE, current 150 gives min(100, 150) - 1 =
        // 99, shown as 100. Current 0 gives max(0, -1) = 0, shown as 1.
        seekBar.setProgress(Math.max(0, Math.min(max, current) - min));
        valueView.setText(String.valueOf(seekBar.getProgress() + min));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // The label follows the thumb live, but the listener hears nothing until OK.
                valueView.setText(String.valueOf(progress + min));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        layout.addView(valueView);
        layout.addView(seekBar);
        new AlertDialog.Builder(activity)
                .setTitle(setting == Setting.SIZE ? "Size" : "Hardness")
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With a null listener, OK just closes the dialog.
                        if (listener != null) {
                            listener.onSettingChanged(seekBar.getProgress() + min);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
