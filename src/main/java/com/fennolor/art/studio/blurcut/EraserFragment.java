/*
 * Drives the cut tool's eraser panel: two seek bars for brush size and hardness, eraser, redraw
 * and zoom tool buttons, and undo and redo buttons. Every user action is forwarded to an
 * EraserCallback, while the host pushes undo and redo availability back through the UndoRedoView
 * methods after attachView. Size and hardness arrive as newInstance arguments, are read in
 * onCreate and shown in onCreateView. A local broadcast with a boolean extra rebinds the eraser
 * and redraw controls so each invokes the other's callback action, and its receiver lives from
 * onCreateView to onDestroyView. The tool buttons' selected state is the only record of which tool
 * is current.
 */
package com.fennolor.art.studio.blurcut;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cas2.wild.animal.photo.editor.R;

public class EraserFragment extends Fragment implements UndoRedoView {

    /**
     * Initial brush size and hardness from the arguments, used only to seed the seek bars and
     * labels; both stay 0 when the fragment was created without arguments.
     */
    int size;
    int hardness;
    TextView hardnessCountText, sizeCountText;
    ImageView undoButton, redoButton;
    SeekBar sizeSeekBar, hardnessSeekBar;
    View rootView;
    /**
     * Receives every slider and tool event and is dereferenced without a null check in resetTools
     * and in the click and seek bar listeners, so it must be set before onCreateView runs.
     */
    EraserCallback callback;
    LinearLayout eraserLayout,redrawLayout,zoomLayout;
    ImageButton eraserButton,redrawButton,zoomButton;
    TextView eraserLabel,redrawLabel;
    /**
     * Registered in onCreateView and unregistered in onDestroyView, so a recreated view registers
     * a fresh instance.
     */
    private EraserFragment.ToggleReceiver toggleReceiver;

    /**
     * Both sliders ignore fromUser, so programmatic setProgress calls also reach the callback; the
     * ChangeEnd hooks fire only when a drag ends.
     */
    private void setupSeekBarListeners() {
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                sizeCountText.setText(String.valueOf(progress));
                callback.onSizeChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                callback.onSizeChangeEnd();
            }
        });

        hardnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                hardnessCountText.setText(String.valueOf(progress));
                callback.onHardnessChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                callback.onHardnessChangeEnd();
            }
        });
    }

    /**
     * Stores size and hardness under the keys onCreate reads back; for example newInstance(30, 50)
     * starts the size bar at 30 and the hardness bar at 50.
     */
    public static EraserFragment newInstance(int size, int hardness) {
        EraserFragment fragment = new EraserFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("size", size);
        bundle.putInt("hardness", hardness);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Captured in onCreate so that registering and unregistering the receiver both go through the
     * same context.
     */
    private FragmentActivity activity;

    /**
     * Listens only for the toggle-broadcastintent action and relies on activity having been set in
     * onCreate.
     */
    private void registerToggleReceiver() {
        toggleReceiver = new EraserFragment.ToggleReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("toggle-broadcastintent");
        LocalBroadcastManager.getInstance(activity).registerReceiver(toggleReceiver, intentFilter);
    }

    @Override
    public void setRedoEnabled(boolean enabled) {
        // Null until onCreateView runs, since the host can call this through attachView from
        // setCallback before the view exists.
        if (redoButton != null) {
            redoButton.setEnabled(enabled);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            size = getArguments().getInt("size");
            hardness = getArguments().getInt("hardness");
        }
        this.activity = this.getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cut_eraser_fragment, container, false);

        hardnessCountText = rootView.findViewById(R.id.tvHardnessCount);
        sizeCountText = rootView.findViewById(R.id.tvSizeCount);
        sizeSeekBar = rootView.findViewById(R.id.seekbar_size_cut);
        hardnessSeekBar = rootView.findViewById(R.id.seekbar_hardness_cut);

        // Seeding happens before setupSeekBarListeners, so these initial values do not fire the
        // callback, and the count labels have to be set directly.
        sizeSeekBar.setProgress(size);
        hardnessSeekBar.setProgress(hardness);
        sizeCountText.setText(String.valueOf(size));
        hardnessCountText.setText(String.valueOf(hardness));

        undoButton = rootView.findViewById(R.id.btn_eraser_undo_cut);
        redoButton = rootView.findViewById(R.id.btn_eraser_redo_cut);

        eraserLayout = rootView.findViewById(R.id.layout_eraser);
        redrawLayout = rootView.findViewById(R.id.layout_redraw);
        zoomLayout = rootView.findViewById(R.id.layout_zoom);

        zoomButton = rootView.findViewById(R.id.btn_zoom_cut);
        eraserButton = rootView.findViewById(R.id.btn_eraser_cut);
        redrawButton = rootView.findViewById(R.id.btn_redraw_cut);

        eraserLabel = rootView.findViewById(R.id.tvEraser);
        redrawLabel = rootView.findViewById(R.id.tvRedraw);

        // Eraser is the default tool; this also runs resetTools, which enables drawing through the
        // callback.
        selectEraser();

        // Both start disabled until the host reports history through setUndoEnabled and
        // setRedoEnabled.
        undoButton.setEnabled(false);
        redoButton.setEnabled(false);

        undoButton.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View view) {
                                              // Clicks are dropped when no listener has been set.
                                              if (undoRedoListener != null) undoRedoListener.onUndo();
                                          }
                                      });

        redoButton.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View view) {
                                              if (undoRedoListener != null) undoRedoListener.onRedo();
                                          }
                                      });
        // Attaching again here lets the host update the undo and redo buttons now that they exist,
        // if setCallback ran before the view was created.
        if (callback != null) {
            callback.attachView(this);
        }

        // The row layout and the icon inside it share the same action, so tapping either one
        // selects the tool.
        eraserLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onEraserSelected();
                selectEraser();
            }
        });

        redrawLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onRedrawSelected();
                selectRedraw();
            }
        });

        eraserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onEraserSelected();
                selectEraser();
            }
        });

        redrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onRedrawSelected();
                selectRedraw();
            }
        });

        // Zoom sends no event of its own to the callback; it only switches drawing off through
        // selectZoom.
        zoomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectZoom();
            }
        });

        zoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectZoom();
            }
        });

        setupSeekBarListeners();
        registerToggleReceiver();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Must run while the view still exists so a later broadcast cannot call applyToggleState
        // on buttons of a destroyed view.
        LocalBroadcastManager.getInstance(this.activity).unregisterReceiver(toggleReceiver);
        super.onDestroyView();
    }

    /**
     * Rebinds all four eraser and redraw click targets; with isToggle false the default mapping
     * from onCreateView is restored.
     */
    public void applyToggleState(boolean isToggle) {

        if (isToggle) {
            // swapped: the redraw controls trigger the eraser action and vice versa
            redrawButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onEraserSelected();
                    selectRedraw();
                }
            });
            redrawLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onEraserSelected();
                    selectRedraw();
                }
            });
            eraserButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onRedrawSelected();
                    selectEraser();
                }
            });
            eraserLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onRedrawSelected();
                    selectEraser();
                }
            });
        } else {
            eraserLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onEraserSelected();
                    selectEraser();
                }
            });
            redrawLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onRedrawSelected();
                    selectRedraw();
                }
            });
            eraserButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onEraserSelected();
                    selectEraser();
                }
            });
            redrawButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onRedrawSelected();
                    selectRedraw();
                }
            });
        }
        // Replays the highlighted tool through its new listener so the callback mode matches the
        // new mapping without moving the highlight; toggled on with eraser highlighted, this calls
        // onRedrawSelected and keeps eraser selected. If zoom was active neither is selected, so
        // redraw is clicked and zoom mode ends.
        if (eraserButton.isSelected()) {
            eraserButton.performClick();
        } else {
            redrawButton.performClick();
        }
    }

    /**
     * Selection is exclusive: resetTools clears all three buttons before one is set.
     */
    public void selectEraser() {
        resetTools();
        eraserButton.setSelected(true);
    }

    public void selectRedraw() {
        resetTools();
        redrawButton.setSelected(true);
    }

    /**
     * Also turns drawing back on, so switching to eraser or redraw always leaves zoom mode.
     */
    public void resetTools() {
        redrawButton.setSelected(false);
        eraserButton.setSelected(false);
        zoomButton.setSelected(false);
        callback.setDrawingEnabled(true);
    }

    /**
     * Attaches this fragment as the host's UndoRedoView at once, so the argument must not be null.
     */
    public void setCallback(EraserCallback callback) {
        this.callback = callback;
        callback.attachView(this);
    }

    /**
     * Optional; undo and redo clicks are ignored while it is null.
     */
    UndoRedoListener undoRedoListener;
    public void setUndoRedoListener(UndoRedoListener l) {
        this.undoRedoListener = l;
    }

    /**
     * Order matters: resetTools enables drawing, so disabling it must come after. Undo and redo
     * stay off until the host enables them again.
     */
    public void selectZoom(){
        resetTools();
        zoomButton.setSelected(true);
        callback.setDrawingEnabled(false);
        setUndoEnabled(false);
        setRedoEnabled(false);
    }

    @Override
    public void setUndoEnabled(boolean enabled) {
        if (undoButton != null) {
            undoButton.setEnabled(enabled);
        }
    }

    /**
     * Inner class so onReceive can call applyToggleState on this fragment; a missing isToggle
     * extra counts as false.
     */
    class ToggleReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && !TextUtils.isEmpty(intent.getAction()) && intent.getAction().equals("toggle-broadcastintent")) {
                boolean isToggle = intent.getBooleanExtra("isToggle", false);
                applyToggleState(isToggle);
            }
        }
    }

    /**
     * Host-side contract covering slider values, drag-end events, tool choice, drawing on or off,
     * and attachView to receive this fragment as an UndoRedoView.
     */
    public interface EraserCallback {
        void onSizeChanged(int size);
        void onHardnessChanged(int hardness);
        void onHardnessChangeEnd();
        void onEraserSelected();
        void onRedrawSelected();
        void onSizeChangeEnd();
        /**
         * Called from setCallback and again from onCreateView when a callback is set, so it may
         * run more than once per fragment.
         */
        void attachView(UndoRedoView eraserFragment);

        void setDrawingEnabled(boolean b);
    }
}
