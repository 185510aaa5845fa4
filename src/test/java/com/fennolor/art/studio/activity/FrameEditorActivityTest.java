/*
 * Robolectric tests that open FrameEditorActivity with an intent naming a photo file and frame
 * choice, then press buttons, list rows, dialog buttons and touch events as a user would. Each
 * test checks the activity's fields, views, toasts or started intents. The start helpers build the
 * activity through a controller stored in fields, so a test can recreate or destroy it, and drain
 * the main looper. click, clickItem and drag also drain it after each action. Because the @Before
 * hook runs background tasks inline, their results are in place once the looper is idle.
 */
package com.fennolor.art.studio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.fennolor.art.studio.fragment.ProfileFragmentTest.writeImage;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import cas2.wild.animal.photo.editor.R;

import com.fennolor.art.studio.AppStart;
import com.fennolor.art.studio.blurcut.BlurEraserFragment;
import com.fennolor.art.studio.sticker.StickerEraserView;
import com.fennolor.art.studio.sticker.StickerView;
import com.fennolor.art.studio.text.TextDecorateView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The editor screen as MainActivity opens it: each tool driven through its own buttons and
 * checked on what the user gets.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameEditorActivityTest {

    /**
     * Each start call replaces both fields, so a later call in the same test works on a fresh
     * editor.
     */
    private ActivityController<FrameEditorActivity> controller;
    private FrameEditorActivity activity;

    @Before
    public void runTasksInPlace() {
        // Background tasks (rendering, saving) run at once; their results arrive on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * The editor reads these extras at launch; tests pair frame type 0 with a frame pack and -1
     * with a sticker pick.
     */
    private static Intent editorIntent(File photo, int frameType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameEditorActivity.class);
        intent.putExtra("selectedImagePath", photo.getPath());
        intent.putExtra("isSession", false);
        intent.putExtra("MAX_SIZE", 1500);
        intent.putExtra("orientationImage", 0);
        intent.putExtra("selectedFrameType", frameType);
        return intent;
    }

    /** Opens the editor on a 40x30 blue photo; frame type -2 means no frame. */
    private FrameEditorActivity start(int frameType) throws Exception {
        return start(frameType, new Intent());
    }

    private FrameEditorActivity start(int frameType, Intent extras) throws Exception {
        return start(writeImage(new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg")), frameType, extras);
    }

    private FrameEditorActivity start(File photo, int frameType, Intent extras) {
        // putExtras copies the given extras over the defaults, so a key in extras replaces the
        // default of the same name.
        Intent intent = editorIntent(photo, frameType).putExtras(extras);
        // setup runs create, start, post-create, resume and visible, so the views exist on return.
        controller = Robolectric.buildActivity(FrameEditorActivity.class, intent).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    private static void idle() {
        // Runs every task already queued on the paused main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Lays the list out and returns the row view at position. */
    private static View row(RecyclerView list, int position) {
        // In a test the list has no size of its own, so it is measured and laid out at 1000 by
        // 1000 pixels to make it bind rows. A position that does not fit has no view holder, and
        // reading itemView then throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void clickItem(RecyclerView list, int position) {
        row(list, position).performClick();
        idle();
    }

    /**
     * Depth-first search in child order, the root included; returns the first RecyclerView found,
     * or null when there is none.
     */
    private static RecyclerView findList(View root) {
        if (root instanceof RecyclerView) {
            return (RecyclerView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Opens the sticker shop, taps the image of the first sticker in its grid, and returns the
     * last child of the sticker container as the sticker just added.
     */
    private StickerView addFirstSticker() {
        click(R.id.button_pip_sticker);
        RecyclerView grid = findList(activity.findViewById(R.id.fml_sticker_shop_container));
        row(grid, 0).findViewById(R.id.imv_item_sticker_frame).performClick();
        idle();
        ViewGroup stickers = activity.findViewById(R.id.sticker_view_container);
        return (StickerView) stickers.getChildAt(stickers.getChildCount() - 1);
    }

    @Test
    public void undecodablePhotoShowsErrorAndCloses() throws Exception {
        // Three bytes that make a file no image decoder can read.
        File broken = new File(RuntimeEnvironment.getApplication().getFilesDir(), "broken.jpg");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write(new byte[]{1, 2, 3});
        }
        // No idle here: the error toast and finishing must already have happened during setup.
        FrameEditorActivity editor = Robolectric.buildActivity(FrameEditorActivity.class, editorIntent(broken, -2)).setup().get();
        assertEquals(editor.getString(R.string.save_image_lib_loading_error_message), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void framesTabPutsTheChosenFrameOnThePhoto() throws Exception {
        start(-2);
        // Without a frame, frameIndex is -1 until one is picked.
        assertEquals(-1, activity.frameIndex);
        click(R.id.button_pip);
        // Picks the second tab, whose frames fill the colour list, then the third frame there;
        // frameIndex then equals that row's position, 2.
        clickItem(activity.findViewById(R.id.recyclerView_pattern), 1);
        clickItem(activity.findViewById(R.id.recyclerView_color), 2);
        assertEquals(2, activity.frameIndex);
        assertNotNull(activity.overlayBitmap);
        assertEquals(activity.getString(R.string.transparent_frame),
                ((TextView) activity.findViewById(R.id.txt_frame_transparent_frame)).getText().toString());
    }

    private Bitmap screen() {
        return AppStart.screen(activity);
    }

    @Test
    public void framedPhotoIsCentredInTheFrameWindow() throws Exception {
        // A 60x40 picture, red on its left half and green on its right: the clip limits drawColor
        // to x from 30 to 59.
        Bitmap halves = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        halves.eraseColor(Color.RED);
        Canvas right = new Canvas(halves);
        right.clipRect(30, 0, 60, 40);
        right.drawColor(Color.GREEN);
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "halves.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            halves.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        start(photo, 0, new Intent().putExtra("selectedPackFrame", "_default_frame").putExtra("selectedFrameRes", 4));
        Bitmap shot = screen();
        RectF frame = activity.editorView.imageBounds;
        // Red meets green at the frame's middle, on its middle row and on a row above it.
        for (float row : new float[]{0.2f, 0.5f}) {
            // Samples lie 8 pixels left and right of the window's centre, so they show opposite
            // colours only when the photo's midline is within 8 pixels of that centre.
            int y = (int) (frame.top + row * frame.height());
            assertEquals(Color.RED, shot.getPixel((int) frame.centerX() - 8, y));
            assertEquals(Color.GREEN, shot.getPixel((int) frame.centerX() + 8, y));
        }
    }

    @Test
    public void homePicksOpenTheEditorWithThatFrameOrSticker() throws Exception {
        start(0, new Intent().putExtra("selectedPackFrame", "_default_frame").putExtra("selectedFrameRes", 4));
        // selectedFrameRes 4 becomes frameIndex 4.
        assertEquals(4, activity.frameIndex);

        start(-1, new Intent().putExtra("selectedSticker", "Basic").putExtra("selectedStickerPos", 2));
        ViewGroup stickers = activity.findViewById(R.id.sticker_view_container);
        // Exactly one sticker comes from the intent's pick.
        assertEquals(1, stickers.getChildCount());
        assertTrue(stickers.getChildAt(0) instanceof StickerView);
    }

    @Test
    public void stickerTabAddsASelectedSticker() throws Exception {
        start(-2);
        StickerView sticker = addFirstSticker();
        assertNotNull(sticker.stickerBitmap);
        // The sticker edit panel opens as soon as a sticker is added.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_sticker_edit).getVisibility());
    }

    @Test
    public void stickerOpacityAndEraserChangeTheSticker() throws Exception {
        start(-2);
        StickerView sticker = addFirstSticker();
        // A programmatic setProgress still calls the seek bar's change listener, so the sticker's
        // alpha follows at once.
        click(R.id.btn_sticker_transparent);
        ((SeekBar) activity.findViewById(R.id.seekbar_sticker_opacity)).setProgress(100);
        assertEquals(100, sticker.getBitmapAlpha());
        click(R.id.btn_transparent_sticker_done);

        Bitmap before = sticker.stickerBitmap;
        click(R.id.btn_sticker_eraser);
        // The eraser view is the first child of the eraser frame once the tool opens.
        StickerEraserView eraser = (StickerEraserView) ((ViewGroup) activity.findViewById(R.id.fl_eraser_sticker)).getChildAt(0);
        click(R.id.btn_sticker_eraser_size);
        // The size dialog's layout holds the SeekBar as its second child; progress 99 is expected
        // to give a stroke width of 100.
        AlertDialog sizeDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) ((ViewGroup) shadowOf(sizeDialog).getView()).getChildAt(1)).setProgress(99);
        sizeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(100f, eraser.getStrokeWidth(), 0f);
        // The stroke goes to the window, over the middle of the sticker where it shows.
        float[] centre = {before.getWidth() / 2f, before.getHeight() / 2f};
        // The sticker's matrix maps the bitmap's centre into the sticker view's coordinates.
        new Matrix(sticker.getStickerData().getMatrix()).mapPoints(centre);
        int[] shown = new int[2];
        // Adding the view's window position turns that point into decor-view coordinates, which
        // drag dispatches to.
        sticker.getLocationInWindow(shown);
        int x = shown[0] + (int) centre[0], y = shown[1] + (int) centre[1];
        // A 10-pixel stroke through the middle of the sticker, sent to the decor view as a real
        // touch would arrive.
        drag(activity.getWindow().getDecorView(), x - 5, y, x + 5, y);
        // The stroke enables undo; undo then enables redo, and redo puts the stroke back before
        // Done.
        assertTrue(activity.findViewById(R.id.btn_eraser_undo).isEnabled());
        click(R.id.btn_eraser_undo);
        assertTrue(activity.findViewById(R.id.btn_eraser_redo).isEnabled());
        click(R.id.btn_eraser_redo);
        click(R.id.btn_eraser_sticker_done);
        // Done leaves the sticker with a new bitmap object and keeps the alpha set earlier.
        assertNotSame(before, sticker.stickerBitmap);
        assertEquals(100, sticker.getBitmapAlpha());
        // The photo shows there, neither through the sticker nor under a veil.
        assertEquals(activity.baseBitmap.getPixel(0, 0), screen().getPixel(x, y));
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        // All three events share one down time as a single gesture, with one move straight to the
        // end point.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, toX, toY, 0));
        idle();
    }

    @Test
    public void filterApplyReplacesTheShownPicture() throws Exception {
        start(-2);
        click(R.id.button_pip_adj);
        View filterScreen = activity.findViewById(R.id.pip_effect_fragment_container);
        // Picks the second texture row and applies it. The tool is hidden rather than removed, and
        // the pixel at (20, 15) now differs between the base and the edited picture.
        clickItem(filterScreen.findViewById(R.id.texture_RecyclerView), 1);
        click(R.id.button_apply_filter);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("FULL_FRAGMENT").isHidden());
        assertNotEquals(activity.baseBitmap.getPixel(20, 15), activity.editedBitmap.getPixel(20, 15));
    }

    @Test
    public void filterPanelNamesItsToolAfterAConfigurationChange() throws Exception {
        start(-2);
        // recreate destroys the activity and builds a new one from its saved state; the field now
        // points at the new activity.
        activity = controller.recreate().get();
        idle();
        click(R.id.button_pip_adj);
        click(R.id.button_light);
        // The restored activity's panel must show the title for the light tool.
        assertEquals("Light", ((TextView) activity.findViewById(R.id.txt_fragment_effect_title)).getText().toString());
    }

    @Test
    public void textButtonAddsTheTypedText() throws Exception {
        start(-2);
        click(R.id.button_pip_text);
        // The text dialog's whole view is the EditText.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Hello");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ViewGroup stickers = activity.findViewById(R.id.sticker_view_container);
        TextDecorateView text = (TextDecorateView) stickers.getChildAt(stickers.getChildCount() - 1);
        assertEquals("Hello", text.getTextData().text);

        // The text outlives a configuration change.
        activity = controller.recreate().get();
        idle();
        stickers = activity.findViewById(R.id.sticker_view_container);
        // Exactly one child: the restored text is not added twice.
        assertEquals(1, stickers.getChildCount());
        assertEquals("Hello", ((TextDecorateView) stickers.getChildAt(0)).getTextData().text);
    }

    @Test
    public void cropCutsThePhotoToTheChosenRatio() throws Exception {
        start(-2);
        click(R.id.button_pip_crop);
        click(R.id.button2);
        // After choosing button2 and applying, the base photo is square and the crop fragment is
        // gone.
        click(R.id.button_apply_action);
        assertEquals(activity.baseBitmap.getWidth(), activity.baseBitmap.getHeight());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("crop_fragment"));
    }

    @Test
    public void transformButtonsRotateFlipAndReset() throws Exception {
        start(-2);
        click(R.id.button_pip_layout);
        // A copy of the fitted matrix taken before any transform, compared with the matrix after
        // the reset.
        Matrix fitted = new Matrix(activity.baseMatrix);
        float[] values = new float[9];

        click(R.id.button_straighten_rotate_right);
        activity.baseMatrix.getValues(values);
        // A rotation by +90 degrees gives cos 90 = 0 on MSCALE_X and -sin 90 = -1 on MSKEW_X; the
        // sign of the skew tells the direction.
        assertEquals(0f, values[Matrix.MSCALE_X], 0.001f);
        assertTrue(values[Matrix.MSKEW_X] < 0);

        click(R.id.button_straighten_rotate_left);
        // Left undoes the right turn, so the flip alone shows as a negative x scale.
        click(R.id.button_straighten_flip_horizontal);
        activity.baseMatrix.getValues(values);
        assertTrue(values[Matrix.MSCALE_X] < 0);

        click(R.id.button_straighten_flip_vertical);
        activity.baseMatrix.getValues(values);
        // The vertical flip adds a negative y scale.
        assertTrue(values[Matrix.MSCALE_Y] < 0);

        click(R.id.nocrop_center);
        // Centre puts the matrix back exactly to the fitted one.
        assertEquals(fitted, activity.baseMatrix);
    }

    @Test
    public void twoFingerTurnSnapsToMinusNinetyAndMinusOneEighty() throws Exception {
        start(0, new Intent().putExtra("selectedPackFrame", "_default_frame").putExtra("selectedFrameRes", 4));
        View view = activity.editorView;
        // The first finger is 100 pixels left of centre and the second starts 200 pixels to its
        // right, so the pair straddles the middle.
        float x = view.getWidth() / 2f - 100, y = view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The pointer index sits in the action's upper bits; this event says pointer 1 went down.
        view.dispatchTouchEvent(twoFingers(now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, 0));
        // The second finger turns round the first to 88 degrees, then to 178.
        view.dispatchTouchEvent(twoFingers(now, MotionEvent.ACTION_MOVE, x, y, 88));
        // The 88-degree turn must land exactly on -90, since the assertion allows no tolerance.
        assertEquals(-90f, activity.editorView.getRotationAngle(activity.baseMatrix), 0f);
        view.dispatchTouchEvent(twoFingers(now, MotionEvent.ACTION_MOVE, x, y, 178));
        // Math.abs because -180 and 180 are the same turn.
        assertEquals(180f, Math.abs(activity.editorView.getRotationAngle(activity.baseMatrix)), 0f);
    }

    /** The first finger at (x, y), the second 200 pixels away at the given angle. */
    private static MotionEvent twoFingers(long downTime, int action, float x, float y, double degrees) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // Pointer 0 sits at (x, y); pointer 1 lies 200 pixels along the angle, so 88 degrees
            // puts it about 7 pixels right and 200 down.
            coords[i].x = x + i * 200 * (float) Math.cos(Math.toRadians(degrees));
            coords[i].y = y + i * 200 * (float) Math.sin(Math.toRadians(degrees));
        }
        // Two pointers, no meta state or buttons, precision 1 in x and y, device 0, no edge flags,
        // source 0 and flags 0.
        return MotionEvent.obtain(downTime, downTime + 10, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void blurCutSaveReplacesThePhoto() throws Exception {
        start(-2);
        Bitmap before = activity.baseBitmap;
        click(R.id.button_pip_blur);
        click(R.id.btnSave);
        // Saving the blur tool gives the editor a new base bitmap and removes the tool fragment.
        assertNotSame(before, activity.baseBitmap);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("blur_fragment"));
    }

    @Test
    public void blurToolClosedBeforeItsViewIsMadeLeavesWithTheEditor() throws Exception {
        start(-2);
        // Held at created, as a fragment can be on the back stack, the tool never makes its view.
        BlurEraserFragment blur = BlurEraserFragment.newInstance("blur");
        // setMaxLifecycle keeps the fragment at CREATED, and commitNow applies this before
        // teardown starts.
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.blur_fragment_container, blur, "blur_fragment")
                .setMaxLifecycle(blur, Lifecycle.State.CREATED).commitNow();
        // Teardown must finish without throwing even though the tool built no view.
        controller.pause().stop().destroy();
        assertTrue(activity.isDestroyed());
    }

    @Test
    public void noFramePackFromHomeOpensThePhotoUnframed() throws Exception {
        // The _none_frame pack overrides frame type 2: no frame index, and the label reads the
        // transparent-photo text.
        start(2, new Intent().putExtra("selectedPackFrame", "_none_frame"));
        assertEquals(-1, activity.frameIndex);
        assertEquals(activity.getString(R.string.transparent_photo),
                ((TextView) activity.findViewById(R.id.txt_frame_transparent_frame)).getText().toString());

        // The same holds with frame type 0 and a resource index.
        start(0, new Intent().putExtra("selectedPackFrame", "_none_frame").putExtra("selectedFrameRes", 0));
        assertEquals(-1, activity.frameIndex);
    }

    @Test
    public void frameTappedWhileItsListRedrawsIsIgnored() throws Exception {
        start(-2);
        click(R.id.button_pip);
        RecyclerView tabs = activity.findViewById(R.id.recyclerView_pattern);
        clickItem(tabs, 1);
        // The frame row is held before the tab is chosen again, so the later click reaches a row
        // that has lost its position.
        View frame = row(activity.findViewById(R.id.recyclerView_color), 2);
        // Choosing the same tab again redraws its frames; until then a row has no position.
        clickItem(tabs, 1);
        frame.performClick();
        idle();
        // The stale row's click leaves frameIndex unset.
        assertEquals(-1, activity.frameIndex);
    }

    private File savedFile() {
        // Each save ends by starting SaveActivity with the file path in imagePath; a non-null
        // decodeFile shows a readable image was written.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), next.getComponent().getClassName());
        File saved = new File(next.getStringExtra("imagePath"));
        assertNotNull(BitmapFactory.decodeFile(saved.getPath()));
        return saved;
    }

    @Test
    public void saveWritesAJpegAndOpensTheSaveScreen() throws Exception {
        start(-3);
        click(R.id.button_save_pip_image);
        // The system asks for the storage permission first; the save goes on once it is granted.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The test answers the permission request itself by calling the result handler with a
        // grant.
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        File saved = savedFile();
        // A save without transparency gives .jpg, unlike the blend test below, which expects .png.
        assertTrue(saved.getName(), saved.getName().endsWith(".jpg"));
    }

    @Test
    public void saveThatCannotWriteTheFileSaysSoAndOpensNoSaveScreen() throws Exception {
        start(-3);
        // A plain file where the picture folder should be: the image cannot be written.
        File folder = new File(android.os.Environment.getExternalStorageDirectory(), activity.getString(R.string.directory));
        folder.getParentFile().mkdirs();
        new FileOutputStream(folder).close();
        // With the permission already granted, the click saves at once without a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.button_save_pip_image);
        // A failed write starts no SaveActivity and shows the unexpected-error toast.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.exception_unexpected), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blendBarsMakeTheSavedImageTransparentPng() throws Exception {
        start(-3);
        click(R.id.button_pip_blender);
        ((SeekBar) activity.findViewById(R.id.skb_pip_foreground)).setProgress(128);
        // Progress 128 becomes the foreground paint's alpha unchanged.
        assertEquals(128, activity.editorView.primaryPaint.getAlpha());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.button_save_pip_image);
        File saved = savedFile();
        // A partly transparent foreground makes the save a PNG.
        assertTrue(saved.getName().endsWith(".png"));
    }

    @Test
    public void discardAsksThenCloses() throws Exception {
        start(-2);
        click(R.id.button_cancel_pip_image);
        // The click only asks; the editor stays open until the positive button is pressed.
        assertFalse(activity.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backLeavesTheOpenToolBeforeAskingToDiscard() throws Exception {
        // An earlier editor left with a selected sticker must not take this editor's Back.
        start(-2);
        // The first editor is left with an added sticker, and a second editor is started over it.
        addFirstSticker();
        start(-2);
        click(R.id.button_pip_crop);
        // The first Back only closes the crop tool and shows no dialog.
        activity.onBackPressed();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("crop_fragment"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // With no tool open, the second Back asks to discard but does not close the editor.
        activity.onBackPressed();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(activity.getString(R.string.discard_unsave_change),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(activity.isFinishing());
    }
}
