/*
 * Runs a photo editor screen that places one loaded photo inside a chosen frame and lets the user
 * move, scale, rotate, crop, blur, filter and decorate it before saving or sharing. The inner
 * EditorView owns the on-screen layout: recalculateLayout builds baseMatrix for the photo and
 * overlayMatrix and maskMatrix for the frame, touch gestures change baseMatrix, and drawContent
 * paints the activity's shared bitmap fields with those matrices. Tool panels are pages of a
 * ViewFlipper switched by switchToolPage from myClickHandler, while crop, blur and filter work in
 * fragments whose callbacks hand back a new baseBitmap or editedBitmap. Sticker and text views
 * live in stickerContainer and are moved with the photo through applyMatrixToStickers whenever
 * baseMatrix changes. Saving runs SaveImageTask, which calls exportImage off the main thread and
 * then saves, shares or quits according to an action code.
 */
package com.fennolor.art.studio.activity;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cas2.wild.animal.photo.editor.R;

import com.fennolor.art.studio.adapter.StickerAdapter;
import com.fennolor.art.studio.pattern.PatternPanel;
import com.fennolor.art.studio.ads.AdController;
import com.fennolor.art.studio.ads.InterstitialListener;
import com.fennolor.art.studio.crop.CropFragment;
import com.fennolor.art.studio.filter.FullFilterFragment;
import com.fennolor.art.studio.fragment.OverlayFragment;
import com.fennolor.art.studio.filter.StickerFrameFragment;
import com.fennolor.art.studio.blurcut.BlurEraserFragment;
import com.fennolor.art.studio.image.FilterParameters;
import com.fennolor.art.studio.navigation.EffectParams;
import com.fennolor.art.studio.image.bitmap.BitmapLoader;
import com.fennolor.art.studio.analytics.ScreenAnalytics;
import com.fennolor.art.studio.post.data.AppSettings;
import com.fennolor.art.studio.post.data.TutorialHelper;
import com.fennolor.art.studio.frames.FrameCatalog;
import com.fennolor.art.studio.sticker.BrushSettingDialog;
import com.fennolor.art.studio.sticker.EditorListener;
import com.fennolor.art.studio.sticker.StickerData;
import com.fennolor.art.studio.sticker.StickerEraserView;
import com.fennolor.art.studio.sticker.StickerItem;
import com.fennolor.art.studio.sticker.StickerManager;
import com.fennolor.art.studio.sticker.StickerView;
import com.fennolor.art.studio.task.BackgroundTask;
import com.fennolor.art.studio.text.DecorateData;
import com.fennolor.art.studio.text.DecorateView;
import com.fennolor.art.studio.text.SerializableMatrix;
import com.fennolor.art.studio.text.TextData;
import com.fennolor.art.studio.text.TextDecorateView;
import com.fennolor.art.studio.text.TextHelper;
import com.fennolor.art.studio.util.AppState;
import com.fennolor.art.studio.util.DialogUtils;
import com.fennolor.art.studio.util.AppUtils;
import com.fennolor.art.studio.widget.RotationGestureDetector;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import jp.wasabeef.blurry.Blurry;

/**
 * Implements EditorListener, whose addStickerView callback is where a picked sticker becomes a
 * view in stickerContainer.
 */
@TargetApi(13)
public class FrameEditorActivity extends FragmentActivity implements
        EditorListener {

    /**
     * Size limit handed to BitmapLoader when the photo is loaded; onCreate replaces the 600
     * default with the MAX_SIZE extra. EditorView declares its own maxSize of 1280, which hides
     * this field inside that class.
     */
    int maxSize = 600;
    /**
     * Action codes passed to saveImage and read back by SaveImageTask.onPostExecute:
     * saveQuitAction saves and finishes, shareAction sends the file to Instagram, saveAction opens
     * the save screen.
     */
    int saveQuitAction = 4;
    int shareAction = 5;
    int saveAction = 3;
    /**
     * Both refer to this activity, so anonymous listeners and inner classes can reach it without a
     * qualified this.
     */
    FragmentActivity activity = this;
    Context context = this;
    EditorView editorView;
    RelativeLayout mainLayout;
    /**
     * baseBitmap is the loaded photo, replaced by crop and blur results; editedBitmap holds a
     * filtered, overlaid or blurred version that drawing, crop and blur use instead when it is
     * alive and sourceMode allows it.
     */
    Bitmap baseBitmap;
    Bitmap editedBitmap;
    /**
     * overlayBitmap is the frame picture drawn over the photo and maskBitmap the same-sized layer
     * that limits where the photo shows; setFrameBitmaps recycles the previous pair before storing
     * a new one.
     */
    Bitmap overlayBitmap;
    /**
     * baseMatrix maps photo pixels to the screen; recalculateLayout builds it and drag, pinch,
     * rotate and the straighten buttons change it. overlayMatrix and maskMatrix place the frame
     * and are rebuilt only by recalculateLayout.
     */
    Matrix baseMatrix;
    Matrix overlayMatrix;
    Bitmap maskBitmap;
    Matrix maskMatrix;
    /**
     * When this is 0 or 2, drawing, crop and blur take editedBitmap if it exists and is not
     * recycled; any other value makes them use baseBitmap.
     */
    int sourceMode = 2;
    /**
     * Scratch matrices for computeTransform. transformMatrix is returned to callers and is also
     * read directly by applyMatrixToStickers, so its contents change on every computeTransform
     * call.
     */
    Matrix transformMatrix = new Matrix();
    Matrix tempMatrix = new Matrix();
    int screenHeight = 0;
    int screenWidth = 0;
    /**
     * -1 means no frame: drawContent draws the bare photo, onTouchEvent lets the gesture go, and
     * exportImage sizes the output from the photo instead of the frame.
     */
    int frameIndex = -1;
    private int imageOrientation;
    int textContainerId = R.id.pip_text_view_fragment_container;
    TextHelper textHelper;
    FrameLayout stickerContainer;
    /**
     * Set in onCreate to 140 dp in pixels and subtracted from the screen height to give
     * EditorView.usableHeight.
     */
    float bottomMargin;
    ViewFlipper toolFlipper;
    private Animation slideInLeftAnim;
    private Animation slideInRightAnim;
    private Animation slideOutLeftAnim;
    private Animation slideOutRightAnim;
    /**
     * Looked up on first use by selectToolButton, in the same order as the two icon arrays below.
     */
    Button[] toolButtons;
    /**
     * Index into toolButtons of the highlighted button, or -1 when none is highlighted.
     */
    private int selectedToolIndex = -1;
    /**
     * tabIconRes and selectedTabIconRes are indexed like toolButtons: 0 overlay, 1 frame, 2 tool,
     * 3 sticker, 4 blend, 5 blur, giving the normal and the highlighted top icon of each button.
     */
    private static final int[] tabIconRes = {R.drawable.ic_overlay, R.drawable.ic_frame_pink, R.drawable.ic_tool_pink, R.drawable.ic_sticker_pink, R.drawable.ic_blend_pink, R.drawable.collage_blur_pink};
    private static final int[] selectedTabIconRes = {R.drawable.ic_overlay_white, R.drawable.ic_frame_white, R.drawable.ic_tool_white, R.drawable.ic_sticker_white, R.drawable.ic_blend_white, R.drawable.ic_blur_white};
    private PatternPanel patternPicker;
    private RecyclerView colorRecycler;
    private RecyclerView patternRecycler;
    private LinearLayout colorContainer;
    private LinearLayout patternContainer;
    private StickerFrameFragment stickerShopFragment;
    private OverlayFragment overlayFragment;
    private StickerAdapter overlayAdapter = null;
    /**
     * Smart banner height in pixels; recalculateLayout subtracts it from the available height and
     * moves the centre of the picture down by half of it.
     */
    private float adHeight;
    /**
     * Measured once by the global layout listener in onCreate; while it is still 0,
     * recalculateLayout uses header_height instead.
     */
    private int footerHeight;
    private LinearLayout transparentPhotoLayout;
    private TextView transparentFrameLabel;
    private TextView blurLabel;
    private FilterParameters filterState;
    private BlurEraserFragment blurFragment;
    StickerManager stickerHelper;
    private FrameLayout stickerEditLayout;
    private FrameLayout eraserLayout;
    private LinearLayout stickerOptionsLayout;
    private LinearLayout eraserOptionsLayout;
    private LinearLayout transparentOptionsLayout;
    private SeekBar stickerOpacitySeekBar;
    Bitmap removeTextIcon;
    Bitmap scaleTextIcon;
    /**
     * Non-null only between startEraser and finishEraserEdit; the eraser buttons in
     * onEditStickerBtnClick rely on it.
     */
    private StickerEraserView eraserView;
    /**
     * The sticker currently in edit mode, set by stickerEditListener and cleared when edit mode
     * ends.
     */
    private StickerView activeStickerView;
    /**
     * Id of the footer button whose panel is open, or -1; myClickHandler closes the panel when
     * that same id is clicked again.
     */
    private int selectedButtonId;
    private CropFragment cropFragment;
    private FullFilterFragment effectFragment;
    /**
     * Both callbacks remove the crop fragment from the manager, so showCropFragment builds a new
     * one next time it cannot find one by tag.
     */
    CropFragment.CropCallback cropListener = new CropFragment.CropCallback() {
        @Override
        public void onCancel() {
            FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
            beginTransaction.remove(cropFragment);
            beginTransaction.commit();
        }

        @Override
        public void onCrop(int left, int top, int right, int bottom) {
            editorView.cropImage(left, top, right, bottom);

            // Drops the fragment's bitmap before removal; cropImage has just recycled the old
            // baseBitmap when the crop produced a new bitmap, so the fragment should not draw it
            // again.
            cropFragment.setBitmap(null);

            FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
            beginTransaction.remove(cropFragment);
            beginTransaction.commit();
        }
    };
    /**
     * Shared by four seek bars and told apart by id: the blur bar acts only when the thumb is
     * released, while the sticker opacity, background and foreground bars act on every progress
     * change.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int id = seekBar.getId();
            int value = seekBar.getProgress();
            if (id == R.id.pip_blur_seek_bar) {
                // The radius is a quarter of the progress, clamped to 0–25: progress 60 gives 15,
                // progress 120 gives 30, which is cut to 25. The label shows the whole-number
                // radius.
                float radius = value / 4f;

                if (radius > 25f) {
                    radius = 25f;
                }

                if (radius < 0f) {
                    radius = 0f;
                }
                blurLabel.setText("" + (int) radius);
                // applyBlur rebuilds editedBitmap from baseBitmap only when this radius differs
                // from the last one applied.
                editorView.applyBlur((int) radius);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            int id = seekBar.getId();
            if (id == R.id.seekbar_sticker_opacity) {
                // Opacity changes take effect only while a sticker is in edit mode.
                if (activeStickerView != null) {
                    activeStickerView.setBitmapAlpha(progress);
                }
            } else {
                if (id == R.id.skb_pip_background) {
                    // backgroundPaint draws the frame mask, so its alpha fades the photo inside
                    // the frame; primaryPaint draws the overlay, or the photo itself when there is
                    // no frame. Any alpha below 255 on either paint makes exportImage write PNG
                    // instead of JPEG.
                    editorView.backgroundPaint.setAlpha(progress);
                    editorView.postInvalidate();
                } else if (id == R.id.skb_pip_foreground) {
                    editorView.primaryPaint.setAlpha(progress);
                    editorView.postInvalidate();
                }
            }
        }
    };
    /**
     * Mirrors the eraser view's undo and redo history onto the enabled state of the two header
     * buttons.
     */
    private StickerEraserView.UndoRedoListener eraserListener = new StickerEraserView.UndoRedoListener() {
        @Override
        public void onRedoEnabled() {
            findViewById(R.id.btn_eraser_redo).setEnabled(true);
        }

        @Override
        public void onRedoDisabled() {
            findViewById(R.id.btn_eraser_redo).setEnabled(false);
        }

        @Override
        public void onUndoEnabled() {
            findViewById(R.id.btn_eraser_undo).setEnabled(true);
        }

        @Override
        public void onUndoDisabled() {
            findViewById(R.id.btn_eraser_undo).setEnabled(false);
        }
    };
    /**
     * Entering edit mode closes any open tool panel, keeps the sticker for the option buttons and
     * shows the sticker option row with the eraser and transparency rows hidden; bringToFront
     * keeps the options above the editor. Leaving edit mode hides the whole edit layout.
     */
    private StickerView.EditModeListener stickerEditListener = new StickerView.EditModeListener() {
        @Override
        public void onEnterEditMode(StickerView editedStickerView) {
            switchToolPage(7);
            selectedButtonId = -1;

            activeStickerView = editedStickerView;
            stickerEditLayout.setVisibility(View.VISIBLE);
            stickerOptionsLayout.setVisibility(View.VISIBLE);
            eraserOptionsLayout.setVisibility(View.GONE);
            transparentOptionsLayout.setVisibility(View.GONE);
            stickerEditLayout.bringToFront();
        }

        @Override
        public void onExitEditMode(StickerView editedStickerView) {
            activeStickerView = null;
            stickerEditLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Click handler for the footer, header and panel buttons, dispatched by view id. Before
     * dispatch it drops any open eraser session without applying it and deselects the active
     * sticker. Buttons that open a panel set selectedButtonId, so a second click on the same
     * button falls into the first branch and closes the panel; one-shot actions reset it to -1.
     */
    public void myClickHandler(View view) {
        finishEraserEdit(false);

        if (activeStickerView != null) {
            activeStickerView.setViewSelected(false);
        }

        int id = view.getId();

        if (selectedButtonId == id) {
            switchToolPage(7);
            selectedButtonId = -1;
        } else if (id == R.id.button_frame_overlay) {
            switchToolPage(0);
            selectedButtonId = id;
            ScreenAnalytics.trackContextEvent(this, "Frame-Overlay");
        } else if (id == R.id.button_pip_sticker) {
            switchToolPage(3);
            selectedButtonId = id;

            // The sticker tutorial runs once: after one second the first shop item is looked up
            // and only if that view exists is the tutorial shown and the flag stored, so a missing
            // view leaves it to be tried on a later click.
            if (!AppSettings.isStickerTutorialShown(this)) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        View view = stickerShopFragment.getItemView(0, 6);
                        if (view != null) {
                            TutorialHelper.showTutorial(FrameEditorActivity.this, view, getString(R.string.tutorial_select_sticker_title),
                                    getString(R.string.tutorial_select_sticker), true);
                            AppSettings.setStickerTutorialShown(FrameEditorActivity.this, true);
                        }
                    }
                }, 1000);
            }
            ScreenAnalytics.trackContextEvent(this, "Frame-Sticker");
        } else if (id == R.id.button_pip_text) {
            switchToolPage(7);

            // Text is added straight into stickerContainer, with the text editor placed in
            // textContainerId; the panel closes first.
            if (this.textHelper != null) {
                this.textHelper.addText(activity, this.stickerContainer, this.textContainerId);
            }
            selectedButtonId = -1;
            ScreenAnalytics.trackContextEvent(this, "Frame-Text");
        } else if (id == R.id.button_pip_adj) {
            switchToolPage(7);
            refreshEffectFragment();
            selectedButtonId = -1;
            ScreenAnalytics.trackContextEvent(this, "Frame-Adjustment");
        } else if (id == R.id.button_pip) {
            switchToolPage(1);
            selectedButtonId = id;
            ScreenAnalytics.trackContextEvent(this, "Frame-FrameBtn");
        } else if (id == R.id.button_save_pip_image) {
            // Saving first passes through FrameEditorPermissions with saveAction as the action
            // code.
            FrameEditorPermissions.requestStorage(this, saveAction);
        } else if (id == R.id.button_cancel_pip_image) {
            this.confirmDiscard();
        } else if (id == R.id.button_pip_layout) {
            switchToolPage(2);
            selectedButtonId = id;
            ScreenAnalytics.trackContextEvent(this, "Frame-Tool");
        } else if (id == R.id.button_straighten_rotate_left) {
            // performTransform codes used by these buttons: 3 rotates by -90 degrees, 2 by +90, 4
            // mirrors horizontally, 5 vertically and 0 re-fits the photo through
            // recalculateLayout.
            this.editorView.performTransform(3);
        } else if (id == R.id.button_straighten_rotate_right) {
            this.editorView.performTransform(2);
        } else if (id == R.id.button_straighten_flip_horizontal) {
            this.editorView.performTransform(4);
        } else if (id == R.id.button_straighten_flip_vertical) {
            this.editorView.performTransform(5);
        } else if (id == R.id.nocrop_center) {
            this.editorView.performTransform(0);
        } else if (id == R.id.button_pip_crop) {
            switchToolPage(7);
            this.showCropFragment();
            selectedButtonId = -1;
            ScreenAnalytics.trackContextEvent(this, "Frame-Crop");
        } else if (id == R.id.button_pip_blur) {
            switchToolPage(7);
            showBlurFragment();
            selectedButtonId = -1;
            ScreenAnalytics.trackContextEvent(this, "Frame-Blur");
        } else if (id == R.id.button_pip_blender) {
            switchToolPage(4);
            selectedButtonId = id;
            ScreenAnalytics.trackContextEvent(this, "Frame-Transparent");
        } else if (id == R.id.button_collage_pattern_download) {
            // The frame shop opens only with a network connection and a loaded frame list; its
            // result comes back in onActivityResult under request code 2312.
            if (!AppUtils.isNetworkAvailable(FrameEditorActivity.this)
                    || AppState.resourcePaths == null
                    || AppState.resourcePaths.getFrames() == null) {

                Toast.makeText(FrameEditorActivity.this,
                        FrameEditorActivity.this.getString(R.string.connection_error),
                        Toast.LENGTH_LONG).show();
            } else {
                ScreenAnalytics.trackContextEvent(this, "Frame-FrameShop");
                Intent intent = new Intent(FrameEditorActivity.this, ShopActivity.class);
                intent.putExtra("is_frame_shop", true);
                FrameEditorActivity.this.startActivityForResult(intent, 2312);
            }
        } else if (id == R.id.rlt_fragment_sticker_shop) {
            // Same checks for the sticker shop, whose result comes back under request code 2311.
            if (!AppUtils.isNetworkAvailable(this) ||
                    AppState.resourcePaths == null ||
                    AppState.resourcePaths.getStickers() == null) {

                Toast.makeText(this,
                        FrameEditorActivity.this.getString(R.string.connection_error),
                        Toast.LENGTH_LONG).show();
            } else {
                ScreenAnalytics.trackContextEvent(this, "Frame-StickerShop");
                Intent intent = new Intent(this, ShopActivity.class);
                intent.putExtra("is_frame_shop", false);
                this.startActivityForResult(intent, 2311);
            }
        } else if (id == R.id.hide_color_container) {
            hideColorContainer();
        } else if (effectFragment != null && effectFragment.isVisible()) {
            effectFragment.myClickHandler(view);
        }
    }

    /**
     * Installs a frame pair or clears the frame. A negative index is stored as 0. Both bitmaps
     * must be non-null to install; otherwise frameIndex becomes -1 and the view is laid out again
     * without a frame while the old pair stays in the fields. Installing recycles the previous
     * overlay and mask, so nothing else may still draw them.
     */
    private void setFrameBitmaps(int frameResIndex, Bitmap frameResBitmap, Bitmap frameAlphaBitmap) {

        if (frameResIndex < 0) {
            frameResIndex = 0;
        }

        if (frameResBitmap != null && frameAlphaBitmap != null) {
            frameIndex = frameResIndex;
            if (overlayBitmap != null) {
                overlayBitmap.recycle();
            }

            overlayBitmap = frameResBitmap;
            if (maskBitmap != null) {
                maskBitmap.recycle();
            }

            maskBitmap = frameAlphaBitmap;

            // editorView is null if this runs before onCreate creates it; recalculateLayout
            // re-derives every matrix for the size of the new frame.
            if (editorView != null) {
                editorView.recalculateLayout();
                editorView.invalidate();
            }

            AppUtils.notifyFrameChanged(context);
        } else {
            frameIndex = -1;
            if (editorView != null) {
                editorView.recalculateLayout();
                editorView.invalidate();
            }
        }
    }

    /**
     * Creates the filter fragment once, reusing one registered under FULL_FRAGMENT if the manager
     * already holds it, and always leaves it hidden until refreshEffectFragment shows it. The
     * commits use commitAllowingStateLoss inside try blocks so the add and hide still go through
     * after state was saved. The callback is attached only on this first run: cancel hides the
     * panel, apply stores the result as editedBitmap together with its filter settings.
     */
    void showEffectFragment() {
        if (this.effectFragment == null) {
            this.effectFragment = (FullFilterFragment) getSupportFragmentManager().findFragmentByTag("FULL_FRAGMENT");
            if (this.effectFragment == null) {
                this.effectFragment = new FullFilterFragment();
                this.effectFragment.setArguments(this.getIntent().getExtras());
                try {
                    final FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
                    beginTransaction.add(R.id.pip_effect_fragment_container, this.effectFragment, "FULL_FRAGMENT");
                    beginTransaction.commitAllowingStateLoss();
                } catch (Exception ex) {
                }
            } else {
                // A fragment found by tag gets the current photo and the last filter settings.
                this.effectFragment.setPreviewBitmap(this.baseBitmap, filterState);
            }
            try {
                final FragmentTransaction beginTransaction2 = getSupportFragmentManager().beginTransaction();
                beginTransaction2.hide(this.effectFragment);
                beginTransaction2.commitAllowingStateLoss();
            } catch (Exception ex2) {
            }
            this.effectFragment.setCallback(new FullFilterFragment.FilterApplyCallback() {
                @Override
                public void onCancel() {
                    toggleEffectFragment(false);
                    editorView.postInvalidate();
                }

                @Override
                public void onApply(final Bitmap bitmap, final EffectParams filterState) {
                    editedBitmap = bitmap;
                    editorView.setFilterState(filterState);
                    editorView.postInvalidate();

                    final FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
                    beginTransaction.hide(effectFragment);
                    beginTransaction.commitAllowingStateLoss();
                    editorView.postInvalidate();
                }
            });
            this.findViewById(R.id.pip_effect_fragment_container).bringToFront();
        }
    }

    /**
     * Raises the crop container and attaches the crop fragment, reusing one found by tag. Either
     * way it receives cropListener and a source bitmap: editedBitmap when it is alive and
     * sourceMode is 0 or 2, otherwise baseBitmap.
     */
    void showCropFragment() {
        findViewById(R.id.crop_fragment_container).bringToFront();
        this.cropFragment = (CropFragment) getSupportFragmentManager().findFragmentByTag("crop_fragment");

        if (this.cropFragment == null) {
            this.cropFragment = new CropFragment();
            this.cropFragment.setCallback(cropListener);
            if (editedBitmap == null || editedBitmap.isRecycled()) {
                this.cropFragment.setBitmap(baseBitmap);
            } else if (sourceMode == 0 || sourceMode == 2) {
                this.cropFragment.setBitmap(editedBitmap);
            } else {
                this.cropFragment.setBitmap(baseBitmap);
            }

            this.cropFragment.setArguments(this.getIntent().getExtras());
            final FragmentTransaction beginTransaction = this.getSupportFragmentManager().beginTransaction();
            beginTransaction.add(R.id.crop_fragment_container, this.cropFragment, "crop_fragment");

            beginTransaction.commitAllowingStateLoss();
        } else {
            this.cropFragment.setCallback(cropListener);
            if (editedBitmap == null || editedBitmap.isRecycled()) {
                cropFragment.setBitmap(baseBitmap);
            } else if (sourceMode == 0 || sourceMode == 2) {
                cropFragment.setBitmap(editedBitmap);
            } else {
                cropFragment.setBitmap(baseBitmap);
            }
        }
    }

    /**
     * Attaches the sticker and frame shop fragment once under ShopFragmentTab; later calls return
     * at once. It uses commit, which throws if the activity state has already been saved.
     */
    void showShopFragment() {
        if (stickerShopFragment == null) {
            stickerShopFragment = (StickerFrameFragment) this.getSupportFragmentManager().findFragmentByTag("ShopFragmentTab");
            if (stickerShopFragment == null) {
                stickerShopFragment = new StickerFrameFragment();
                stickerShopFragment.setArguments(this.getIntent().getExtras());
                final FragmentTransaction beginTransaction = this.getSupportFragmentManager().beginTransaction();
                beginTransaction.add(R.id.fml_sticker_shop_container, stickerShopFragment, "ShopFragmentTab");
                beginTransaction.commit();
            }
        }
    }

    /**
     * Raises the blur container and attaches the blur fragment in its blur mode, reusing one found
     * by tag; the source bitmap is chosen by the same rule as for the crop fragment.
     */
    private void showBlurFragment() {
        findViewById(R.id.blur_fragment_container).bringToFront();

        blurFragment = (BlurEraserFragment) getSupportFragmentManager().findFragmentByTag("blur_fragment");
        if (blurFragment == null) {
            blurFragment = BlurEraserFragment.newInstance("blur");
            blurFragment.setCallback(blurListener);

            if (editedBitmap == null || editedBitmap.isRecycled()) {
                blurFragment.setBitmap(baseBitmap);
            } else if (sourceMode == 0 || sourceMode == 2) {
                blurFragment.setBitmap(editedBitmap);
            } else {
                blurFragment.setBitmap(baseBitmap);
            }

            blurFragment.setArguments(this.getIntent().getExtras());

            final FragmentTransaction beginTransaction = this.getSupportFragmentManager().beginTransaction();
            beginTransaction.add(R.id.blur_fragment_container, blurFragment, "blur_fragment");
            beginTransaction.commitAllowingStateLoss();

        } else {
            blurFragment.setCallback(blurListener);
            if (editedBitmap == null || editedBitmap.isRecycled()) {
                blurFragment.setBitmap(baseBitmap);
            } else if (sourceMode == 0 || sourceMode == 2) {
                blurFragment.setBitmap(editedBitmap);
            } else {
                blurFragment.setBitmap(baseBitmap);
            }
        }
    }

    /**
     * onSave makes the blurred result the new baseBitmap, which re-fits the photo through
     * performTransform(0), clears the fragment's bitmap and removes it; onClose removes it without
     * changing the photo.
     */
    BlurEraserFragment.BlurEraserCallback blurListener = new BlurEraserFragment.BlurEraserCallback() {
        @Override
        public void onSave(Bitmap bitmap) {
            editorView.setBaseBitmap(bitmap);
            blurFragment.setBitmap(null);

            final FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
            beginTransaction.remove(blurFragment);
            beginTransaction.commit();
        }

        @Override
        public void onClose(boolean closed) {
            final FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
            beginTransaction.remove(blurFragment);
            beginTransaction.commit();
        }
    };

    /**
     * true means no frame is set: the photo-transparency row is hidden and the label uses
     * transparent_photo; false shows the row and uses transparent_frame.
     */
    private void updateTransparencyLabel(boolean istransparent) {
        if (istransparent) {
            transparentPhotoLayout.setVisibility(View.GONE);
            transparentFrameLabel.setText(getString(R.string.transparent_photo));
        } else {
            transparentPhotoLayout.setVisibility(View.VISIBLE);
            transparentFrameLabel.setText(getString(R.string.transparent_frame));
        }
    }

    /**
     * Opens an eraser view over the sticker being edited, so activeStickerView must be set. The
     * sticker's alpha drops to 0 so only the eraser's copy is seen; finishEraserEdit later
     * restores it from the eraser. Undo and redo start disabled and eraserListener enables them as
     * history builds up. The header is raised so it stays above the new view.
     */
    private void startEraser() {
        eraserView = new StickerEraserView(FrameEditorActivity.this, activeStickerView);
        eraserView.setUndoRedoStageChangeListener(eraserListener);
        eraserLayout.addView(eraserView);
        activeStickerView.setBitmapAlpha(0);
        eraserOptionsLayout.setVisibility(View.VISIBLE);
        stickerOptionsLayout.setVisibility(View.GONE);
        findViewById(R.id.btn_eraser_undo).setEnabled(false);
        findViewById(R.id.btn_eraser_redo).setEnabled(false);

        findViewById(R.id.pip_header).bringToFront();
    }

    /**
     * Ends the eraser session if one is open: apply true keeps the erased bitmap on the sticker,
     * false discards it. In both cases the sticker takes the eraser's alpha back and the sticker
     * option row returns.
     */
    private void finishEraserEdit(boolean apply) {
        if (eraserView == null) {
            return;
        }

        if (apply) {
            activeStickerView.stickerBitmap =
                    eraserView.getSourceBitmap();
        }

        activeStickerView.setBitmapAlpha(eraserView.getBitmapAlpha());
        eraserLayout.removeView(eraserView);
        eraserView = null;
        eraserOptionsLayout.setVisibility(View.GONE);
        stickerOptionsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the frame panel as if the frame button had been clicked, so the next click on that
     * button closes it.
     */
    private void selectPipButton() {
        selectedButtonId = R.id.button_pip;
        switchToolPage(1);
    }

    /**
     * Shows one flipper page and highlights its footer button; pages 0 to 5 match toolButtons and
     * page 7 is the closed state with no highlight. Any other value, or a missing flipper, does
     * nothing. If the page is already shown only the highlight changes. Page 0 always enters from
     * the left and page 7 from the right; page 1 enters from the right only when coming from page
     * 0; pages 2 to 5 enter from the left only when coming from page 7.
     */
    void switchToolPage(int pageToOpen) {
        if (this.toolFlipper != null) {
            final int displayedPage = this.toolFlipper.getDisplayedChild();
            if (pageToOpen == 0) {
                this.selectToolButton(0);
                if (displayedPage == 0) {
                    return;
                }
                this.toolFlipper.setInAnimation(this.slideInLeftAnim);
                this.toolFlipper.setOutAnimation(this.slideOutRightAnim);
                this.toolFlipper.setDisplayedChild(0);
            } else if (pageToOpen == 1) {
                this.selectToolButton(1);
                if (displayedPage == 1) {
                    return;
                }
                if (displayedPage == 0) {
                    this.toolFlipper.setInAnimation(this.slideInRightAnim);
                    this.toolFlipper.setOutAnimation(this.slideOutLeftAnim);
                } else {
                    this.toolFlipper.setInAnimation(this.slideInLeftAnim);
                    this.toolFlipper.setOutAnimation(this.slideOutRightAnim);
                }
                this.toolFlipper.setDisplayedChild(1);
            } else if (pageToOpen == 2) {
                this.selectToolButton(2);
                if (displayedPage == 2) {
                    return;
                }
                if (displayedPage == 7) {
                    this.toolFlipper.setInAnimation(this.slideInLeftAnim);
                    this.toolFlipper.setOutAnimation(this.slideOutRightAnim);
                } else {
                    this.toolFlipper.setInAnimation(this.slideInRightAnim);
                    this.toolFlipper.setOutAnimation(this.slideOutLeftAnim);
                }
                this.toolFlipper.setDisplayedChild(2);
            } else if (pageToOpen == 3) {
                this.selectToolButton(3);
                if (displayedPage == 3) {
                    return;
                }
                if (displayedPage == 7) {
                    this.toolFlipper.setInAnimation(this.slideInLeftAnim);
                    this.toolFlipper.setOutAnimation(this.slideOutRightAnim);
                } else {
                    this.toolFlipper.setInAnimation(this.slideInRightAnim);
                    this.toolFlipper.setOutAnimation(this.slideOutLeftAnim);
                }
                this.toolFlipper.setDisplayedChild(3);
            } else if (pageToOpen == 4) {
                this.selectToolButton(4);
                if (displayedPage == 4) {
                    return;
                }
                if (displayedPage == 7) {
                    this.toolFlipper.setInAnimation(this.slideInLeftAnim);
                    this.toolFlipper.setOutAnimation(this.slideOutRightAnim);
                } else {
                    this.toolFlipper.setInAnimation(this.slideInRightAnim);
                    this.toolFlipper.setOutAnimation(this.slideOutLeftAnim);
                }
                this.toolFlipper.setDisplayedChild(4);
            } else if (pageToOpen == 5) {
                this.selectToolButton(5);
                if (displayedPage == 5) {
                    return;
                }
                if (displayedPage == 7) {
                    this.toolFlipper.setInAnimation(this.slideInLeftAnim);
                    this.toolFlipper.setOutAnimation(this.slideOutRightAnim);
                } else {
                    this.toolFlipper.setInAnimation(this.slideInRightAnim);
                    this.toolFlipper.setOutAnimation(this.slideOutLeftAnim);
                }
                this.toolFlipper.setDisplayedChild(5);
            } else if (pageToOpen == 7) {
                this.selectToolButton(-1);
                if (displayedPage == 7) {
                    return;
                }
                this.toolFlipper.setInAnimation(this.slideInRightAnim);
                this.toolFlipper.setOutAnimation(this.slideOutLeftAnim);
                this.toolFlipper.setDisplayedChild(7);
            }
        }
    }

    /**
     * Moves the highlight: the previous button gets its normal background, icon and text colour
     * back and the new one gets the red background, white icon and light text. -1 or an index
     * beyond the arrays only clears the highlight.
     */
    private void selectToolButton(int index) {

        if (toolButtons == null) {
            toolButtons = new Button[6];
            toolButtons[0] = (Button) findViewById(R.id.button_frame_overlay);
            toolButtons[1] = (Button) findViewById(R.id.button_pip);
            toolButtons[2] = (Button) findViewById(R.id.button_pip_layout);
            toolButtons[3] = (Button) findViewById(R.id.button_pip_sticker);
            toolButtons[4] = (Button) findViewById(R.id.button_pip_blender);
            toolButtons[5] = (Button) findViewById(R.id.button_pip_blur);
        }

        if (selectedToolIndex >= 0) {
            Button selectedButton = toolButtons[selectedToolIndex];
            selectedButton.setBackgroundResource(R.drawable.collage_footer_button);
            selectedButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, tabIconRes[selectedToolIndex]), null, null);
            selectedButton.setTextColor(ContextCompat.getColor(this, R.color.black_30));
        }

        if (index >= 0 && index < selectedTabIconRes.length) {
            toolButtons[index].setBackgroundResource(R.color.red_main);
            toolButtons[index].setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, selectedTabIconRes[index]), null, null);
            toolButtons[index].setTextColor(ContextCompat.getColor(this, R.color.white_fa));
        }

        selectedToolIndex = index;
    }

    /**
     * Back closes the innermost open thing first. In sticker edit mode it steps from the
     * transparency or eraser row back to the sticker options, or deselects the sticker, and never
     * leaves the screen. Otherwise it tries, in order: crop, blur, the text editor, the filter
     * panel, the colour list on page 0, any open panel, text fragments, stickers, text in the
     * container, and last the discard dialog.
     */
    @Override
    public void onBackPressed() {
        if (eraserLayout.isShown()) {
            if (transparentOptionsLayout.isShown()) {
                stickerOptionsLayout.setVisibility(View.VISIBLE);
                transparentOptionsLayout.setVisibility(View.GONE);
            } else if (eraserOptionsLayout.isShown()) {
                finishEraserEdit(false);
            } else if (stickerOptionsLayout.isShown()) {
                if (activeStickerView != null) {
                    activeStickerView.setViewSelected(false);
                }
            }

            return;
        }

        // The helpers are recreated when missing so the chain below can consult them.
        if (stickerHelper == null) {
            stickerHelper = new StickerManager();
        }
        if (textHelper == null) {
            textHelper = new TextHelper();
        }

        if ((cropFragment != null) && cropFragment.isVisible()) {
            cropFragment.cancel();
        } else if (blurFragment != null && blurFragment.isVisible()) {
            blurFragment.requestClose();
        } else {
            if (textHelper != null && textHelper.handleEditorBack(activity)) {
                // do nothing
            } else {
                if (effectFragment != null && effectFragment.isVisible()) {
                    // While the filter fragment reports a pending filter, back does nothing here.
                    if (!effectFragment.hasPendingFilter()) {
                        toggleEffectFragment(false);
                    }
                } else if (toolFlipper.getDisplayedChild() == 0 && colorContainer.getVisibility() == LinearLayout.VISIBLE) {
                    hideColorContainer();
                } else if (toolFlipper.getDisplayedChild() != 7) {
                    switchToolPage(7);
                    selectedButtonId = -1;
                } else if (textHelper != null && textHelper.handleFragmentBack(activity)) {
                    // do nothing
                } else if (stickerHelper != null && stickerHelper.handleBackPressed()) {
                    // do nothing
                } else if (textHelper != null && stickerContainer != null && TextHelper.handleContainerBack(stickerContainer)) {
                    // do nothing
                } else {
                    this.confirmDiscard();
                }
            }
        }
    }

    /**
     * Swaps the colour list for the pattern list; patternContainer must already be set by
     * setupPatternPicker. INVISIBLE keeps the colour row's space in the layout.
     */
    private void hideColorContainer() {
        if (colorContainer == null) {
            colorContainer = (LinearLayout) findViewById(R.id.color_container);
        }

        colorContainer.setVisibility(View.INVISIBLE);
        patternContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the editor in a fixed order: the photo loads first because EditorView's constructor
     * sizes itself from baseBitmap and the screen size, and setupPatternPicker needs
     * colorContainer. If the photo cannot be loaded, an error is shown and the activity finishes
     * before anything else is built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so these run ahead of
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_frame);

        // 140 dp in pixels: a density of 3 gives 420 px.
        bottomMargin = 140 * this.getResources().getDisplayMetrics().density;

        Bundle extraData = getIntent().getExtras();
        // getExtras must be non-null; the photo path, size limit and orientation all come from the
        // launching intent.
        String imagePath = extraData.getString("selectedImagePath");
        maxSize = extraData.getInt("MAX_SIZE");
        imageOrientation = extraData.getInt("orientationImage");
        this.baseBitmap = BitmapLoader.loadImage(imagePath, maxSize, imageOrientation);
        if (baseBitmap == null) {
            Toast toast = Toast.makeText(context,
                    getString(R.string.save_image_lib_loading_error_message), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
                    toast.getYOffset() / 2);
            toast.show();
            finish();
            return;
        }

        setSourceBitmap(this.baseBitmap);

        WindowManager wm = getWindowManager();

        // Display.getSize exists from API 13; older systems fall back to the width and height
        // getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        } else {
            Display d = wm.getDefaultDisplay();
            screenWidth = d.getWidth();
            screenHeight = d.getHeight();
        }

        mainLayout = (RelativeLayout) findViewById(R.id.layout_pip_main);
        adHeight = com.google.android.gms.ads.AdSize.SMART_BANNER.getHeightInPixels(this);
        // Created only now because its constructor runs recalculateLayout with baseBitmap, the
        // screen size and adHeight.
        editorView = new EditorView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mainLayout.addView(editorView, params);
        toolFlipper = (ViewFlipper) findViewById(R.id.pip_view_flipper);
        slideInLeftAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
        slideOutLeftAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
        slideInRightAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
        slideOutRightAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
        setupOverlayFragment();

        FrameLayout sponsoredLayout = (FrameLayout) findViewById(R.id.ll_frame_sponsored);
        // Verified devices hide the sponsored area; others get a banner in it.
        if (AppSettings.isDeviceVerified(this)) {
            sponsoredLayout.setVisibility(View.GONE);
        } else {
            AdController.showBanner(this, sponsoredLayout, 1);
        }
        patternRecycler = (RecyclerView) findViewById(R.id.recyclerView_pattern);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Found before setupPatternPicker, which hands this container to the PatternPanel.
        colorContainer = (LinearLayout) findViewById(R.id.color_container);
        patternRecycler.setLayoutManager(layoutManager);


        // colorRecycler is still null here, so setupPatternPicker finds it and gives it a layout
        // manager; the lines below then find it again and replace that manager.
        setupPatternPicker();
        patternRecycler.setAdapter(patternPicker.mainAdapter);
        patternRecycler.setItemAnimator(new DefaultItemAnimator());

        colorRecycler = (RecyclerView) findViewById(R.id.recyclerView_color);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(context);
        layoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        colorRecycler.setLayoutManager(layoutManager2);
        stickerContainer = (FrameLayout) findViewById(R.id.sticker_view_container);
        stickerContainer.bringToFront();

        // Every child added to stickerContainer gets a touch-up listener from
        // ChildHierarchyListener, which casts the child to DecorateView, so only decorate views
        // may be added here.
        stickerContainer.setOnHierarchyChangeListener(new ChildHierarchyListener());

        boolean hasOverlay = false;
        // The overlay tab and its list appear only when FrameCatalog.emptyFrames has items.
        if (FrameCatalog.emptyFrames != null && FrameCatalog.emptyFrames.size() > 0) {
            hasOverlay = true;
        }
        LinearLayoutManager overlayLayoutManager = null;
        if (hasOverlay) {
            Button overlayButton = (Button) findViewById(R.id.button_frame_overlay);
            overlayButton.setVisibility(View.VISIBLE);

            overlayAdapter = new StickerAdapter(FrameCatalog.emptyFrames, this,
                    R.layout.item_overlay_pattern);
            overlayAdapter.setShowSelectionFrame(false);
            overlayAdapter.setColorPlaceholders(true);
            // Tapping the overlay that is already selected does nothing; a new choice is rendered
            // by the overlay fragment, whose BitmapReadyListener stores the result as
            // editedBitmap.
            overlayAdapter.setStickerClickListener(new StickerAdapter.OnStickerClickListener() {
                @Override
                public void onStickerClick(StickerItem item, int position) {
                    if (overlayAdapter.getSelectedPosition() != position) {
                        overlayFragment.setOverlay(true, item.resId);
                        overlayFragment.refresh();
                        overlayAdapter.setSelectedPosition(position);
                    }
                }
            });

            overlayLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            RecyclerView overlayRecycler = (RecyclerView) findViewById(R.id.rcv_frame_overlay_list);
            overlayRecycler.setLayoutManager(overlayLayoutManager);
            overlayRecycler.setAdapter(overlayAdapter);

            SeekBar seekBarOverlayTransparency = (SeekBar) findViewById(R.id.skb_frame_overlay_transparent);
            AppUtils.applySeekBarStyle(this, seekBarOverlayTransparency);
            // Overlay transparency is applied only when the thumb is released.
            seekBarOverlayTransparency.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    int progress = seekBar.getProgress();
                    overlayFragment.setOverlayAlpha(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                }
            });
        }

        FrameLayout shopContainer = (FrameLayout) findViewById(R.id.fml_sticker_shop_container);
        ViewGroup.LayoutParams layoutParams = shopContainer.getLayoutParams();
        float maxHeight = getResources().getDimension(
                R.dimen.sticker_gllery_grid_item_image_size);
        int statusBarHeight = AppUtils.getStatusBarHeight(this);
        // The shop is two and a half grid items tall plus the shop header and the status bar:
        // items of 100 px, a 48 px header and a 24 px status bar give 322 px.
        layoutParams.height = (int) (maxHeight * 2 + maxHeight / 2 +
                getResources().getDimension(R.dimen.height_header_sticker_frame) + statusBarHeight);
        layoutParams.width = RelativeLayout.LayoutParams.FILL_PARENT;
        shopContainer.setLayoutParams(layoutParams);

        toolFlipper.bringToFront();
        findViewById(R.id.rlt_pip_decoration_line).bringToFront();
        final HorizontalScrollView footer = (HorizontalScrollView) findViewById(R.id.pip_footer);
        // Reads the footer height once after its first layout and removes itself;
        // removeGlobalOnLayoutListener is the name of the same call before API 16.
        footer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    footer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                else {
                    footer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                footerHeight = footer.getHeight();
            }
        });
        // Each view raised later ends above the earlier ones, so the text container ends on top of
        // the footer, header and decoration views.
        footer.bringToFront();
        findViewById(R.id.pip_header).bringToFront();
        findViewById(R.id.rlt_collage_decoration).bringToFront();
        findViewById(textContainerId).bringToFront();
        textHelper = new TextHelper();
        stickerHelper = new StickerManager();

        // After recreation, the text and sticker views are rebuilt into stickerContainer from the
        // saved state.
        if (savedInstanceState != null) {
            if (textHelper != null) {
                textHelper.restoreFragment(activity, stickerContainer,
                        textContainerId);

            }

            if (stickerHelper != null) {
                stickerHelper.restoreStickers(activity, stickerContainer);
            }
        }

        SeekBar skbForeground = (SeekBar) findViewById(R.id.skb_pip_foreground);
        skbForeground.setOnSeekBarChangeListener(seekBarListener);
        // The progress track is tinted red here; getThumb exists only from API 16, so the thumb
        // tint is applied there only.
        skbForeground.getProgressDrawable().setColorFilter(ContextCompat.getColor(this, R.color.red_main), PorterDuff.Mode.SRC_IN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            skbForeground.getThumb().setColorFilter(
                    ContextCompat.getColor(this, R.color.red_main), PorterDuff.Mode.SRC_IN);

        }
        SeekBar skbBackground = (SeekBar) findViewById(R.id.skb_pip_background);
        skbBackground.setOnSeekBarChangeListener(seekBarListener);
        AppUtils.applySeekBarStyle(this, skbBackground);

        final SeekBar blurSeekBar = (SeekBar) findViewById(R.id.pip_blur_seek_bar);
        blurSeekBar.setOnSeekBarChangeListener(seekBarListener);
        AppUtils.applySeekBarStyle(this, blurSeekBar);

        this.transparentPhotoLayout = (LinearLayout) findViewById(R.id.ll_frame_transparent_photo);
        this.transparentFrameLabel = (TextView) findViewById(R.id.txt_frame_transparent_frame);
        blurLabel = (TextView) findViewById(R.id.pip_blur_text_view);

        // Filter settings start empty and are replaced by EditorView.setFilterState whenever a
        // filter is applied.
        filterState = new FilterParameters();


        // The shop fragment is attached, and the filter fragment is attached hidden so
        // refreshEffectFragment can show it later.
        showShopFragment();

        showEffectFragment();

        // Meme mode hides the frame button; without a selectedSticker extra it adds top and bottom
        // caption texts. All panels start closed.
        boolean isMemeMode = extraData.getBoolean("meme", false);
        if (isMemeMode) {
            findViewById(R.id.button_pip).setVisibility(View.GONE);
            String decorPath = extraData.getString("selectedSticker", null);
            boolean hasFrameData = !TextUtils.isEmpty(decorPath);
            if (!hasFrameData) {
                addMemeText("TOP TEXT", true);
                addMemeText("BOTTOM TEXT", false);
            }
            switchToolPage(7);
        } else {
            // Without a selected sticker, selectedFrameType picks the start: 0 selects a pack
            // frame by key and resource, 2 selects a pack by key, -2 starts without a frame and
            // with the pattern list, and any other value selects item frameIndex, still -1 here,
            // in tab 0. Each frame case opens the frame panel.
            String selectedSticker = extraData.getString("selectedSticker", null);
            if (selectedSticker == null || selectedSticker.equals("")) {
                int frameSrcMode = extraData.getInt("selectedFrameType", -1);
                String packKey = extraData.getString("selectedPackFrame", null);
                if (frameSrcMode == 0) {
                    int assetId = extraData.getInt("selectedFrameRes", 0);
                    patternPicker.selectByKeyAt(packKey, assetId);
                    selectPipButton();
                } else if (frameSrcMode == 2) {
                    patternPicker.selectByKey(packKey);
                    selectPipButton();
                } else if (frameSrcMode == -2) {
                    switchToolPage(7);
                    if (colorContainer.getVisibility() == LinearLayout.VISIBLE) {
                        hideColorContainer();
                    }
                    updateTransparencyLabel(true);
                } else {
                    patternPicker.selectItem(frameIndex, 0);
                    selectPipButton();
                }
            } else {
                // _default_overlay opens the overlay panel and preselects the overlay at
                // selectedStickerPos when that index exists in FrameCatalog.emptyFrames; any other
                // sticker name opens the sticker panel.
                if (selectedSticker.equals("_default_overlay")) {
                    switchToolPage(0);

                    if (overlayAdapter != null) {

                        int selectedStickerPos = extraData.getInt("selectedStickerPos", -1);
                        if (selectedStickerPos >= 0
                                && FrameCatalog.emptyFrames != null
                                && FrameCatalog.emptyFrames.size()
                                > selectedStickerPos) {

                            StickerItem item = FrameCatalog.emptyFrames
                                    .get(selectedStickerPos);

                            overlayFragment.setOverlay(true, item.resId);
                            overlayFragment.refresh();
                            overlayAdapter.setSelectedPosition(selectedStickerPos);

                            if (overlayLayoutManager != null) {
                                overlayLayoutManager.scrollToPosition(selectedStickerPos);
                            }
                        }
                    }
                } else {
                    switchToolPage(3);
                }

                if (colorContainer.getVisibility() == LinearLayout.VISIBLE) {
                    hideColorContainer();
                }
            }
        }

        // When the tab tutorial was already shown and the prompt is due, the footer scrolls right
        // by one button width after 0.5 s and back to its start after 1.5 s; child 1 is measured
        // when the overlay button is hidden, child 0 otherwise.
        boolean tabTutorialShown = AppSettings.isStickerTabTutorialShown(this);
        if (AppSettings.shouldShowEditorPrompt(this) && tabTutorialShown) {
            final LinearLayout footerContainer = (LinearLayout) findViewById(R.id.square_footer_inner_container);
            final boolean hasOverlayCopy = hasOverlay;
            footer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    footer.scrollTo(footerContainer.getChildAt(!hasOverlayCopy ? 1 : 0).getMeasuredWidth(), 0);
                }
            }, 500);

            footer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    footer.fullScroll(View.FOCUS_LEFT);
                }
            }, 1500);
        }

        // On first use the sticker tab tutorial appears once, one second after start, and the flag
        // is stored.
        if (!tabTutorialShown) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TutorialHelper.showTutorial(activity, findViewById(R.id.button_pip_sticker), getString(R.string.tutorial_select_sticker_tab_title),
                            getString(R.string.tutorial_select_sticker_tab), true);
                    AppSettings.setStickerTabTutorialShown(FrameEditorActivity.this, true);
                }
            }, 1000);
        }

        // The sticker edit layouts are found last; stickerEditListener and the eraser methods use
        // them, so they must exist before any sticker enters edit mode.
        stickerEditLayout = (FrameLayout) findViewById(R.id.fl_sticker_edit);
        eraserLayout = (FrameLayout) findViewById(R.id.fl_eraser_sticker);
        stickerOptionsLayout = (LinearLayout) findViewById(R.id.ll_sticker_edit_option);
        eraserOptionsLayout = (LinearLayout) findViewById(R.id.ll_sticker_edit_eraser);
        transparentOptionsLayout = (LinearLayout) findViewById(R.id.ll_sticker_edit_transparent);

        stickerOpacitySeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_opacity);
        AppUtils.applySeekBarStyle(this, stickerOpacitySeekBar);
        stickerOpacitySeekBar.setOnSeekBarChangeListener(seekBarListener);
    }

    /**
     * Builds a new PatternPanel for frames and colours each time it runs: in onCreate and again
     * after a frame download. It needs colorContainer and creates colorRecycler when missing.
     * Frame choices come back through PatternSelectionListener.onPatternBitmap.
     */
    void setupPatternPicker() {
        if (colorRecycler == null) {
            colorRecycler = (RecyclerView) findViewById(R.id.recyclerView_color);
            LinearLayoutManager layoutManager2 = new LinearLayoutManager(context);
            layoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
            colorRecycler.setLayoutManager(layoutManager2);
        }

        final int unselectedColor = getResources().getColor(R.color.white_fa);
        final int selectedColor = getResources().getColor(R.color.red_main);
        patternContainer = (LinearLayout) findViewById(R.id.pattern_container);
        patternPicker = new PatternPanel(activity,
                new PatternSelectionListener(), patternContainer, colorContainer,
                colorRecycler, unselectedColor, selectedColor);

        patternPicker.setupPanel(FrameEditorActivity.this, unselectedColor, selectedColor, true);
    }

    /**
     * Creates the overlay fragment once with the current photo, in embedded mode; each rendered
     * result becomes editedBitmap and the editor is redrawn.
     */
    private void setupOverlayFragment() {
        if (overlayFragment == null) {
            overlayFragment = new OverlayFragment();
            overlayFragment.setSourceBitmap(baseBitmap);
            overlayFragment.setEmbedded(true);
            overlayFragment.setHostActivity(this);
            overlayFragment.setBitmapReadyListener(new OverlayFragment.BitmapReadyListener() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    editedBitmap = bitmap;
                    editorView.postInvalidate();
                }
            });
        }
    }

    /**
     * Only onPatternBitmap acts: a null bitmap removes the frame and switches the label to photo
     * transparency, any other bitmap gets a mask from createBlackBitmap and both are installed.
     */
    class PatternSelectionListener implements PatternPanel.PatternPanelListener {

        @Override
        public void onBitmapLoaded(Bitmap bitmap) {

        }

        @Override
        public void onPositionSelected(int selectedIndex) {

        }

        @Override
        public void onTabReset() {

        }

        @Override
        public void onPatternBitmap(int selectedIndex, Bitmap bitmap) {
            if (bitmap == null) {
                setFrameBitmaps(selectedIndex, null, null);
                updateTransparencyLabel(true);
            } else {
                Bitmap alphaBitmap = createBlackBitmap(bitmap);
                setFrameBitmaps(selectedIndex, bitmap, alphaBitmap);
                updateTransparencyLabel(false);
            }
        }
    }


    /**
     * Asks before leaving; only the confirming button finishes the activity, so unsaved edits are
     * lost on that path only.
     */
    private void confirmDiscard() {

        DialogUtils.showConfirmDialog(this, null,
                getString(R.string.discard_unsave_change),
                getString(R.string.discard), true, true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
    }

    /**
     * Attaches a touch-up listener to each decoration added to stickerContainer; removals need no
     * cleanup here.
     */
    class ChildHierarchyListener implements ViewGroup.OnHierarchyChangeListener {

        /**
         * The cast means a child that is not a DecorateView would throw ClassCastException.
         */
        @Override
        public void onChildViewAdded(View view, View child) {
            ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateTouchListener());
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {

        }

        /**
         * On touch up the decoration's data receives the current photo transform from
         * computeTransform.
         */
        class DecorateTouchListener implements DecorateView.OnTouchUpListener {
            @Override
            public void onTouchUp(DecorateData data) {
                data.applyMatrix(computeTransform());
            }
        }
    }

    /**
     * Copies baseMatrix into the shared transformMatrix; tempMatrix is reset to identity, so the
     * concatenation leaves the copy unchanged. The same object is returned on every call, so a
     * caller that keeps it sees later changes.
     */
    Matrix computeTransform() {
        transformMatrix.reset();
        tempMatrix.reset();

        transformMatrix.set(baseMatrix);
        transformMatrix.postConcat(tempMatrix);

        return transformMatrix;
    }

    /**
     * Recreates missing helpers and the sticker container reference, then restores the text views
     * into that container.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (textHelper == null) {
            textHelper = new TextHelper();
        }

        if (stickerHelper == null) {
            stickerHelper = new StickerManager();
        }

        if (stickerContainer == null) {
            stickerContainer = (FrameLayout) findViewById(R.id.sticker_view_container);
            stickerContainer.bringToFront();
        }

        if (textHelper != null) {
            textHelper.restoreState(activity, savedInstanceState, stickerContainer,
                    textContainerId, null);
        }
    }

    /**
     * Text state is written before super.onSaveInstanceState so it lands in the same bundle that
     * is saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (textHelper != null) {
            textHelper.saveState(outState, stickerContainer, null);
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Needs effectFragment from showEffectFragment; it previews the original baseBitmap with the
     * last filter settings and then shows the panel.
     */
    public void refreshEffectFragment() {
        effectFragment.setPreviewBitmap(this.baseBitmap, filterState);
        toggleEffectFragment(true);
    }

    /**
     * Decodes a picked sticker from a resource or from a file path, wraps it in a StickerView with
     * the shared delete and scale icons, selects it and adds it to stickerContainer. The icons are
     * decoded once and reused. Other sticker types are ignored; a failed decode shows an error
     * instead.
     */
    @Override
    public void addStickerView(final StickerItem sticker, int index) {
        if (removeTextIcon == null) {
            removeTextIcon = BitmapFactory.decodeResource(
                    getResources(), R.drawable.remove_text);
        }

        if (scaleTextIcon == null) {
            scaleTextIcon = BitmapFactory.decodeResource(getResources(),
                    R.drawable.scale_text);
        }

        if (sticker.getType() == StickerItem.TYPE_RESOURCE) {
            Bitmap bitmap = BitmapLoader.decodeResource(getResources(),
                    sticker.resId, -1);
            if (bitmap != null) {
                StickerView stickerView = new StickerView(FrameEditorActivity.this,
                        bitmap, null, removeTextIcon,
                        scaleTextIcon, sticker.resId, null);
                stickerView
                        .setTextAndStickerSelectedListner(StickerManager
                                .createSelectedListener(stickerContainer));
                stickerView.setStickerViewEditModeListener(stickerEditListener);
                // Selected before it is added, so the loop clears the existing stickers and only
                // the new one ends up selected.
                selectStickerView(stickerView);
                stickerContainer.addView(stickerView);
            } else {
                Toast.makeText(FrameEditorActivity.this, getString(R.string.sticker_loading_error_message),
                        Toast.LENGTH_LONG).show();
            }
        } else if (sticker.getType() == StickerItem.TYPE_LOCAL) {
            Bitmap bitmap = BitmapLoader.loadImage(sticker.path, -1, 0);
            if (bitmap != null) {
                StickerView stickerView = new StickerView(FrameEditorActivity.this,
                        bitmap, null, removeTextIcon,
                        scaleTextIcon, sticker.resId, sticker.path);
                stickerView
                        .setTextAndStickerSelectedListner(StickerManager
                                .createSelectedListener(stickerContainer));
                stickerView.setStickerViewEditModeListener(stickerEditListener);
                selectStickerView(stickerView);
                stickerContainer.addView(stickerView);
            } else {
                Toast.makeText(FrameEditorActivity.this, getString(R.string.sticker_loading_error_message),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Deselects every StickerView in the container and selects the given one; text views are left
     * as they are.
     */
    void selectStickerView(StickerView stickerView) {
        if (stickerContainer != null) {
            if (stickerContainer.getChildCount() > 0) {
                for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                    View child = stickerContainer.getChildAt(i);
                    if (child != null) {
                        if (child instanceof StickerView) {
                            StickerView stv = (StickerView) child;
                            stv.setViewSelected(false);
                        }
                    }
                }
            }
        }

        stickerView.setViewSelected(true);
    }

    /**
     * Moves every decoration with a stored view matrix so it follows the photo: its new matrix is
     * its base matrix followed by transformMatrix. The argument is only checked for null; the
     * concatenation reads the field, which is the same object computeTransform returns. Each child
     * is cast to DecorateView, and children without a view matrix keep theirs.
     */
    void applyMatrixToStickers(Matrix matrix) {
        if (matrix != null) {
            if (stickerContainer != null) {
                if (stickerContainer.getChildCount() > 0) {
                    int childCount = stickerContainer.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        DecorateView child = (DecorateView) stickerContainer
                                .getChildAt(i);
                        DecorateData viewData = child.getData();
                        SerializableMatrix oldMatrix = viewData.getViewMatrix();
                        if (oldMatrix != null) {
                            child.setMatrix(oldMatrix);
                            SerializableMatrix newMatrix = new SerializableMatrix(
                                    viewData.getBaseMatrix());
                            newMatrix.postConcat(transformMatrix);
                            child.setMatrix(newMatrix);
                            child.postInvalidate();
                        }
                    }
                }
            }
        }
    }

    /**
     * true shows the filter panel if it is hidden, false hides it if it is visible; either way its
     * container is raised.
     */
    void toggleEffectFragment(boolean effectChanged) {
        if (effectChanged) {
            if (effectFragment.isHidden()) {
                final FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
                beginTransaction.show(effectFragment);
                beginTransaction.commitAllowingStateLoss();
            }
        }

        if (!effectChanged) {
            if (effectFragment.isVisible()) {
                final FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
                beginTransaction.hide(effectFragment);
                beginTransaction.commitAllowingStateLoss();
            }
        }

        findViewById(R.id.pip_effect_fragment_container).bringToFront();
    }

    /**
     * Handles the sticker edit row. Every eraser button except btn_sticker_eraser needs
     * eraserView, which exists only after startEraser.
     */
    public void onEditStickerBtnClick(View view) {
        int id = view.getId();

        if (id == R.id.btn_sticker_eraser) {
            startEraser();
        } else if (id == R.id.btn_eraser_sticker_done) {
            finishEraserEdit(true);
        } else if (id == R.id.btn_eraser_undo) {
            eraserView.undo();
        } else if (id == R.id.btn_eraser_redo) {
            eraserView.redo();
        } else if (id == R.id.btn_sticker_eraser_size) {
            // The brush dialogs start from the eraser's current stroke width or blur radius and
            // write each new value straight back.
            BrushSettingDialog.show(this,
                    BrushSettingDialog.Setting.SIZE, (int) eraserView.getStrokeWidth(),
                    new BrushSettingDialog.OnSettingChangedListener() {
                        @Override
                        public void onSettingChanged(int value) {
                            eraserView.setStrokeWidth(value);
                        }
                    });
        } else if (id == R.id.btn_sticker_eraser_hardness) {
            BrushSettingDialog.show(this,
                    BrushSettingDialog.Setting.HARDNESS,
                    (int) eraserView.getBlurRadius(),
                    new BrushSettingDialog.OnSettingChangedListener() {
                        @Override
                        public void onSettingChanged(int value) {
                            eraserView.setBlurRadius(value);
                        }
                    });

        } else if (id == R.id.btn_sticker_transparent) {
            stickerOptionsLayout.setVisibility(View.GONE);
            transparentOptionsLayout.setVisibility(View.VISIBLE);
            // The opacity bar starts at the sticker's current alpha; moving it then updates the
            // sticker through seekBarListener.
            stickerOpacitySeekBar.setProgress(activeStickerView.getBitmapAlpha());
        } else if (id == R.id.btn_transparent_sticker_done) {
            stickerOptionsLayout.setVisibility(View.VISIBLE);
            transparentOptionsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Recycles the mask, overlay, photo and the pattern panel's current bitmap before the activity
     * is destroyed, and clears the first three fields.
     */
    @Override
    public void onDestroy() {
        if (maskBitmap != null) {
            maskBitmap.recycle();
        }
        maskBitmap = null;

        if (overlayBitmap != null) {
            overlayBitmap.recycle();
        }

        overlayBitmap = null;
        if (baseBitmap != null) {
            baseBitmap.recycle();
        }
        baseBitmap = null;

        if (patternPicker != null) {
            if (patternPicker.currentBitmap != null) {
                patternPicker.currentBitmap.recycle();
            }
        }

        super.onDestroy();
    }

    public void setSourceBitmap(final Bitmap bitmap) {

    }

    /**
     * Exports the editor to a file in the background, then acts on the resulting path on the main
     * thread according to the action code passed to execute.
     */
    private class SaveImageTask extends BackgroundTask<Object, Object, Object> {
        ProgressDialog progressDialog;
        String outputPath = null;
        int action = 0;

        @Override
        protected void onPostExecute(Object result) {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
            } catch (Exception ex) {

            }
            // A null path means exportImage could not write the file; nothing else is done.
            if (outputPath == null) {
                Toast.makeText(context, getString(R.string.exception_unexpected), Toast.LENGTH_LONG).show();
                return;
            }

            // Save and quit: tells the user where the image went, adds it to the media store and
            // closes the editor.
            if (action == saveQuitAction) {
                super.onPostExecute(result);
                Toast toast = Toast.makeText(context,
                        String.format(getString(R.string.save_image_message),
                                getString(R.string.directory)), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
                        toast.getYOffset() / 2);

                toast.show();
                new MediaScanner(getApplicationContext(), new File(outputPath), null);
                FrameEditorActivity.this.finish();
            } else if (action == shareAction) {
                // Share targets Instagram only; if starting the intent fails, for example when the
                // app is missing, the user is told and sent to the save screen instead. From
                // Android N the receiver is granted read access to the file URI.
                try {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/*");

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    share.putExtra(Intent.EXTRA_STREAM, AppUtils.getFileUri(FrameEditorActivity.this, new File(outputPath), false));
                    share.putExtra(Intent.EXTRA_TEXT, getString(R.string.hashtag_twitter) + " ");
                    share.setPackage("com.instagram.android");
                    FrameEditorActivity.this.startActivity(share);
                } catch (Exception ex) {
                    Toast toast = Toast.makeText(context,
                            getString(R.string.no_instagram_app_install),
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
                            toast.getYOffset() / 2);

                    toast.show();
                    FrameEditorActivity.this.openSaveScreen(outputPath);
                }
            } else if (action == saveAction) {
                openSaveScreen(outputPath);
            }
            // Runs for every action that reaches this point, including saveQuitAction, which
            // already started one scan above.
            new MediaScanner(getApplicationContext(),
                    new File(outputPath), null);
        }

        @Override
        protected void onPreExecute() {
            // A fresh progress dialog is shown each run; onPostExecute cancels it.
            if (progressDialog != null) {
                progressDialog = null;
            }
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Saving image ...");
            progressDialog.show();
        }

        /**
         * The first argument is the action code; exportImage runs here, reading the editor's
         * fields while the main thread keeps running.
         */
        @Override
        protected Object doInBackground(Object... arg0) {
            if ((arg0 != null)) {
                this.action = (Integer) arg0[0];
            }

            outputPath = editorView.exportImage();
            return null;
        }
    }

    /**
     * The parameter hides the saveAction field, so this.saveAction is the code 3 used for
     * comparison; only normal save and save-and-quit are logged.
     */
    public void saveImage(int saveAction) {
        new SaveImageTask().execute(saveAction);
        if (saveAction == this.saveAction) {
            ScreenAnalytics.trackContextEvent(this, "Frame-SaveNormal");
        } else if (saveAction == saveQuitAction) {
            ScreenAnalytics.trackContextEvent(this, "Frame-SaveQuit");
        }
    }

    /**
     * View that draws the photo inside the frame and turns touches into changes of baseMatrix. The
     * bitmaps and matrices it draws are fields of the activity; its own state holds the layout
     * values computed by recalculateLayout, gesture tracking and the snap guides.
     */
    class EditorView extends View {
        private ScaleGestureDetector scaleDetector;
        private float baseScale;
        float usableWidth;
        float usableHeight;
        private int activePointerId = -1;
        RectF imageBounds = new RectF();
        Paint primaryPaint = new Paint(
                Paint.FILTER_BITMAP_FLAG
                        | Paint.ANTI_ALIAS_FLAG);
        /**
         * Field initialisers have already run, so the paints and paths exist. updateBounds and
         * recalculateLayout run before w and h are read from baseBitmap, so resetGuides is called
         * again at the end with the real size.
         */
        public EditorView(Context context) {
            super(context);

            maskPaint.setXfermode(new PorterDuffXfermode(
                    PorterDuff.Mode.SRC_IN));

            viewWidth = FrameEditorActivity.this.screenWidth;

            updateBounds();
            recalculateLayout();

            scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
            w = baseBitmap.getWidth();
            h = baseBitmap.getHeight();
            rotateDetector = new RotationGestureDetector(rotationListener);
            boundsRect.set(0, 0, w, h);
            // Dashes are a fortieth of the screen width and strokes a sixth of a dash: 1080 px
            // gives 27 px dashes and 4.5 px lines; 5 is used when either comes out zero or less.
            float dashLength = screenWidth / 40f;
            if (dashLength <= 0) {
                dashLength = 5;
            }
            float strokeWidth = dashLength / 6;
            if (strokeWidth <= 0) {
                strokeWidth = 5;
            }
            guidePaint.setStrokeWidth(strokeWidth);
            guidePaint.setPathEffect(new DashPathEffect(new float[]{dashLength,
                    dashLength}, 0));
            guidePaint.setStyle(Paint.Style.STROKE);
            resetGuides();
        }

        /**
         * Draws the current state into any canvas, used by onDraw and exportImage. With a frame,
         * the mask is painted into its own layer and the photo is drawn over it with SRC_IN, so
         * the photo shows only where the mask has pixels; the frame picture then goes on top.
         * Without a frame the photo is drawn alone. editedBitmap replaces baseBitmap when it is
         * alive and sourceMode is 0 or 2.
         */
        private void drawContent(Canvas canvas) {

            if (frameIndex != -1) {
                canvasRect.set(0, 0, screenWidth, screenHeight);
                if (maskBitmap != null && !maskBitmap.isRecycled()) {
                    // ALL_SAVE_FLAG saves every layer property, so the SRC_IN blend stays inside
                    // this layer and does not reach the view behind it.
                    int sc = canvas.saveLayer(this.canvasRect, null, Canvas.ALL_SAVE_FLAG);
                    // A mask from createBlackBitmap is solid, so the photo fills the whole frame
                    // rectangle, faded by backgroundPaint's alpha.
                    canvas.drawBitmap(maskBitmap, maskMatrix, backgroundPaint);
                    if (baseBitmap != null && !baseBitmap.isRecycled()) {
                        if (editedBitmap != null && !editedBitmap.isRecycled()) {
                            if (sourceMode == 0 || sourceMode == 2) {
                                canvas.drawBitmap(editedBitmap, baseMatrix, maskPaint);
                            } else {
                                canvas.drawBitmap(baseBitmap, baseMatrix, maskPaint);
                            }
                        } else {
                            canvas.drawBitmap(baseBitmap, baseMatrix, maskPaint);
                        }
                    }
                    canvas.restoreToCount(sc);

                }

                if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
                    canvas.drawBitmap(overlayBitmap, overlayMatrix, primaryPaint);
                }
            } else {
                if (baseBitmap != null && !baseBitmap.isRecycled()) {
                    if (editedBitmap != null && !editedBitmap.isRecycled()) {
                        if (sourceMode == 0 || sourceMode == 2) {
                            canvas.drawBitmap(editedBitmap, baseMatrix, primaryPaint);
                        } else {
                            canvas.drawBitmap(baseBitmap, baseMatrix, primaryPaint);
                        }
                    } else {
                        canvas.drawBitmap(baseBitmap, baseMatrix, primaryPaint);
                    }
                }
            }


            // While a rotation is snapped, two dashed lines through the photo centre are drawn,
            // mapped by baseMatrix so they turn with the photo.
            if (snapped) {
                verticalGuideSource.transform(baseMatrix, verticalGuide);
                horizontalGuideSource.transform(baseMatrix, horizontalGuide);
                canvas.drawPath(verticalGuide, guidePaint);
                canvas.drawPath(horizontalGuide, guidePaint);
            }
        }

        // Renders the photo, frame and decorations into a file sized for output and returns its
        // path, or null when the file cannot be written
        private String exportImage() {
            // maxSize here is EditorView's own field of 1280, not the activity's, so the longest
            // output side comes from getMaxImageSize with that value.
            int outputSize = AppUtils.getMaxImageSize(context, maxSize);
            float translateX;
            float translateY;
            float outputScale;
            Bitmap bitmap;
            Canvas canvas;
            // Without a frame the output covers the photo's on-screen rectangle, worked out the
            // same way recalculateLayout fits it; with a frame it covers the frame area at
            // offsetX, offsetY.
            if (frameIndex == -1) {
                float sourceWidth = baseBitmap.getWidth();
                float sourceHeight = baseBitmap.getHeight();
                float scale;
                if (fitsHeight(baseBitmap)) {
                    scale = viewWidth / baseBitmap.getWidth();
                    translateX = (int) ((screenWidth - usableWidth) / 2.0F);
                } else {
                    scale = availableHeight / baseBitmap.getHeight();
                    translateX = screenWidth / 2.0F - baseBitmap.getWidth() * scale / 2.0F;
                }
                translateY = (screenHeight + adHeight) / 2.0F - baseBitmap.getHeight() * scale / 2.0F;
                int scaledWidth = (int) (sourceWidth * scale);
                int scaledBitmapHeight = (int) (sourceHeight * scale);
                // outputScale makes the longer side equal outputSize: a 1080 x 810 area with
                // outputSize 1280 gives 1.185 and a 1280 x 960 bitmap. A side that rounds to 0
                // falls back to its on-screen size.
                outputScale = (float) outputSize / Math.max(scaledBitmapHeight, scaledWidth);
                int outputWidth = (int) (scaledWidth * outputScale);
                int outputHeight = (int) (scaledBitmapHeight * outputScale);
                bitmap = Bitmap.createBitmap(outputWidth > 0 ? outputWidth : scaledWidth,
                        outputHeight > 0 ? outputHeight : scaledBitmapHeight, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
                Matrix matrix = new Matrix();
                matrix.reset();
                // Shifting by the area's top-left and then scaling maps screen coordinates into
                // the output bitmap, so drawContent can draw with its usual screen matrices.
                matrix.postTranslate(-translateX, -translateY);
                matrix.postScale(outputScale, outputScale);
                canvas.setMatrix(matrix);
            } else {
                translateX = offsetX;
                translateY = offsetY;
                float sourceWidth = overlayBitmap.getWidth();
                float sourceHeight = overlayBitmap.getHeight();
                float scale;
                if (fitsHeight(overlayBitmap)) {
                    // When the frame fits by width, the scale is the smaller fit to usableWidth
                    // and usableHeight; otherwise the baseScale of the last layout is reused.
                    scale = Math.min(usableWidth / sourceWidth, usableHeight / sourceHeight);
                } else {
                    scale = baseScale;
                }
                int scaledWidth = (int) (sourceWidth * scale);
                int scaledBitmapHeight = (int) (sourceHeight * scale);
                outputScale = (float) outputSize / Math.max(scaledBitmapHeight, scaledWidth);
                int outputWidth = (int) (scaledWidth * outputScale);
                int outputHeight = (int) (scaledBitmapHeight * outputScale);
                bitmap = Bitmap.createBitmap(outputWidth > 0 ? outputWidth : scaledWidth,
                        outputHeight > 0 ? outputHeight : scaledBitmapHeight, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
                Matrix matrix = new Matrix();
                matrix.reset();
                matrix.postTranslate(-translateX, -translateY);
                matrix.postScale(outputScale, outputScale);
                canvas.setMatrix(matrix);
            }
            drawContent(canvas);
            boolean transparent = false;
            // Stickers and texts are drawn on top in container order, each with its own screen
            // matrix moved into output space by the same shift and scale.
            for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                Matrix matrix = new Matrix();
                View child = stickerContainer.getChildAt(i);
                if (child instanceof StickerView) {
                    StickerView stickerView = (StickerView) child;
                    StickerData stickerData = stickerView.getStickerData();
                    matrix.set(stickerData.getMatrix());
                    matrix.postTranslate(-translateX, -translateY);
                    matrix.postScale(outputScale, outputScale);
                    canvas.setMatrix(matrix);
                    Bitmap stickerBitmap = stickerView.stickerBitmap;
                    if (stickerBitmap != null && !stickerBitmap.isRecycled()) {
                        canvas.drawBitmap(stickerView.stickerBitmap, stickerData.bitmapX, stickerData.bitmapY, stickerView.bitmapPaint);
                    }
                } else if (child instanceof TextDecorateView) {
                    TextData textData = ((TextDecorateView) child).getTextData();
                    // A text with no matrix set keeps the identity, so only the output shift and
                    // scale apply to it.
                    if (!textData.isMatrixUnset()) {
                        matrix.set(textData.getMatrix());
                    }
                    matrix.postTranslate(-translateX, -translateY);
                    matrix.postScale(outputScale, outputScale);
                    canvas.setMatrix(matrix);
                    TextHelper.drawText(canvas, textData, screenWidth);
                }
            }
            // Alpha below 255 on either paint means parts of the image can be see-through, so it
            // is saved as PNG; otherwise it is saved as JPEG at quality 90.
            if (editorView.primaryPaint.getAlpha() < 255 || editorView.backgroundPaint.getAlpha() < 255) {
                transparent = true;
            }
            // The file is named after the current time in milliseconds under the app folder on
            // external storage; mkdirs creates the folder when needed.
            String outputPath = Environment.getExternalStorageDirectory().toString()
                    + getString(R.string.directory)
                    + System.currentTimeMillis() + (transparent ? ".png" : ".jpg");
            new File(outputPath).getParentFile().mkdirs();
            try {
                OutputStream stream = new FileOutputStream(outputPath);
                boolean written;
                if (transparent) {
                    written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                } else {
                    written = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                }
                stream.flush();
                stream.close();
                // A false result from compress, a missing file or a write error each end with a
                // null path, which onPostExecute reports.
                if (!written) {
                    outputPath = null;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                outputPath = null;
            } catch (IOException e) {
                e.printStackTrace();
                outputPath = null;
            }
            // The output bitmap is recycled whatever the outcome; only the path leaves this
            // method.
            bitmap.recycle();
            return outputPath;
        }

        /**
         * Builds the guide lines in photo coordinates through the centre, reaching a fifth past
         * each edge: w 1000 and h 800 give a vertical line from (500, -160) to (500, 960).
         */
        private void resetGuides() {
            verticalGuideSource.reset();
            horizontalGuideSource.reset();
            verticalGuideSource.moveTo(w / 2, -h / 5);
            verticalGuideSource.lineTo(w / 2, 6 * h / 5);
            horizontalGuideSource.moveTo(-w / 5, h / 2);
            horizontalGuideSource.lineTo(6 * w / 5, h / 2);
        }

        /**
         * After a drag or pinch, maps the photo's bounds through baseMatrix into baseRect, resets
         * originalRect to the bitmap size and moves the decorations with the new baseMatrix.
         */
        private void updateMatrices() {

            baseRect.set(0, 0, baseBitmap.getWidth(), baseBitmap.getHeight());
            baseMatrix.mapRect(baseRect);

            originalRect.set(0, 0, baseBitmap.getWidth(), baseBitmap.getHeight());

            applyMatrixToStickers(computeTransform());
        }

        /**
         * Last position of the active pointer; each move applies only the difference since this
         * point.
         */
        float touchX;
        float touchY;
        /**
         * Top-left of the fitted area, set by recalculateLayout and also read by exportImage and
         * addMemeText.
         */
        float offsetX, offsetY;
        /**
         * Current photo size in pixels, updated after crop and when a new base bitmap arrives; the
         * guides and the rotation centre use it.
         */
        float w;
        float h;
        RectF baseRect = new RectF();
        RectF originalRect = new RectF();
        private float fitScale;
        private float fitTranslateX;
        private float fitTranslateY;
        int maxSize = 1280;
        private float scaledHeight;
        Paint backgroundPaint = new Paint(
                Paint.FILTER_BITMAP_FLAG
                        | Paint.ANTI_ALIAS_FLAG);
        Paint maskPaint = new Paint(
                Paint.FILTER_BITMAP_FLAG
                        | Paint.ANTI_ALIAS_FLAG);
        float[] pointsBuffer = new float[2];
        RectF canvasRect = new RectF();
        /**
         * Set on ACTION_DOWN; when the touch starts outside the mask's screen rectangle, moves of
         * that gesture are ignored.
         */
        boolean touchOutside = true;
        PointF centerPoint = new PointF();

        Path verticalGuide = new Path();
        Path horizontalGuide = new Path();

        /**
         * Height left for the picture after padding, banner, header and footer, computed by
         * recalculateLayout and used by fitsHeight.
         */
        private float availableHeight;
        /**
         * True while a rotation is locked to a right angle; drawContent shows the guides only
         * then, and lifting a finger clears it.
         */
        boolean snapped = false;

        float viewWidth;

        /**
         * True when the bitmap scaled to viewWidth is no taller than availableHeight. For
         * viewWidth 1080 and a 1000 x 800 bitmap the scale is 1.08 and the height 864, so an
         * availableHeight of 1400 returns true and the bitmap fits by width.
         */
        public boolean fitsHeight(Bitmap forSource) {

            float scale = viewWidth / forSource.getWidth();
            return availableHeight >= forSource.getHeight() * scale;
        }

        /**
         * Maps the centre of the photo (w / 2, h / 2) through baseMatrix; rotations and flips turn
         * around this screen point.
         */
        PointF getRotationCenter() {

            if (centerPoint == null) {
                centerPoint = new PointF();
            }

            if (mappedPoints == null) {
                mappedPoints = new float[2];
            }

            mappedPoints[0] = w / 2;
            mappedPoints[1] = h / 2;
            baseMatrix.mapPoints(mappedPoints);
            centerPoint.set(mappedPoints[0], mappedPoints[1]);
            return centerPoint;
        }

        float[] getScaleCenter() {

            // Pinch scaling is centred on the middle of the frame mask, not on the photo, so it
            // requires maskBitmap to be set.
            pointsBuffer[0] = maskBitmap.getWidth() / 2f;
            pointsBuffer[1] = maskBitmap.getHeight() / 2f;
            maskMatrix.mapPoints(pointsBuffer);
            return pointsBuffer;
        }

        private RectF boundsRect = new RectF();
        /**
         * rotationAngle is the gesture angle at the previous rotation event and is reset to 0 when
         * a finger lifts; snapThreshold is the snap distance in degrees.
         */
        float rotationAngle = 0;
        float snapThreshold = 4.0f;
        private RotationGestureDetector rotateDetector;

        /**
         * Scales baseMatrix around the mask centre by the detector's factor, clamped to 0.1–5 per
         * event; both branches do the same thing.
         */
        private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();

                if (detector.isInProgress()) {
                    float[] scaleCenter = getScaleCenter();
                    scaleFactor = Math.max(0.1f,
                            Math.min(scaleFactor, 5.0f));
                    baseMatrix.postScale(scaleFactor, scaleFactor,
                            scaleCenter[0], scaleCenter[1]);

                } else {
                    float[] scaleCenter = getScaleCenter();
                    scaleFactor = Math.max(0.1f,
                            Math.min(scaleFactor, 5.0f));
                    baseMatrix.postScale(scaleFactor, scaleFactor,
                            scaleCenter[0], scaleCenter[1]);
                }

                updateMatrices();
                invalidate();
                return true;
            }
        }

        /**
         * Rotates the photo with a two-finger twist and snaps it to right angles. rotationAngle -
         * angle is the step since the last event. When the photo already sits at 0, ±90 or ±180
         * degrees and that step is under snapThreshold, the event is skipped so the snap holds.
         * Otherwise the projected angle currentAngle - rotationAngle + angle is tested against 0,
         * 90, 180, -180 and -90, and within the threshold angle is adjusted so the photo lands
         * exactly there.
         */
        private class PhotoRotationListener implements RotationGestureDetector.OnRotationListener {

            @Override
            public void onRotate(RotationGestureDetector detector) {

                float angle = detector.getAngle();
                float currentAngle = getRotationAngle(baseMatrix);


                if (currentAngle == 0 || currentAngle == 90
                        || currentAngle == 180 || currentAngle == -180
                        || currentAngle == -90) {

                    float a = Math.abs(rotationAngle - angle);

                    if (a < snapThreshold) {
                        snapped = true;
                        return;
                    }
                }

                // Example: currentAngle 85, rotationAngle 0 and angle 3 project to 88, which is 2
                // from 90, so angle becomes 5 and the step passed to postRotate is -5.
                float a = Math.abs(currentAngle - rotationAngle
                        + angle);

                if (a < snapThreshold) {
                    angle = rotationAngle - currentAngle;
                    snapped = true;
                } else {

                    a = Math.abs(90
                            - (currentAngle - rotationAngle + angle));
                    if (a < snapThreshold) {
                        angle = rotationAngle + 90 - currentAngle;
                        snapped = true;
                    } else {

                        a = Math.abs(180
                                - (currentAngle - rotationAngle + angle));
                        if (a < snapThreshold) {
                            angle = rotationAngle + 180 - currentAngle;
                            snapped = true;
                        } else {

                            a = Math.abs(-180
                                    - (currentAngle - rotationAngle + angle));
                            if (a < snapThreshold) {
                                angle = rotationAngle
                                        - 180 - currentAngle;
                                snapped = true;
                            } else {

                                a = Math.abs(-90
                                        - (currentAngle - rotationAngle + angle));
                                if (a < snapThreshold) {
                                    angle = rotationAngle
                                            - 90 - currentAngle;
                                    snapped = true;
                                } else {
                                    snapped = false;
                                }
                            }
                        }
                    }
                }

                PointF rotationCenter = getRotationCenter();
                baseMatrix.postRotate(rotationAngle - angle,
                        rotationCenter.x, rotationCenter.y);
                // Storing the applied angle keeps the next step relative to this event.
                rotationAngle = angle;
                invalidate();
            }

        }

        /**
         * Reads the rotation from the matrix's scale-x and skew-x entries and rounds it to whole
         * degrees, so the right-angle checks above can use ==.
         */
        float getRotationAngle(Matrix matrix) {
            float[] values = new float[9];
            matrix.getValues(values);
            return Math.round(Math.atan2(values[Matrix.MSKEW_X],
                    values[Matrix.MSCALE_X]) * (180 / Math.PI));
        }

        PhotoRotationListener rotationListener = new PhotoRotationListener();

        /**
         * Applies a straighten command around the photo centre: 0 re-runs the layout, 1 fits
         * baseMatrix to the mask, 2 and 3 rotate by +90 and -90 and count the turns, 4 and 5
         * mirror; other values change nothing. Decorations follow the new matrix. Mode 1 needs
         * maskBitmap.
         */
        public void performTransform(int mode) {
            PointF rotationCenter = getRotationCenter();
            if (mode == 0) {
                this.recalculateLayout();
            } else if (mode == 1) {
                this.fitMatrixTo(baseMatrix, maskBitmap.getWidth(),
                        maskBitmap.getHeight());
            } else if (mode == 3) {
                this.rotationCount -= 90;
                baseMatrix.postRotate(-90, rotationCenter.x,
                        rotationCenter.y);
            } else if (mode == 2) {
                this.rotationCount += 90;
                baseMatrix
                        .postRotate(90, rotationCenter.x, rotationCenter.y);
            } else if (mode == 4) {
                baseMatrix.postScale(-1, 1, rotationCenter.x,
                        rotationCenter.y);
            } else if (mode == 5) {
                baseMatrix.postScale(1, -1, rotationCenter.x,
                        rotationCenter.y);
            }
            applyMatrixToStickers(computeTransform());
            postInvalidate();
        }

        /**
         * Sets matrix to cover the usable area with the larger of the two fits, centred from
         * offsetX, offsetY. A 600 x 400 source in a 1080 x 1500 area scales by 3.75, is 2250 wide,
         * and moves 585 left of offsetX.
         */
        void fitMatrixTo(Matrix matrix, float sourceWidth,
                         float sourceHeight) {

            matrix.reset();
            float scale = Math.max(usableWidth / sourceWidth,
                    usableHeight / sourceHeight);
            float deltaX = offsetX + (usableWidth - sourceWidth * scale) / 2f;
            float deltaY = offsetY + (usableHeight - sourceHeight * scale) / 2f;
            matrix.postScale(scale, scale);
            matrix.postTranslate(deltaX, deltaY);
        }

        /**
         * The usable area is the full screen width and the screen height minus bottomMargin; the
         * guides are rebuilt with the current w and h.
         */
        void updateBounds() {
            usableWidth = screenWidth;
            usableHeight = screenHeight - bottomMargin;
            resetGuides();
        }

        /**
         * Recomputes every matrix from scratch and resets the rotation count. The frame area is
         * fitted into availableHeight using the overlay's size if there is one, else the photo's:
         * by width when fitsHeight allows, otherwise by height, centred horizontally and at
         * (screenHeight + adHeight) / 2 vertically. Without a frame the photo gets that fit; with
         * a frame it is scaled to cover the mask and centred over it.
         */
        public void recalculateLayout() {
            if (baseBitmap != null) {
                this.updateBounds();
                this.rotationCount = 0;

                viewWidth = FrameEditorActivity.this.screenWidth;
                float frameWidth, frameHeight;

                if (maskBitmap == null) {
                    frameWidth = baseBitmap.getWidth();
                    frameHeight = baseBitmap.getHeight();
                } else {
                    frameWidth = maskBitmap.getWidth();
                    frameHeight = maskBitmap.getHeight();
                }
                float photoWidth = baseBitmap.getWidth();
                float photoHeight = baseBitmap.getHeight();
                // ratio is the larger fit of the photo to the frame, so the photo covers it: a 600
                // x 600 mask and a 1200 x 800 photo give max(0.5, 0.75) = 0.75, a 900 x 600 photo.
                float ratio = Math.max(frameWidth
                                / photoWidth, frameHeight
                                / photoHeight);

                // Before the footer is measured its height is taken as header_height.
                float footerHeightValue = footerHeight == 0 ? getResources().getDimension(R.dimen.header_height) : footerHeight;

                availableHeight = FrameEditorActivity.this.screenHeight -
                        getResources().getDimension(R.dimen.frame_editor_padding_bitmap) - adHeight
                        - getResources().getDimension(R.dimen.header_height) - footerHeightValue;
                boolean doFitWidth;
                int bWidth, bHeight;

                if (overlayBitmap == null) {
                    doFitWidth = fitsHeight(baseBitmap);
                    bWidth = baseBitmap.getWidth();
                    bHeight = baseBitmap.getHeight();
                } else {
                    doFitWidth = fitsHeight(overlayBitmap);
                    bWidth = overlayBitmap.getWidth();
                    bHeight = overlayBitmap.getHeight();
                }

                if (doFitWidth) {
                    baseScale = viewWidth / bWidth;
                    // usableWidth equals screenWidth, so this offset is 0.
                    offsetX = (int) ((screenWidth - usableWidth) / 2);
                } else {

                    baseScale = availableHeight / bHeight;
                    offsetX = screenWidth / 2f - bWidth
                            * baseScale / 2;
                }

                scaledHeight = bHeight * baseScale;
                // The centre moves down by half the banner: a 1920 px screen, a 150 px banner and
                // an 864 px tall area give 1035 - 432 = 603.
                offsetY = ( screenHeight + adHeight) / 2 - scaledHeight / 2;

                if (frameIndex == -1) {

                    if (baseMatrix == null) {
                        baseMatrix = new Matrix();
                    }
                    baseMatrix.reset();
                    if (fitsHeight(baseBitmap)) {
                        fitScale = viewWidth / baseBitmap.getWidth();
                        fitTranslateX = (int) ((screenWidth - usableWidth) / 2);
                    } else {

                        fitScale = availableHeight
                                / baseBitmap.getHeight();
                        fitTranslateX = screenWidth / 2f
                                - baseBitmap.getWidth()
                                * fitScale / 2;
                    }

                    fitTranslateY = ( screenHeight + adHeight) / 2
                            - baseBitmap.getHeight() * fitScale
                            / 2;
                    baseMatrix.postScale(fitScale, fitScale);
                    baseMatrix.postTranslate(fitTranslateX, fitTranslateY);
                } else {

                    if (baseMatrix == null) {
                        baseMatrix = new Matrix();
                    }
                    baseMatrix.reset();
                    baseMatrix.postScale(ratio, ratio);
                }

                // How far the covering photo sticks out past the mask on each side, in frame
                // pixels: 900 wide over 600 gives -150, which is multiplied by baseScale when the
                // photo is placed.
                float widthDiff = -(photoWidth * ratio - frameWidth) / 2;
                float heightDiff = -(ratio * photoHeight - frameHeight) / 2;

                overlayMatrix = new Matrix();

                overlayMatrix.reset();
                overlayMatrix.postScale(baseScale, baseScale);
                overlayMatrix.postTranslate(offsetX, offsetY);

                maskMatrix = new Matrix();
                maskMatrix.reset();
                maskMatrix.postScale(baseScale, baseScale);

                // With a frame, the photo gets its cover ratio first, then the frame's display
                // scale, then the frame offset plus the centring difference at that scale.
                if (frameIndex != -1) {
                    baseMatrix.postScale(baseScale, baseScale);
                }

                maskMatrix.postTranslate(offsetX, offsetY);

                if (frameIndex != -1) {
                    baseMatrix.postTranslate(offsetX + widthDiff * baseScale, offsetY + heightDiff * baseScale);
                    // imageBounds becomes the mask's screen rectangle, which ACTION_DOWN tests to
                    // decide whether a drag may start.
                    imageBounds.set(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
                    maskMatrix.mapRect(imageBounds);
                }

                // Decorations follow the freshly built baseMatrix.
                applyMatrixToStickers(computeTransform());
            }
        }

        Path verticalGuideSource = new Path();

        Path horizontalGuideSource = new Path();

        float[] mappedPoints = new float[2];
        Paint guidePaint = new Paint();
        @Override
        public void onDraw(Canvas canvas) {
            drawContent(canvas);
        }

        /**
         * Both gesture detectors see each event first. Without a frame the method then returns
         * false, so the view does not keep the gesture and the photo stays in place. With a frame,
         * one finger drags baseMatrix, but only when it went down inside the mask's screen
         * rectangle.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            scaleDetector.onTouchEvent(event);
            rotateDetector.onTouchEvent(event);

            int action = event.getAction();

            if (frameIndex == -1) {
                return false;
            }

            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    this.touchX = event.getX();
                    this.touchY = event.getY();
                    this.activePointerId = event.getPointerId(0);

                    if (this.touchX < this.imageBounds.left
                            || this.touchX > this.imageBounds.right
                            || this.touchY < this.imageBounds.top
                            || this.touchY > this.imageBounds.bottom) {
                        this.touchOutside = true;
                    } else {
                        this.touchOutside = false;
                    }

                    break;
                }
                case MotionEvent.ACTION_UP: {
                    this.activePointerId = -1;
                    snapped = false;
                    break;
                }
                // When the active finger lifts, the other of the first two pointers takes over
                // from its current position, so the drag continues without a jump; the rotation
                // baseline and snap are reset.
                case MotionEvent.ACTION_POINTER_UP: {
                    rotationAngle = 0;
                    snapped = false;
                    int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    int pointerId = event.getPointerId(pointerIndex);
                    if (pointerId == this.activePointerId) {
                        int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        this.touchX = event.getX(newPointerIndex);
                        this.touchY = event.getY(newPointerIndex);
                        this.activePointerId = event.getPointerId(newPointerIndex);
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (touchOutside) {
                        return false;
                    }
                    // Moves by the difference from the last position and stores the new one, so
                    // each event adds only its own step.
                    int pointerIndex = event.findPointerIndex(this.activePointerId);
                    final float x = event.getX(pointerIndex);
                    final float y = event.getY(pointerIndex);
                    baseMatrix.postTranslate(x - touchX, y - touchY);
                    this.updateMatrices();
                    this.touchY = y;
                    this.touchX = x;
                    this.invalidate();
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    this.activePointerId = -1;
                    snapped = false;
                    break;
                }
            }

            // After each event the decorations follow baseMatrix and a redraw is queued.
            applyMatrixToStickers(computeTransform());
            postInvalidate();

            return true;
        }
        private int rotationCount = 0;

        /**
         * Keeps the applied filter settings in the activity so refreshEffectFragment can reopen
         * the panel with them.
         */
        void setFilterState(EffectParams state) {
            filterState = new FilterParameters(state);
        }

        /**
         * Radius of the last blur applied; starts at 0, so a first request for radius 0 changes
         * nothing.
         */
        public int blurRadius = 0;

        /**
         * Blurs baseBitmap into a throwaway ImageView on the calling thread and takes its bitmap
         * as editedBitmap; negative radii count as 0.
         */
        public void applyBlur(int radius) {
            if (radius < 0) {
                radius = 0;
            }

            // Asking again for the current radius does nothing, so the bitmap is not rebuilt.
            if (blurRadius == radius) {
                return;
            }

            ImageView blurred = new ImageView(context);
            Blurry.with(context).radius(radius).from(baseBitmap).into(blurred);
            editedBitmap = ((BitmapDrawable) blurred.getDrawable()).getBitmap();
            blurRadius = radius;

            postInvalidate();
        }

        /**
         * Replaces the photo, hands it to the overlay fragment for a new render, updates w and h
         * and re-fits it through performTransform(0).
         */
        public void setBaseBitmap(Bitmap bitmap) {
            baseBitmap = bitmap;
            overlayFragment.setSourceBitmap(baseBitmap);
            overlayFragment.refresh();

            h = baseBitmap.getHeight();
            w = baseBitmap.getWidth();

            performTransform(0);
        }

        /**
         * Cuts the rectangle out of baseBitmap. right and bottom are clamped to the photo size,
         * and a width or height of 0 or less leaves everything unchanged. With w 1000, a crop of
         * (100, 50, 1200, 700) becomes 900 x 650.
         */
        public void cropImage(int left, int top, int right, int bottom) {
            Bitmap tempBitmap = baseBitmap;

            if (right > w) {
                right = (int) w;
            }

            if (bottom > h) {
                bottom = (int) h;
            }

            int width = right - left;
            if (width > 0) {
                int height = bottom - top;
                if (height > 0) {
                    baseBitmap = Bitmap.createBitmap(tempBitmap, left, top, width, height);
                    overlayFragment.setSourceBitmap(baseBitmap);
                    overlayFragment.refresh();
                    // Bitmap.createBitmap can return the source itself when the rectangle is the
                    // whole bitmap, so the old one is recycled only when a new one was made.
                    if (tempBitmap != baseBitmap) {
                        tempBitmap.recycle();
                    }
                    h = baseBitmap.getHeight();
                    w = baseBitmap.getWidth();
                    boundsRect.set(0, 0, this.w, this.h);
                    updateBounds();
                    resetGuides();
                    performTransform(0);
                }
            }
        }
    }

    /**
     * Shows an interstitial and, once it closes, opens the save screen with the file path and
     * sharing extras; a null path opens nothing. A non-empty saveMessage extra is passed on and
     * logged as a meme save.
     */
    void openSaveScreen(final String savePath) {
        AdController.showInterstitial(this, new InterstitialListener() {
            @Override
            public void onClosed() {
                Intent intent = new Intent(context, SaveActivity.class);
                if (savePath != null) {
                    intent.putExtra("imagePath", savePath);
                    intent.putExtra("is_save_image", true);
                    intent.putExtra("folder", getString(R.string.directory));
                    intent.putExtra("twitter_message", getString(R.string.hashtag_twitter) + " ");
                    intent.putExtra("should_show_ads", !AppSettings.isDeviceVerified(context));
                    if (getIntent() != null && getIntent().getExtras() != null) {
                        intent.putExtra("saveMessage", getIntent().getExtras().getString("saveMessage"));
                        boolean isMeme = !TextUtils.isEmpty(getIntent().getExtras().getString("saveMessage"));
                        if (isMeme) {
                            ScreenAnalytics.logMakeMemeAction(FrameEditorActivity.this, false, true, false);
                        }
                    }
                    intent.putExtra("show_inter_ad", true);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Adds one saved file to the media store: connects on construction, scans when connected and
     * disconnects when the scan ends. mimeType is never assigned, so scanFile receives null.
     */
    final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

        private MediaScannerConnection scanner;
        private String filePath;
        private String mimeType;

        public MediaScanner(final Context context, final File f, final String type) {
            this.filePath = f.getAbsolutePath();
            this.scanner = new MediaScannerConnection(context, this);
            this.scanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            this.scanner.scanFile(this.filePath, this.mimeType);
        }

        @Override
        public void onScanCompleted(String filePath, Uri uri) {
            this.scanner.disconnect();
        }
    }

    @Override
    public void onPatternChosen(String patternName) {

    }

    @Override
    public void onPatternIndexChanged(int newIndex) {
    }

    /**
     * Places a meme caption relative to the photo: the top text sits the text height plus half a
     * line below the photo top, the bottom text half a line above the photo bottom, where a line
     * is screen width / 14. With offsetY 400, a 1080 px screen (77.1), text 60 px tall and
     * scaledHeight 864, they land at y 498.6 and 1225.4.
     */
    private void addMemeText(String text, boolean topBorder) {
        TextData textData = new TextData(getResources().getDimension(R.dimen.frame_make_meme));
        textData.setFont("fonts/impact.ttf", this);
        textData.text = text;
        float offsetY = editorView.offsetY;
        float defaultHeight = getResources().getDisplayMetrics().widthPixels / 14f;
        Rect textBounds = new Rect();
        textData.paint.getTextBounds(textData.text, 0, textData.text.length(), textBounds);
        float diff = offsetY - textBounds.height() - defaultHeight;
        float bottomY = offsetY + defaultHeight - diff;
        float textY;
        if (topBorder) {
            textY = offsetY + (bottomY - defaultHeight * 3 / 2);
        } else {
            textY = offsetY + (editorView.scaledHeight - defaultHeight / 2);
        }

        textHelper.addTextView(activity, stickerContainer, textData,
                textContainerId, -1f, textY);
    }

    /**
     * Returns an opaque black bitmap of the same size; the original's pixels are not read, only
     * its dimensions.
     */
    public Bitmap createBlackBitmap(Bitmap original) {
        Bitmap mask = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask);
        canvas.drawColor(Color.BLACK);
        return mask;
    }

    /**
     * 2311 is the sticker shop: a finished download refreshes the shop fragment and a returned
     * name selects its page. 2312 is the frame shop: a download rebuilds the pattern panel and its
     * adapter, and a returned name selects that frame after frameIndex is reset to -1.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2311
                && resultCode == RESULT_OK) {
            if (data != null) {
                boolean isDownloadingComplete = data.getBooleanExtra("is_download_completed", false);
                if (isDownloadingComplete) {
                    if (stickerShopFragment != null) {
                        stickerShopFragment.refresh();
                    }
                }

                String useStickerName = data.getStringExtra("is_use_sticker");
                if (!(useStickerName == null || useStickerName.equals(""))) {
                    if (stickerShopFragment != null) {
                        stickerShopFragment.selectPage(useStickerName);
                    }
                }
            }
        } else if (requestCode == 2312
                && resultCode == RESULT_OK) {
            if (data != null) {
                boolean isDownloadingComplete = data.getBooleanExtra("is_download_completed", false);
                if (isDownloadingComplete) {
                    setupPatternPicker();
                    patternRecycler.setAdapter(patternPicker.mainAdapter);
                    patternPicker.mainAdapter.notifyDataSetChanged();
                }
                String useFrameName = data.getStringExtra("is_use_sticker");
                if (!(useFrameName == null || useFrameName.equals(""))) {
                    frameIndex = -1;
                    patternPicker.selectByKey(useFrameName);
                }
            }
        }

    }

    /**
     * Explains the storage permission before asking; the dialog cannot be cancelled, so the user
     * must choose to proceed or cancel the pending request.
     */
    public void showPermissionDialog(final permissions.dispatcher.PermissionRequest request) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.positive_dialog_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                request.proceed();
            }
        });

        builder.setNegativeButton(R.string.negative_dialog_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                request.cancel();
            }
        });

        builder.setTitle(R.string.permission_education_title);
        builder.setCancelable(false);
        builder.setMessage(R.string.permission_write_storage_rationale);
        builder.show();
    }

    /**
     * Results are passed to FrameEditorPermissions after the superclass sees them.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FrameEditorPermissions.onRequestResult(this, requestCode, grantResults);
    }
}
