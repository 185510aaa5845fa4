/*
 * Runs an image editor screen where the user erases or blurs parts of a bitmap. onCreateView first
 * binds views and builds two panels, an eraser settings panel and a blur panel, and tabs switch
 * between them in R.id.content. It then scales the source bitmap to the screen width and adds a
 * BlurCutView that does the drawing. Eraser panel callbacks pass brush size and hardness to that
 * view, save them in the "setting" preferences and show a brush preview. setBitmap must be called
 * before the view is created, and save or close goes out through BlurEraserCallback.
 */
package com.fennolor.art.studio.blurcut;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cas2.wild.animal.photo.editor.R;
import com.google.android.material.tabs.TabLayout;

public class BlurEraserFragment extends Fragment {

    // region Callbacks
    public interface BlurEraserCallback {
        /**
         * Receives drawingView.getResultBitmap() when the save button is pressed.
         */
        void onSave(Bitmap editedBitmap);
        /**
         * Receives false from the back button and true from requestClose.
         */
        void onClose(boolean confirmed);
    }
    // endregion

    // region UI
    private View rootView;
    FrameLayout contentFrame;
    private RelativeLayout contentLayout;
    private ImageButton btnBack, btnSave;
    private LinearLayout btnToggle;
    private TextView headerText;
    private ImageView copedImage;
    TabLayout tabLayout;
    // endregion

    // region State
    private Bitmap sourceBitmap, restoredBitmap;
    private EraserFragment eraserFragment;
    private EraserFragment.EraserCallback settingsListener;
    private BlurCutFragment blurFragment;
    private BlurCutView drawingView;
    private Context context;
    private FragmentActivity activity;
    /**
     * Set by selecting the blur tab; the next onSizeChanged clears it instead of applying the
     * size, so exactly one size update is dropped.
     */
    boolean skipStrokeUpdate = false;
    /**
     * Same one-shot rule as skipStrokeUpdate, but for onHardnessChanged.
     */
    boolean skipBlurUpdate = false;
    BlurCutFragment.BlurProgressListener blurListener;
    private BlurEraserCallback callback;
    // endregion

    // region Factory
    public static BlurEraserFragment newInstance(String mode) {
        // The mode string travels in the arguments under the "mode" key.
        BlurEraserFragment fragment = new BlurEraserFragment();
        Bundle b = new Bundle();
        b.putString("mode", mode);
        fragment.setArguments(b);
        return fragment;
    }
    // endregion

    // region Lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) getArguments().getString("mode", "null");
        // Cached for the toggle broadcast; onAttach fills it too, and whichever runs first sets
        // it.
        if (activity == null) activity = getActivity();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (activity == null) activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_blur_eraser_new, container, false);
        // The container must be non-null here, and context has to be set before bindViews, because
        // setupTabs reads preferences through it.
        context = container.getContext();
        // Order matters: bindViews creates eraserFragment and the listeners, and
        // scaleBitmapsToScreen then builds the drawing view that needs them.
        bindViews();
        setupClickListeners();
        scaleBitmapsToScreen();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        callback = null;
        rootView = null;
        // drawingView is created in onCreateView, so it is null when the view never was.
        if (drawingView != null) {
            drawingView.onPrepare();
        }
    }

    /**
     * The save button calls onSave without a null check, so a callback has to be set before the
     * user can press save.
     */
    public void setCallback(BlurEraserCallback cb) { callback = cb; }

    /**
     * scaleBitmapsToScreen later replaces this field with a copy scaled to the screen width.
     */
    public void setBitmap(Bitmap bitmap) { sourceBitmap = bitmap; }

    public void requestClose() {
        if (callback != null) callback.onClose(true);
    }
    // endregion

    // region Fragment Navigation
    public void showFragment(Fragment fragment) {
        // Replaces whatever is in R.id.content with the given panel, under the tag "fragmentBlur".
        FragmentTransaction t = getActivity().getSupportFragmentManager().beginTransaction();
        t.replace(R.id.content, fragment, "fragmentBlur");
        t.commit();
    }
    // endregion

    // region Bitmap Scaling
    private void scaleBitmapsToScreen() {
        int w = sourceBitmap.getWidth();
        int h = sourceBitmap.getHeight();
        // Keeps the aspect ratio: a 1000x500 bitmap on a 1080-pixel-wide screen becomes 1080x540.
        double ratio = (double) w / h;
        int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, screenWidth, (int) (screenWidth / ratio), false);

        if (restoredBitmap != null) {
            ratio = (double) restoredBitmap.getWidth() / restoredBitmap.getHeight();
            int screenW = getActivity().getWindowManager().getDefaultDisplay().getWidth();
            restoredBitmap = Bitmap.createScaledBitmap(restoredBitmap, screenW, (int) (screenW / ratio), false);
        }

        // Called after setupTabs, because createEraserView uses eraserFragment.
        createEraserView();
    }
    // endregion

    // region Views
    private void bindViews() {
        headerText = rootView.findViewById(R.id.textView_header);
        contentFrame = rootView.findViewById(R.id.content);
        btnBack = rootView.findViewById(R.id.btnBack);
        btnSave = rootView.findViewById(R.id.btnSave);
        contentLayout = rootView.findViewById(R.id.linear);
        copedImage = rootView.findViewById(R.id.copedImage);
        this.tabLayout = rootView.findViewById(R.id.tablayout_cut);
        btnToggle = rootView.findViewById(R.id.btn_toggle);

        createListeners();
        setupTabs(tabLayout);
        // Runs after the first layout, when view heights are known; it removes itself first so
        // later layout passes don't apply the scale again.
        contentFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    contentFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    contentFrame.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
                // Display height minus the content frame, tabs and header heights.
                int availableHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight() - contentFrame.getHeight() - tabLayout.getHeight() - headerText.getHeight();
                int bitmapHeight = sourceBitmap.getHeight();
                // Taller than the space: with 1200 available and a bitmap 1500 high, the scale is
                // 0.8, and a 1080-wide bitmap shrinks to 864, shifted (1080 - 864) / 2 = 108 to
                // center it.
                if (bitmapHeight > availableHeight) {
                    float extra = (float) availableHeight / (float) bitmapHeight;
                    drawingView.setScale(extra);
                    drawingView.setTranslate((width - (((float) sourceBitmap.getWidth()) * extra)) / 2.0f);
                    return;
                }
                // The bitmap fits, so it is only moved down to center it vertically.
                drawingView.setCanvasMatrix(calculateTopOffset());
            }
        });
    }
    // endregion

    // region Tabs & Fragments
    private void setupTabs(TabLayout tabLayout) {
        // Seeds the panel with the saved size and hardness, each defaulting to 50.
        this.eraserFragment = EraserFragment.newInstance(readSetting(0), readSetting(1));

        // settingsListener was built by createListeners, which bindViews calls just before
        // setupTabs.
        eraserFragment.setCallback(settingsListener);
        this.blurFragment = new BlurCutFragment();
        this.blurFragment.onBlurProgress(100);
        this.blurFragment.setBlurProgressListener(blurListener);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 is the eraser and switches the drawing view back out of restore mode; any
                // other tab shows the blur panel.
                if (tab.getPosition() == 0) {
                    drawingView.setRestore(false);
                    showFragment(eraserFragment);
                } else {
                    showFragment(blurFragment);
                    skipStrokeUpdate = true;
                    skipBlurUpdate = true;
                }
                // Any brush preview left on screen is cleared on every tab change.
                removeCopedImageView();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        showFragment(eraserFragment);
    }

    private void setupClickListeners() {
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap resultBitmap = drawingView.getResultBitmap();
                callback.onSave(resultBitmap);
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onClose(false);
                }
            }
        });
        btnToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the drawing view between modes 1 and 2 and broadcasts the new state, with
                // isToggle true when mode 2 is entered.
                Intent intent = new Intent("toggle-broadcastintent");
                intent.setAction("toggle-broadcastintent");
                if (drawingView.getMode() == 1) {
                    drawingView.setMode(2);
                    intent.putExtra("isToggle", true);
                } else {
                    drawingView.setMode(1);
                    intent.putExtra("isToggle", false);
                }
                if (activity != null) {
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                }
            }
        });
    }
    // endregion

    // region Settings
    private int readSetting(int type) {
        // Type 0 reads "size"; any other type reads "hardness".
        SharedPreferences prefs = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        if (type == 0) {
            return prefs.getInt("size", 50);
        }
        return prefs.getInt("hardness", 50);
    }

    private void saveSetting(int type, int value) {
        // Uses the same key mapping as readSetting; apply writes in the background.
        SharedPreferences.Editor editor = context.getSharedPreferences("setting", Context.MODE_PRIVATE).edit();
        if (type == 0) {
            editor.putInt("size", value);
        } else {
            editor.putInt("hardness", value);
        }
        editor.apply();
    }
    // endregion

    private void createEraserView() {
        // The view is appended to contentLayout, so it draws above the children already there.
        drawingView = new BlurCutView(getContext(), sourceBitmap, Boolean.TRUE);

        // Wires undo both ways: eraserFragment hears undo-state changes and gets the view's undo
        // click handler.
        this.drawingView.setOnUndoStateListener(this.eraserFragment);
        this.drawingView.setStrokeWidth(readSetting(0));
        this.drawingView.setBlurRadius(readSetting(1));
        this.eraserFragment.setUndoRedoListener(this.drawingView.getOnUndoClick());
        addToLayout(this.drawingView);
    }

    private float calculateTopOffset() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Example: height 2000, tabs 150, frame 300, header 100 and bitmap 540 give (2000 - 150 -
        // 300 - 100 - 540) / 2 = 455.
        int paddingTop = (((((metrics.heightPixels - tabLayout.getHeight()) - contentFrame.getHeight()) - rootView.findViewById(R.id.pip_header_cut).getHeight()) - sourceBitmap.getHeight()) / 2);
        return paddingTop;
    }

    private void createListeners() {
        this.settingsListener = new EraserFragment.EraserCallback() {
            @Override
            public void setDrawingEnabled(boolean value) {
                drawingView.setDrawingEnabled(value);
            }

            @Override
            public void attachView(UndoRedoView view) {
            }

            @Override
            public void onSizeChanged(int size) {
                // The normal path applies the size, saves it and shows a preview, and returns
                // without touching the flag.
                if (!skipStrokeUpdate) {
                    drawingView.setStrokeWidth(size);
                    saveSetting(0, size);
                    updateBrushPreview(0, size);
                    return;
                }
                skipStrokeUpdate = false;
            }

            @Override
            public void onHardnessChanged(int hardness) {
                if (!skipBlurUpdate) {
                    drawingView.setBlurRadius(hardness);
                    saveSetting(1, hardness);
                    updateBrushPreview(1, hardness);
                    return;
                }
                skipBlurUpdate = false;
            }

            @Override
            public void onSizeChangeEnd() {
                // The preview is shown only while a slider is being dragged.
                removeFromLayout(copedImage);
            }

            @Override
            public void onHardnessChangeEnd() {
                removeFromLayout(copedImage);
            }

            @Override
            public void onEraserSelected() {
                drawingView.setRestore(false);
            }

            @Override
            public void onRedrawSelected() {
                drawingView.setRestore(true);
            }
        };
        this.blurListener = new BlurCutFragment.BlurProgressListener() {
            @Override
            public void onBlurChanged(int progress) {
                // The blur panel's progress goes straight to the drawing view.
                drawingView.setBlurBitmap(progress);
            }
        };
    }

    private void updateBrushPreview(int mode, int progress) {
        // Removing first keeps copedImage from being added twice; addView fails for a child that
        // already has a parent.
        removeFromLayout(copedImage);
        Bitmap bitmap = mode == 0 ? createSizeBrush(progress) : createHardnessBrush(progress);
        copedImage.setImageBitmap(bitmap);
        addToLayout(copedImage);
    }

    private void removeFromLayout(View view) {
        contentLayout.removeView(view);
    }

    private void addToLayout(View view) {
        contentLayout.addView(view);
    }

    private void removeCopedImageView() {
        // Checks each child and removes copedImage whenever it is found among them.
        for (int i = 0; i < contentLayout.getChildCount(); i++) {
            View childAt = contentLayout.getChildAt(i);
            if (childAt == copedImage) {
                removeFromLayout(copedImage);
            }
        }
    }

    public Bitmap createSizeBrush(int progress) {
        // Clamps to at least 5; the clamped value is what gets saved below, so a progress of 2 is
        // stored as 5.
        if (progress < 5) {
            progress = 5;
        }
        // Leaves a 5-pixel margin around the circle: progress 30 gives a 40x40 bitmap with a
        // circle of radius 15.
        int size = progress + 10;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint brushPaint = new Paint();
        brushPaint.setStrokeWidth(5.0f);
        brushPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f, progress / 2.0f, brushPaint);
        saveSetting(0, progress);
        return bitmap;
    }

    public Bitmap createHardnessBrush(int progress) {
        // Progress 0 or 1 gives alpha 0, which is raised to 4; intensity then lies between 51 and
        // 100 for progress 0 to 100.
        int alpha = progress / 2;
        if (alpha < 1) {
            alpha = 4;
        }

        int intensity = alpha + 50;
        // Example: progress 50 gives alpha 25, intensity 75 and multiply 0.025, and with a saved
        // size of 50 the bitmap is 100 wide, center is 50 and the radius 48.75.
        float multiply = (100 - intensity) * 0.001f;
        int brushSize = readSetting(0) * 2;
        // Integer division happens before the float conversion.
        float center = brushSize / 2;
        float adjustedRadius = center - (multiply * center);
        Bitmap bitmap = Bitmap.createBitmap(brushSize, brushSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint brushPaint = new Paint();
        brushPaint.setStrokeWidth(1.0f);
        brushPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(center, center, adjustedRadius, brushPaint);

        Bitmap bitmap2 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas2 = new Canvas(bitmap2);
        Path circlePath = new Path();
        circlePath.addCircle(center, center, adjustedRadius, Path.Direction.CW);
        canvas2.drawBitmap(bitmap, 0.0f, 0.0f, null);
        // The stroke has paint alpha 0 and DST_IN, so it clears the disc along its rim, and the
        // blur mask spreads that clearing into a soft edge.
        canvas2.drawPath(circlePath, createBrushPaint(intensity));
        // Saves the hardness as chosen, not the intensity derived from it.
        saveSetting(1, progress);
        return bitmap2;
    }

    private Paint createBrushPaint(int intensity) {
        int brushSize = readSetting(0);
        Paint paint = new Paint();
        paint.setAlpha(0);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke width is the raw size setting, half the preview bitmap's width.
        paint.setStrokeWidth(brushSize);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // From createHardnessBrush, only intensity 100 (progress 100) reaches the branch with no
        // mask, which gives a hard edge.
        if (intensity < 100 && intensity > 0) {
            if (intensity <= 0) {
                MaskFilter maskFilter = new BlurMaskFilter((brushSize * 1.8f) / 2.0f, BlurMaskFilter.Blur.NORMAL);
                paint.setMaskFilter(maskFilter);
            } else {
                // Example: brushSize 50 and intensity 75 give 50 * 25 * 1.8 / 200 = 11.25.
                float blurRadius = brushSize * (100 - intensity) * 1.8f / 200.0f;
                MaskFilter  maskFilter = new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL);
                paint.setMaskFilter(maskFilter);
            }
        } else {
            paint.setMaskFilter(null);
        }
        return paint;
    }
}
