/*
 * Builds a PatternPanel inside a Robolectric FragmentActivity, with a listener that records each
 * onPatternBitmap call as "index hasBitmap" and keeps the last bitmap passed to onBitmapLoaded.
 * One test checks that selecting tab 0 reports index -1 without a bitmap. The other checks that a
 * failed image pick leaves the earlier bitmap shown, unrecycled and still the panel's current one.
 * Native graphics mode makes the picked image files really decode.
 */
package com.fennolor.art.studio.pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static com.fennolor.art.studio.fragment.ProfileFragmentTest.writeImage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The editor's pattern panel: its first tab takes the pattern off, and a picked image is handed
 * to the host.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PatternPanelTest {

    private FragmentActivity activity;
    private PatternPanel panel;
    private final List<String> patterns = new ArrayList<>();
    private Bitmap loaded;

    @Before
    public void openPanel() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The list gets a layout manager before it is handed over, because a RecyclerView without
        // one lays out no items.
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        panel = new PatternPanel(activity, new PatternPanel.PatternPanelListener() {
            @Override
            public void onPatternBitmap(int index, Bitmap bitmap) {
                patterns.add(index + " " + (bitmap != null));
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                loaded = bitmap;
            }

            @Override
            public void onPositionSelected(int position) {
            }

            @Override
            public void onTabReset() {
            }
        }, new LinearLayout(activity), new LinearLayout(activity), list, 0, 1);
        panel.setupPanel(activity, 0, 1, true);
    }

    @Test
    public void firstTabTakesThePatternOff() {
        panel.selectItem(0, 0);
        // A single entry, "-1 false", means the listener was told once to clear the pattern and
        // was given no bitmap.
        assertEquals("[-1 false]", patterns.toString());
    }

    @Test
    public void unreadableSecondPickKeepsTheShownImage() throws Exception {
        // writeImage is shared from ProfileFragmentTest and returns the file it wrote; this first
        // pick succeeds, and its bitmap is kept as the shown one.
        File good = writeImage(new File(activity.getFilesDir(), "good.jpg"));
        panel.handleActivityResult(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(good)));
        Bitmap shown = loaded;

        File broken = new File(activity.getFilesDir(), "broken.jpg");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            // Three bytes that cannot be decoded as an image.
            out.write(new byte[]{1, 2, 3});
        }
        panel.handleActivityResult(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(broken)));
        // The same object as before, so no other bitmap reached onBitmapLoaded after the failed
        // pick.
        assertSame(shown, loaded);
        assertFalse(shown.isRecycled());
        assertSame(shown, panel.currentBitmap);
    }
}
