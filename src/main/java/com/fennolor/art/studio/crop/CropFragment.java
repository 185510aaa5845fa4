/*
 * Fragment that shows a crop screen. It builds a CropView over the bitmap given through setBitmap,
 * centers it in a container, and wires eleven mode buttons plus ok, apply and cancel buttons to
 * one shared click handler. Each mode button sets the matching CropView mode and highlights itself
 * through updateModeSelection. Ok and apply read the crop rectangle from the CropView and pass it
 * to the CropCallback, while cancel calls onCancel. setBitmap and setCallback must be called
 * before onStart and before any button press, because onStart reads the bitmap and the handlers
 * call the callback.
 */
package com.fennolor.art.studio.crop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import cas2.wild.animal.photo.editor.R;

public class CropFragment extends Fragment {

    /**
     * Receives the crop result or the cancel; it stays null until setCallback is called.
     */
    CropCallback callback;
    /**
     * Handed to the CropView in onStart, so it must be set beforehand through setBitmap.
     */
    Bitmap bitmap;
    /**
     * Eleven buttons, indexed by the crop mode they select, so index 0 is mode 0.
     */
    Button[] modeButtons;
    CropView cropView;

    String imagePath;

    Context context;
    Activity activity;

    /**
     * Set to true in onStart; until then notifyApply and notifyCancel do nothing, so a click
     * before onStart is dropped rather than reaching a null cropView.
     */
    boolean ready = false;

    View.OnClickListener clickListener = new ClickHandler();

    private void notifyCancel() {
        if (ready) {
            callback.onCancel();
        }
    }

    /**
     * Passes the four edges read from the CropView in left, top, right, bottom order, matching the
     * onCrop parameters.
     */
    private void notifyApply() {
        if (ready) {

            callback.onCrop(
                    cropView.getLeftPos(),
                    cropView.getTopPos(),
                    cropView.getRightPos(),
                    cropView.getBottomPos()
            );

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both fields take the same value from getActivity(), so activity and context always refer to one
        // object.
        this.context = getActivity();
        this.activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps this fragment instance across configuration changes, so fields such as bitmap and
        // callback survive them.
        setRetainInstance(true);
        final View view = inflater.inflate(R.layout.fragment_crop, container, false);

        // Scroll the footer past its first item, then back to the start
        final HorizontalScrollView horizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.horizontalScrollView);
        final LinearLayout footerLayout = (LinearLayout) view.findViewById(R.id.ll_fragment_crop_footer);
        // After 500 ms, scrolls right by the measured width of the footer's first child, which is
        // 0 until that child has been measured.
        horizontalScrollView.postDelayed(new Runnable() {
            public void run() {
                horizontalScrollView.scrollTo(footerLayout.getChildAt(0).getMeasuredWidth(), 0);
            }
        }, 500L);
        horizontalScrollView.postDelayed(new Runnable() {
            public void run() {
                horizontalScrollView.fullScroll(View.FOCUS_LEFT);

            }
        }, 1500L);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // imagePath is reset to null on every start, so the CropView constructor always receives
        // null for it.
        imagePath = null;
        ready = true;

        // A new CropView is built on each onStart from the full screen width and height in pixels
        // and the current bitmap.
        cropView = new CropView(
                context,
                imagePath,
                getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels,
                bitmap,
                1
        );

        RelativeLayout layout = (RelativeLayout) getView().findViewById(R.id.crop_view_container);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

        layout.addView(cropView, params);

        modeButtons = new Button[11];

        modeButtons[0] = (Button) getView().findViewById(R.id.button1);
        modeButtons[1] = (Button) getView().findViewById(R.id.button2);
        modeButtons[2] = (Button) getView().findViewById(R.id.button3);
        modeButtons[3] = (Button) getView().findViewById(R.id.button4);
        modeButtons[4] = (Button) getView().findViewById(R.id.button5);
        modeButtons[5] = (Button) getView().findViewById(R.id.button6);
        modeButtons[6] = (Button) getView().findViewById(R.id.button7);
        modeButtons[7] = (Button) getView().findViewById(R.id.button8);
        modeButtons[8] = (Button) getView().findViewById(R.id.button9);
        modeButtons[9] = (Button) getView().findViewById(R.id.button10);
        modeButtons[10] = (Button) getView().findViewById(R.id.button11);

        // Each of the eleven ids must exist in fragment_crop; otherwise findViewById returns null
        // and this loop throws.
        for (Button button : modeButtons) {
            button.setOnClickListener(clickListener);
        }

        // button_ok and button_apply_action both lead to notifyApply.
        getView().findViewById(R.id.button_ok).setOnClickListener(clickListener);
        getView().findViewById(R.id.button_apply_action).setOnClickListener(clickListener);
        getView().findViewById(R.id.button_cancel_action).setOnClickListener(clickListener);

        // Starts in mode 0 with button1 highlighted, so the buttons and the CropView agree from
        // the first frame.
        updateModeSelection(0);
        cropView.setMode(0);
    }


    /**
     * Unlike notifyCancel, this calls the callback whatever the value of ready, so setCallback
     * must have been called first.
     */
    public void cancel() {
        callback.onCancel();
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setCallback(CropCallback callback) {
        this.callback = callback;
    }


    class ClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            myClickHandler(view);
        }
    }

    /**
     * Implemented by the host: onCrop receives the four edge values read from the CropView, and
     * onCancel signals a cancel.
     */
    public interface CropCallback {
        void onCrop(int left, int top, int right, int bottom);

        void onCancel();
    }


    /**
     * Resets all eleven buttons to the unselected border and text color, then marks the button at
     * index mode as selected; mode must be 0 to 10, or the array access throws.
     */
    void updateModeSelection(int mode) {
        for (int i = 0; i < modeButtons.length; i++) {
            modeButtons[i].setBackgroundResource(R.drawable.crop_border);
            modeButtons[i].setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.black_50));
        }
        modeButtons[mode].setBackgroundResource(R.drawable.crop_border_selected);
        modeButtons[mode].setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.white_fa));
    }

    /**
     * Maps button1 to button11 onto modes 0 to 10, so button4 sets mode 3. The CropView mode is
     * set before the highlight changes, and ids the handler does not know are ignored.
     */
    public void myClickHandler(View view) {
        int id = view.getId();

        if (id == R.id.button1) {
            cropView.setMode(0);
            updateModeSelection(0);

        } else if (id == R.id.button2) {
            cropView.setMode(1);
            updateModeSelection(1);

        } else if (id == R.id.button3) {
            cropView.setMode(2);
            updateModeSelection(2);

        } else if (id == R.id.button4) {
            cropView.setMode(3);
            updateModeSelection(3);

        } else if (id == R.id.button5) {
            cropView.setMode(4);
            updateModeSelection(4);

        } else if (id == R.id.button6) {
            cropView.setMode(5);
            updateModeSelection(5);

        } else if (id == R.id.button7) {
            cropView.setMode(6);
            updateModeSelection(6);

        } else if (id == R.id.button8) {
            cropView.setMode(7);
            updateModeSelection(7);

        } else if (id == R.id.button9) {
            cropView.setMode(8);
            updateModeSelection(8);

        } else if (id == R.id.button10) {
            cropView.setMode(9);
            updateModeSelection(9);

        } else if (id == R.id.button11) {
            cropView.setMode(10);
            updateModeSelection(10);

        } else if (id == R.id.button_ok || id == R.id.button_apply_action) {
            notifyApply();

        } else if (id == R.id.button_cancel_action) {
            notifyCancel();
        }
    }
}
