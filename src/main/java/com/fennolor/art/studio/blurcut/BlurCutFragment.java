/*
 * Shows a seek bar and a label that both start at 10. Each time the user moves the bar, the label
 * shows the new value and the value is passed to the listener registered through
 * setBlurProgressListener.
 */
package com.fennolor.art.studio.blurcut;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cas2.wild.animal.photo.editor.R;

public class BlurCutFragment extends Fragment {
    View rootView;
    SeekBar seekBar;
    TextView countText;
    BlurProgressListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cut_blur_fragment, container, false);
        seekBar = rootView.findViewById(R.id.seekbar_blur_cut);
        countText = rootView.findViewById(R.id.tvBlurCount);
        countText.setText(String.valueOf(10));
        // The change listener is attached only after this call, so setting the starting value of
        // 10 fires no callback and needs no listener yet.
        seekBar.setProgress(10);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                countText.setText(String.valueOf(progress));
                // setBlurProgressListener must be called before the user moves the seek bar,
                // because listener is null until then.
                listener.onBlurChanged(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        return rootView;
    }

    public void setBlurProgressListener(BlurProgressListener listener) {
        this.listener = listener;
    }

    public void onBlurProgress(int progress)
    {
    }

    /**
     * Implemented by the host to receive each seek bar value as the user drags.
     */
    public interface BlurProgressListener
    {
        void onBlurChanged(int progress); }
}
