/*
 * Lets the user pick a texture and an overlay from two horizontal lists, blends the chosen images
 * onto a copy of a source bitmap in a RenderTask, and hands the result to a BitmapCallback. Both
 * the lists and the render read and write the shared EffectParams in params. Before any edit,
 * onButtonClick copies params into previousParams, and cancel copies that snapshot back.
 * startRender starts a RenderTask, which copies sourceBitmap into workBitmap and runs renderEffect
 * on it. renderEffect blends the overlay with drawBlend and the slider-controlled filterPaint,
 * then draws the texture with applyOverlay. setBitmap must be called before the first render,
 * because the task reads sourceBitmap.
 */
package com.fennolor.art.studio.filter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cas2.wild.animal.photo.editor.R;

import com.fennolor.art.studio.adapter.FilterAdapter;
import com.fennolor.art.studio.task.BackgroundTask;
import com.fennolor.art.studio.util.AppUtils;
import com.fennolor.art.studio.navigation.EffectHelper;
import com.fennolor.art.studio.navigation.EffectParams;

@SuppressWarnings("deprecation")
public class FilterFragment extends Fragment {
    /**
     * Compared with EffectHelper.memoryBudget() in all three image decoders. A budget above this
     * value decodes at full size; otherwise inSampleSize 2 decodes at half width and half height.
     */
    private static final int BUDGET_LIMIT = 10240000;
    /**
     * The static paints are rebuilt by initPaints on every onActivityCreated, so all instances
     * share the most recent pair.
     */
    public static Paint sepiaPaint;
    public static Paint grayscalePaint;
    /**
     * Checked in onCreate: when true, EffectHelper.releaseResources runs before the fragment is
     * set up.
     */
    static boolean needsRefresh = false;
    Context context;
    Activity activity;
    /**
     * Passed unchanged to both FilterAdapter constructors in setupAdapters.
     */
    private int thumbSize = 1000;
    public EffectParams params;
    /**
     * Never drawn on directly: each render copies it into workBitmap, so effects always start
     * again from this image.
     */
    private Bitmap sourceBitmap;
    /**
     * Only touched by replaceBitmap, which recycles it and clears it.
     */
    Bitmap previewBitmap;
    /**
     * When true, rendering and the bitmap callback go ahead even while the fragment is not added.
     */
    private boolean forceRender;
    /**
     * Reused across renders and handed to bitmapCallback. setBitmap sets it to null so the next
     * render copies it again at the new size.
     */
    Bitmap workBitmap;
    boolean rendering;
    /**
     * Holds the source bitmap's size, which the loaders compare with each image's orientation.
     */
    int viewHeight;
    int viewWidth;
    FilterAdapter textureAdapter;
    FilterAdapter overlayAdapter;
    TextView labelText;
    Button[] categoryButtons;
    /**
     * Snapshot of params taken when an edit begins. commitParams copies it back on cancel.
     */
    EffectParams previousParams = new EffectParams();
    private Button scaleFitButton;
    private RelativeLayout changeStyleLayout;
    /**
     * True stretches the overlay to the target on each axis; false scales it uniformly by the
     * larger factor.
     */
    private boolean fitMode;
    private boolean navVisible;
    private Animation slideInLeft;
    private Animation slideOutLeft;
    private Animation slideInRight;
    private Animation slideOutRight;
    private ViewSwitcher mainSwitcher;
    ViewFlipper controlFlipper;
    int selectedIndex = 0;
    /**
     * Its alpha comes from the opacity slider and its xfermode is set on each drawBlend call. It
     * is used only by drawBlend, so opacity affects only that layer.
     */
    private Paint filterPaint;
    BitmapCallback bitmapCallback;
    EffectHelper.PresetCallback presetCallback;
    EffectHelper.RenderCallback renderCallback;
    EffectHelper.LimitCallback limitCallback;
    /**
     * Stays true through onActivityCreated so the first showPanel call does not notify
     * changeListener.
     */
    private boolean initializing = true;
    /**
     * When set through setPreset, renderEffect blends loadPresetBitmap(presetIndex) instead of the
     * image for params.overlayIndex.
     */
    private boolean usePresetBitmap;
    private int presetIndex;
    FullFilterFragment.FilterValueListener changeListener;

    /**
     * Holds the most recent task, so startRender can tell whether a render is still running.
     */
    RenderTask renderTask;

    public ProgressDialog progressDialog;

    /**
     * Cleared after the first light button press, which is the only press that selects overlay 1
     * automatically.
     */
    private boolean firstLight;


    public FilterFragment() {
        filterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        firstLight = true;
    }

    /**
     * The two category buttons are looked up once and cached, which needs the fragment's view to
     * exist. A negative index, or one past the two buttons (panels 4 to 12), leaves the label
     * unchanged.
     */
    private void updateLabel(int index) {
        if (categoryButtons == null) {
            categoryButtons = new Button[2];
            categoryButtons[0] = getView()
                    .findViewById(R.id.button_light);
            categoryButtons[1] = getView()
                    .findViewById(R.id.button_texture);
        }
        if (index >= 0 && index < categoryButtons.length) labelText.setText(categoryButtons[index].getText());
    }


    /**
     * Copies previousParams back into params, re-highlights both lists, and renders again. When
     * nothing changed it does nothing, so cancelling costs no render.
     */
    private void commitParams() {
        // Restore the previous parameters only if they were changed
        if (params.differs(previousParams)) {
            params.copyFrom(previousParams);
            textureAdapter.highlightItem(params.textureIndex);
            overlayAdapter.highlightItem(params.overlayIndex);

            startRender();
        }
    }


    /**
     * Needs getView() and params to be ready, so it runs from onActivityCreated after params is
     * resolved. Each adapter has a click listener that writes both selections and renders, and a
     * selection listener that only records its index in params.
     */
    private void setupAdapters() {
        textureAdapter = new FilterAdapter(EffectHelper.textureIcons,
                new TextureChoiceListener(), R.color.white_fa, R.color.red_main,
                thumbSize,
                EffectHelper.computeThumbSize(activity));
        textureAdapter.setSelectionListener(new TextureChangeListener());

        overlayAdapter = new FilterAdapter(EffectHelper.overlayIcons,
                new OverlayChoiceListener(), R.color.white_fa, R.color.red_main,
                thumbSize,
                EffectHelper.computeThumbSize(activity));
        overlayAdapter.setSelectionListener(new OverlayChangeListener());

        RecyclerView recyclerView = getView().findViewById(R.id.texture_RecyclerView);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(textureAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());


        RecyclerView recyclerView2 = getView().findViewById(R.id.overlay_RecyclerView);
        LinearLayoutManager llm2 = new LinearLayoutManager(context);
        llm2.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView2.setLayoutManager(llm2);
        recyclerView2.setAdapter(overlayAdapter);
        recyclerView2.setItemAnimator(new DefaultItemAnimator());


        // Shows the restored or default indices as selected.
        textureAdapter.highlightItem(params.textureIndex);
        overlayAdapter.highlightItem(params.overlayIndex);
    }

    /**
     * In the sepia matrix each of the first three rows makes one output channel from weighted red,
     * green and blue. The alpha row passes alpha through unchanged. The grayscale paint uses
     * saturation 0.
     */
    public static void initPaints() {
        sepiaPaint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.set(new float[]{
                0.393f, 0.769f, 0.189f, 0, 0,
                0.349f, 0.686f, 0.168f, 0, 0,
                0.272f, 0.534f, 0.131f, 0, 0,
                0, 0, 0, 1, 0,
                0, 0, 0, 0, 1
        });
        sepiaPaint.setColorFilter(new ColorMatrixColorFilter(cm));
        // Grayscale filter
        grayscalePaint = new Paint();
        ColorMatrix cm2 = new ColorMatrix();
        cm2.setSaturation(0);
        grayscalePaint.setColorFilter(new ColorMatrixColorFilter(cm2));
    }

    /**
     * params comes from saved state first, then from the fragment arguments, and otherwise is a
     * fresh EffectParams. It must be set before setupAdapters, which highlights the indices stored
     * in params. The preset and render callbacks are told last, once the views and adapters exist.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Restore the saved effect parameters.
            params = savedInstanceState.getParcelable(getString(R.string.effect_parameter_bundle_name));
        } else if (getArguments() != null) {
            params = getArguments().getParcelable(getString(R.string.effect_parameter_bundle_name));
        }
        if (params == null) params = new EffectParams();
        context = getActivity();
        activity = getActivity();
        initPaints();
        setupAdapters();
        mainSwitcher = getView()
                .findViewById(R.id.viewswitcher);
        controlFlipper = getView()
                .findViewById(R.id.control_container);

        slideInLeft = AnimationUtils.loadAnimation(activity,
                R.anim.slide_in_left);
        slideOutLeft = AnimationUtils.loadAnimation(activity,
                R.anim.slide_out_left);
        slideInRight = AnimationUtils.loadAnimation(activity,
                R.anim.slide_in_right);
        slideOutRight = AnimationUtils.loadAnimation(activity,
                R.anim.slide_out_right);

        labelText = getView()
                .findViewById(R.id.lib_current_adjustmen_label);

        showPanel(selectedIndex);

        // showPanel switched the main switcher to child 0; this puts child 1 back for the first
        // display.
        mainSwitcher.setDisplayedChild(1);
        updateLabel(selectedIndex);
        if (presetCallback != null) presetCallback.onPresetReady();
        if (renderCallback != null) renderCallback.onRenderReady();
        initializing = false;
    }

    /**
     * The bitmap must be non-null because its size is read at once. Clearing workBitmap makes the
     * next render copy it again instead of drawing onto a bitmap of the old size.
     */
    public void setBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
        viewWidth = sourceBitmap.getWidth();
        viewHeight = sourceBitmap.getHeight();
        workBitmap = null;
    }

    /**
     * Same as setBitmap, but it also recycles and drops previewBitmap.
     */
    public void replaceBitmap(Bitmap bitmap) {
        setBitmap(bitmap);
        if (previewBitmap != null && ! previewBitmap.isRecycled()) previewBitmap.recycle();
        previewBitmap = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both fields take getActivity(), which after super.onAttach refers to the same activity
        // as the parameter.
        context = getActivity();
        this.activity = getActivity();
    }

    public void setBitmapCallback(BitmapCallback callback) {
        bitmapCallback = callback;
    }

    public void setForceRender(boolean value) {
        forceRender = value;
    }

    public void setChangeListener(FullFilterFragment.FilterValueListener listener) {
        changeListener = listener;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (needsRefresh) EffectHelper.releaseResources(getActivity());
        progressDialog = null;
    }

    /**
     * presetIndex is later passed to loadPresetBitmap as a drawable resource id.
     */
    public void setPreset(boolean usePreset, int presetIndex) {
        this.usePresetBitmap = usePreset;
        this.presetIndex = presetIndex;
    }

    /**
     * Copies the values in, then refresh re-highlights the lists and starts a render.
     */
    public void applyParams(EffectParams effectParams) {
        params.copyFrom(effectParams);
        refresh();
    }

    /**
     * Returns null for no_pattern_frame, so renderEffect skips the blend. Otherwise it decodes the
     * image as ARGB_8888 and rotates it 90 degrees when its orientation is the opposite of the
     * source's. A square image or a square source never rotates, because both tests are strict.
     */
    Bitmap loadPresetBitmap(int resourceId) {


        if (resourceId == R.drawable.no_pattern_frame)
            return null;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        if (EffectHelper.memoryBudget() > BUDGET_LIMIT) {
            opts.inSampleSize = 1;
        } else {
            opts.inSampleSize = 2;
        }

        Bitmap bm = BitmapFactory.decodeResource(activity
                .getResources(), resourceId, opts);

        // A decode in another config is copied to ARGB_8888. The original is recycled only when
        // the copy is a separate object.
        if ( bm.getConfig() != Bitmap.Config.ARGB_8888) {
            Bitmap converted = bm.copy(Bitmap.Config.ARGB_8888, false);
            if (converted != bm) bm.recycle();
            bm = converted;
        }
        int width = bm.getWidth();
        int height = bm.getHeight();

        // Example: source 600x800 (portrait) and image 1200x900 (landscape) gives height < width
        // against viewHeight > viewWidth, so the image is rotated to 900x1200.
        if ((viewHeight > viewWidth) && (height < width) || (viewHeight < viewWidth) && (height > width)) {
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            Bitmap rotatedBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
            // The identity check stops the returned bitmap from being recycled if createBitmap
            // hands back the same object.
            if (rotatedBitmap != bm) bm.recycle();
            return rotatedBitmap;
        }
        return bm;
    }

    /**
     * The null checks let this run before setupAdapters has built the adapters.
     */
    void refreshAdapters() {
        if (textureAdapter != null) textureAdapter.highlightItem(params.textureIndex);
        if (overlayAdapter != null) overlayAdapter.highlightItem(params.overlayIndex);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reads navVisible and fitMode, so setNavVisible and any fitMode change must come before
        // the view is created to show here.
        getResources().getDimension(R.dimen.thumb_save_size);
        View view = inflater.inflate(R.layout.horizontal_fragment_filter,
                container, false);
        LinearLayout buttonLayout = view
                .findViewById(R.id.ll_fragment_effect_navigation);
        if (navVisible) {
            buttonLayout.setVisibility(View.VISIBLE);
        } else {
            buttonLayout.setVisibility(View.GONE);
        }
        scaleFitButton = view
                .findViewById(R.id.btn_filter_change_style);
        changeStyleLayout = view.findViewById(R.id.rlt_filter_change_style);
        final SeekBar slider = view
                .findViewById(R.id.skb_filter_transparent);
        AppUtils.applySeekBarStyle(activity, slider);
        // Opacity is applied only when the thumb is released, not while dragging; the progress
        // value goes straight to Paint.setAlpha.
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                // Set opacity
                setOpacity(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
            }
        });
        if (fitMode) {
            scaleFitButton.setText("Fit");
        } else {
            scaleFitButton.setText("Scale");
        }
        return view;
    }

    /**
     * The child index order sets the slide direction: moving to a higher child slides in from the
     * right and moving to a lower one slides in from the left. Panels 0 and 2 use label 0, and
     * panels 1 and 3 use label 1. Values 4 to 12 all share child 4 and keep the
     * current label.
     */
    void showPanel(int panel) {
        // Example: moving from child 1 to panel 3 slides in from the right, and moving from child
        // 4 to panel 2 slides in from the left. Values outside 0 to 12 still notify the listener
        // and switch the main view, but change no panel.
        if (!initializing && (changeListener != null)) changeListener.onValueChanged(panel);
        // Each call brings the control panels into view, even when the requested child is already
        // showing.
        mainSwitcher.setDisplayedChild(0);
        int childId = controlFlipper.getDisplayedChild();
        if (panel == 0) {
            updateLabel(0);
            if (childId == 0) return;
            controlFlipper.setInAnimation(slideInLeft);
            controlFlipper.setOutAnimation(slideOutRight);
            controlFlipper.setDisplayedChild(0);
        }
        if (panel == 1) {
            updateLabel(1);
            if (childId == 1) return;
            if (childId == 0) {
                controlFlipper.setInAnimation(slideInRight);
                controlFlipper.setOutAnimation(slideOutLeft);
            } else {
                controlFlipper.setInAnimation(slideInLeft);
                controlFlipper.setOutAnimation(slideOutRight);
            }
            controlFlipper.setDisplayedChild(1);
        }
        if (panel == 2) {
            updateLabel(0);
            if (childId == 2) return;
            if (childId == 3 || childId == 4) {
                controlFlipper.setInAnimation(slideInLeft);
                controlFlipper.setOutAnimation(slideOutRight);
            } else {
                controlFlipper.setInAnimation(slideInRight);
                controlFlipper.setOutAnimation(slideOutLeft);
            }
            controlFlipper.setDisplayedChild(2);
        }
        if (panel == 3) {
            updateLabel(1);
            if (childId == 3) return;
            if (childId == 4) {
                controlFlipper.setInAnimation(slideInLeft);
                controlFlipper.setOutAnimation(slideOutRight);
            } else {
                controlFlipper.setInAnimation(slideInRight);
                controlFlipper.setOutAnimation(slideOutLeft);
            }
            controlFlipper.setDisplayedChild(3);
        }
        // All of these share child 4. updateLabel ignores indices past the two buttons, so the
        // label keeps its previous text.
        if (panel == 4 || panel == 6 || panel == 7 || panel == 5
                || panel == 8 || panel == 9
                || panel == 10 || panel == 11 || panel == 12) {
            updateLabel(panel);
            if (childId == 4) return;
            controlFlipper.setInAnimation(slideInRight);
            controlFlipper.setOutAnimation(slideOutLeft);
            controlFlipper.setDisplayedChild(4);
        }
    }

    /**
     * The alpha goes into filterPaint, so it affects only the drawBlend layer; applyOverlay uses
     * its own paint.
     */
    public void setOpacity(int opacity) {
        filterPaint.setAlpha(opacity);
        refresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void setNavVisible(boolean value) {
        navVisible = value;
    }

    void notifyLimitReached() {
        if (limitCallback != null) limitCallback.onLimitReached();
    }

    /**
     * Returns false when the main switcher already shows child 1, so the caller handles back
     * normally. Otherwise it undoes the edit as cancel does and returns true.
     */
    public boolean goBack() {
        // check if back button needs to perform standard task
        if (mainSwitcher.getDisplayedChild() != 0)
            return false;

        commitParams();
        mainSwitcher.setDisplayedChild(1);
        return true;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Dismisses a render dialog left showing when the fragment pauses.
        if (progressDialog != null) progressDialog.dismiss();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves params under the same key that onActivityCreated reads back.
        outState.putParcelable(getString(R.string.effect_parameter_bundle_name), params);
        super.onSaveInstanceState(outState);
    }


    /**
     * Reads both lists' current selections into params and renders, so a click in either list
     * applies both choices.
     */
    void saveAdjustments() {
        params.textureIndex = textureAdapter.getSelectedPosition();
        params.overlayIndex = overlayAdapter.getSelectedPosition();
        startRender();
    }


    /**
     * Mode 0 blends with OVERLAY, mode 2 clears the xfermode so the overlay is drawn normally, and
     * any other value uses SCREEN. Example: a 1000x500 target and a 500x500 overlay give scaleX 2
     * and scaleY 1. Fit stretches to 1000x500, while the other branch scales both axes by 2 to
     * 1000x1000 from the top-left, and the canvas cuts off the lower half.
     */
    @SuppressLint("NewApi")
    public void drawBlend(Bitmap overlay, Bitmap target, int mode,
                          boolean isFit) {
        filterPaint.setFilterBitmap(true);
        PorterDuff.Mode pMode = PorterDuff.Mode.SCREEN;
        if (mode == 0) {
            pMode = PorterDuff.Mode.OVERLAY;
        }
        PorterDuffXfermode xfermode = new PorterDuffXfermode(pMode);
        if (mode == 2) xfermode = null;
        filterPaint.setXfermode(xfermode);
        Matrix matrix = new Matrix();
        float scale;
        float scaleX = (float) target.getWidth()
                / (float) overlay.getWidth();
        float scaleY = (float) target.getHeight()
                / (float) overlay.getHeight();
        matrix.reset();
        // Drawing into target needs it to be mutable; workBitmap is created with a mutable copy.
        Canvas canvas = new Canvas(target);
        if (isFit) {
            matrix.postScale(scaleX, scaleY);
        } else {
            scale = Math.max(scaleX, scaleY);
            matrix.postScale(scale, scale);
        }
        canvas.drawBitmap(overlay, matrix, filterPaint);
    }

    public boolean handleBackPress() {
        return goBack();
    }

    /**
     * A request made while a task is RUNNING is dropped, not queued, so changes made during a
     * render show only after a later startRender. An exception from execute ends the call quietly.
     */
    public void startRender() {
        if ((renderTask == null) || (renderTask.getStatus() != BackgroundTask.Status.RUNNING)) {
            renderTask = new RenderTask();
            try {
                renderTask.execute();
            } catch (Exception e) {
                return;
            }
        }
    }

    public void setSelectionListener(FullFilterFragment.FilterEventListener callback){

    }


    /**
     * Index 0 draws nothing. The list's blend mode picks MULTIPLY, picks OVERLAY on SDK above 10
     * (MULTIPLY below), and otherwise uses SCREEN. iconMode decodes from textureIcons at default
     * options, and the other branch decodes from overlayImages with memory-based sampling. The
     * image is stretched on each axis to cover src.
     */
    @SuppressLint("NewApi")
    public void applyOverlay(Bitmap src, int index, boolean iconMode) {
        if (index == 0)
            return;
        if (!isAdded() && !forceRender)
            return;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        PorterDuff.Mode pMode = PorterDuff.Mode.SCREEN;
        if (EffectHelper.blendModes[index] == EffectHelper.MODE_MULTIPLY) {
            pMode = PorterDuff.Mode.MULTIPLY;
        } else if (EffectHelper.blendModes[index] == EffectHelper.MODE_OVERLAY
                && Build.VERSION.SDK_INT > 10)
            pMode = PorterDuff.Mode.OVERLAY;
        else if (EffectHelper.blendModes[index] == EffectHelper.MODE_OVERLAY)
            pMode = PorterDuff.Mode.MULTIPLY;
        paint.setXfermode(new PorterDuffXfermode(pMode));
        Matrix matrix = new Matrix();
        float scale = 1;
        Bitmap bm;
        if (iconMode) {
            bm = BitmapFactory.decodeResource(activity.getResources(),
                    EffectHelper.textureIcons[index]);
        } else {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            if (EffectHelper.memoryBudget() > BUDGET_LIMIT) {
                opts.inSampleSize = 1;
            } else {
                opts.inSampleSize = 2;
            }
            final Resources res = activity.getResources();
            bm = BitmapFactory.decodeResource(res,
                    EffectHelper.overlayImages[index], opts);
        }
        float scaleX = (float) src.getWidth() / (float) bm.getWidth();
        float scaleY = (float) src.getHeight() / (float) bm.getHeight();
        matrix.reset();
        Canvas canvas = new Canvas(src);
        matrix.postScale(scaleX / scale, scaleY / scale);
        canvas.drawBitmap(bm, matrix, paint);
        // The decoded image is recycled once drawn, unless it is src itself.
        if (bm != null && src != bm) bm.recycle();
    }

    /**
     * This maps panel indices 2 and 3 onto buttons 0 and 1, the same way showPanel does. A
     * negative id, or a panel from 4 to 12 that has no button, gives the generic label.
     */
    public String getLabel(int buttonId) {
        if (buttonId >= 0 && buttonId <= 3) {
            if (buttonId == 3) buttonId = 1;
            if (buttonId == 2) buttonId = 0;
            return categoryButtons[buttonId].getText().toString();
        } else
            return "Effect";
    }


    Bitmap loadTextureBitmap(int index) {
        // Returns before touching activity when the fragment is not added.
        if (!isAdded()) return null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        if (EffectHelper.memoryBudget() > BUDGET_LIMIT) {
            opts.inSampleSize = 1;
        } else {
            opts.inSampleSize = 2;
        }
        final Resources res = activity.getResources();
        // Index 0 and indices past the end of presetImages both give null, so renderEffect blends
        // nothing.
        if ((index <= 0) || (index >= EffectHelper.presetImages.length)) return null;
        Bitmap bm = BitmapFactory.decodeResource(res,
                EffectHelper.presetImages[index], opts);

        // The same conversion and orientation handling as in loadPresetBitmap, so both sources
        // match the source bitmap's orientation.
        if ( bm.getConfig() != Bitmap.Config.ARGB_8888) {
            Bitmap converted = bm.copy(Bitmap.Config.ARGB_8888, false);
            if (converted != bm) bm.recycle();
            bm = converted;
        }
        int width = bm.getWidth();
        int height = bm.getHeight();

        if ((viewHeight > viewWidth) && (height < width) || (viewHeight < viewWidth) && (height > width)) {
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            Bitmap rotatedBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
            if (rotatedBitmap != bm) bm.recycle();
            return rotatedBitmap;
        }
        return bm;
    }

    /**
     * Also replaces params with a fresh EffectParams, so any earlier values are lost.
     */
    public void setActivity(Activity value) {
        activity = value;
        context = value;
        params = new EffectParams();
    }

    /**
     * The flag is static, so it lifts the unlock check in every instance's choice listeners.
     */
    public void setSkipLimit(boolean value) {
        EffectHelper.skipLimit = value;
    }

    /**
     * Maps 2 to drawBlend mode 2, a plain draw, and any other index to mode 1, SCREEN. Example:
     * overlay index 5 gives 1.
     */
    static int toBlendMode(int adapterIndex) {
        if (adapterIndex == 2) {
            return 2;
        }
        return 1;
    }


    /**
     * Every button except cancel first snapshots params, so cancel restores the values from before
     * the edit. Light shows panel 2 with the fit/scale row, and on its first press selects overlay
     * 1 and renders. Texture hides that row and shows panel 3. OK only leaves the edit, keeping
     * the changes. The style button toggles fitMode and renders again.
     */
    public void onButtonClick(int id) {
        if (id != R.id.button_lib_cancel)
            previousParams.copyFrom(params);
        if (id == R.id.button_light) {
            changeStyleLayout.setVisibility(View.VISIBLE);
            showPanel(2);
            if (firstLight) {
                params.overlayIndex = 1;
                refresh();
            }
            firstLight = false;
        } else if (id == R.id.button_texture) {
            changeStyleLayout.setVisibility(View.GONE);
            showPanel(3);
        } else if (id == R.id.button_filter_reset) {
            resetFilters();
        } else if (id == R.id.button_lib_cancel) {
            commitParams();
            mainSwitcher.setDisplayedChild(1);
        } else if (id == R.id.button_lib_ok) {
            mainSwitcher.setDisplayedChild(1);
        } else if (id == R.id.btn_filter_change_style) {
            if (fitMode) {
                fitMode = false;
                scaleFitButton.setText("Scale");
            } else {
                fitMode = true;
                scaleFitButton.setText("Fit");
            }
            refresh();
        }
    }

    /**
     * Same as the cancel button: restore the snapshot if it changed, then leave the controls.
     */
    public void cancelEdit() {
        commitParams();
        mainSwitcher.setDisplayedChild(1);
    }

    /**
     * Taking a new snapshot means a later cancel returns to these values.
     */
    public void confirmEdit() {
        previousParams.copyFrom(params);
        mainSwitcher.setDisplayedChild(1);
    }

    /**
     * Resets and renders; resetAll resets without starting a render.
     */
    void resetFilters() {
        params.reset();
        refresh();
    }

    void resetAll() {
        params.reset();
        refreshAdapters();
        notifyEffectChanged();
    }

    /**
     * The lists are re-highlighted before the render starts.
     */
    void refresh() {
        notifyEffectChanged();
        refreshAdapters();
        startRender();
    }

    /**
     * Receives workBitmap itself, which the next render overwrites.
     */
    public interface BitmapCallback {
        void onBitmapReady(Bitmap b);
    }

    void notifyEffectChanged() {
    }

    /**
     * Each run copies sourceBitmap into workBitmap, applies renderEffect, and delivers the result
     * through bitmapCallback. rendering stays true while it runs.
     */
    class RenderTask extends BackgroundTask<Void, Void, Void> {
        Matrix matrix = new Matrix();
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        @Override
        protected void onPreExecute() {
            rendering = true;
            try {
                // One dialog is created lazily and reused. Errors from show are swallowed, so a
                // render still proceeds when the dialog cannot appear.
                if (progressDialog == null)
                    progressDialog = new ProgressDialog(context);

                progressDialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            // If the fragment is not added and rendering is not forced, no work is done.
            if (!isAdded() && !forceRender) {
                rendering = false;
                return null;
            }
            // The first render makes a mutable ARGB_8888 copy. Later renders paint the source over
            // the existing bitmap, which relies on setBitmap having cleared workBitmap whenever
            // the size changed.
            if (workBitmap == null)
                workBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
            else
                new Canvas(workBitmap).drawBitmap(sourceBitmap, 0, 0, new Paint());
            new Canvas(workBitmap).drawBitmap(sourceBitmap, 0, 0, new Paint());
            // Checked again after the copy, since the fragment may have been detached in the
            // meantime.
            if (!isAdded() && !forceRender) {
                setFinished(true);
                rendering = false;
                return null;
            }
            renderEffect(workBitmap);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            rendering = false;

            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }

            // bitmapCallback must be set whenever the fragment is added or forceRender is on.
            if (isAdded() || forceRender) bitmapCallback.onBitmapReady(workBitmap);

        }

        /**
         * The overlay or preset goes first through drawBlend with filterPaint's opacity and
         * fitMode. Then the texture for params.textureIndex is drawn by applyOverlay.
         */
        void renderEffect(Bitmap out) {
            Bitmap over;
            if (usePresetBitmap) {
                over = loadPresetBitmap(presetIndex);
            } else {
                over = loadTextureBitmap(params.overlayIndex);
            }
            // Texture bitmap
            if ((over != null) && (! over.isRecycled())) {
                // On SDK above 10 the blend always runs; below that it also depends on the overlay
                // list's current selection.
                if (Build.VERSION.SDK_INT > 10) {
                    drawBlend(over, out, toBlendMode(params.overlayIndex), fitMode);
                } else {
                    if (toBlendMode(overlayAdapter.getSelectedPosition()) != 0) {
                        drawBlend(over, out, toBlendMode(params.overlayIndex), fitMode);
                    }
                }
            }
            // Blend overlay bitmap
            applyOverlay(out, params.textureIndex, false);

            // Force refresh
            new Canvas(out).drawBitmap(out, 0, 0, new Paint());
        }
    }

    /**
     * Clicks on items above the adapter's unlockThreshold fire limitCallback and render nothing,
     * unless skipLimit is set. Example: with a threshold of 5, item 6 is refused. Allowed clicks
     * go through saveAdjustments.
     */
    class TextureChoiceListener implements FilterAdapter.OnFilterClickListener {

        @Override
        public void onFilterClick(int id) {
            if (!EffectHelper.skipLimit && (id > textureAdapter.unlockThreshold)) {
                notifyLimitReached();
                return;
            }
            saveAdjustments();
        }
    }

    /**
     * Records the texture selection without rendering; a click or a later refresh does the render.
     */
    class TextureChangeListener implements FilterAdapter.OnSelectionChangeListener {

        @Override
        public void onSelectionChanged(int value) {
            params.textureIndex = value;
        }
    }

    /**
     * Same rule as the texture list, checked against the overlay adapter's threshold.
     */
    class OverlayChoiceListener implements FilterAdapter.OnFilterClickListener {

        @Override
        public void onFilterClick(int id) {
            if (!EffectHelper.skipLimit && (id > overlayAdapter.unlockThreshold)) {
                notifyLimitReached();
                return;
            }
            saveAdjustments();
        }
    }

    /**
     * Records the overlay selection without rendering.
     */
    class OverlayChangeListener implements FilterAdapter.OnSelectionChangeListener {

        @Override
        public void onSelectionChanged(int value) {
            params.overlayIndex = value;
        }
    }

}
