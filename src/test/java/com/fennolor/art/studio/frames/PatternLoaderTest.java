/*
 * Checks the frame list PatternLoader builds from folders under the app's files dir "f". pack()
 * makes a folder holding numbered png files with a set modified time, and names() collects the
 * display names that getFramePatterns returns. AppState.resourcePaths is static and shared, so
 * whatever a test sets there would carry into later tests unless cleared.
 */
package com.fennolor.art.studio.frames;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.fennolor.art.studio.n.FrameSource;
import com.fennolor.art.studio.n.ResourcePaths;
import com.fennolor.art.studio.pattern.PatternLoader;
import com.fennolor.art.studio.sticker.StickerItem;
import com.fennolor.art.studio.util.AppState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The editor's frame pack list: the hidden "no frame" entry first, then the downloaded frame
 * packs newest first, then the built-in pack.
 */
@RunWith(RobolectricTestRunner.class)
public class PatternLoaderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void clearPacks() {
        // Clearing the pack filter puts the loader back to listing every suitable folder it finds
        // on disk.
        AppState.resourcePaths = null;
    }

    @Test
    public void downloadedPacksComeBetweenNoFrameAndBuiltInPack() throws Exception {
        pack("Old", 2, 1000000L);
        pack("New", 2, 2000000L);
        // The test expects this one-image folder and the plain file Old.dat to be left out, though
        // this folder has the latest time; of the rest, New (time 2000000) lists before Old
        // (1000000).
        pack("Unfinished", 1, 3000000L);
        new File(context.getFilesDir(), "f/Old.dat").createNewFile();

        assertEquals("[None, New, Old, Default]", names());
        // The "None" entry is expected to carry the first built-in frame id, not an id of its own.
        assertEquals(FrameCatalog.defaultFrameIds[0], PatternLoader.getFramePatterns(context).get(0).id);

        // Once the online pack list is known, only folders of listed packs are shown.
        List<StickerItem> frames = new ArrayList<>();
        frames.add(new StickerItem("", "", "Old", "wood"));
        // Only the frame list, the second argument, is filled; New is missing from it, so New is
        // expected to drop out while its folder stays on disk.
        AppState.resourcePaths = new ResourcePaths(Collections.<StickerItem>emptyList(), frames, null, null);
        assertEquals("[None, Old, Default]", names());
    }

    private void pack(String name, int files, long modified) throws Exception {
        File folder = new File(context.getFilesDir(), "f/" + name);
        folder.mkdirs();
        for (int i = 1; i <= files; i++) {
            new File(folder, i + ".png").createNewFile();
        }
        // Set after the files are created, because creating files in a folder updates the folder's
        // modified time and would undo the order.
        folder.setLastModified(modified);
    }

    private String names() {
        List<String> names = new ArrayList<>();
        for (FrameSource source : PatternLoader.getFramePatterns(context)) {
            names.add(source.getDisplayName());
        }
        return names.toString();
    }
}
