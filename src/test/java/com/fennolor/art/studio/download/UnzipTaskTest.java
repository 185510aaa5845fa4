/*
 * Tests how DownloadHelper.FileDownloadHandler treats a pack archive already on disk, with no
 * network involved: each test writes an archive file and calls the handler's onSuccess directly.
 * Listener callbacks are recorded as strings in events. After each call the test checks that list,
 * the files under the app's files directory and the latest toast. The executor override before
 * each test and the main-looper idle after each call let the unzip work and its posted result
 * finish before any assertion runs.
 */
package com.fennolor.art.studio.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import cas2.wild.animal.photo.editor.R;

import com.fennolor.art.studio.ui.DownloadProgressDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A downloaded pack archive handed to DownloadHelper's response handler, as the HTTP client hands
 * it over: it is unzipped into its pack folder, a bad archive reports failure, and a cancelled
 * download removes the partial pack and closes like the cancel button.
 */
@RunWith(RobolectricTestRunner.class)
public class UnzipTaskTest {

    /**
     * The Robolectric application; its files directory holds both the archives and the pack
     * folders they unzip into.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Callbacks in arrival order; comparing its toString means "[files 2]" demands exactly one
     * onFilesReady with two files and no other callback.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void runTasksInPlace() {
        // The unzip task runs at once; its result arrives on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void archiveUnzipsIntoItsPackFolder() throws Exception {
        // A valid archive with two entries, so the listener should be told about two files.
        File zip = writeArchive("/f/", "leaves", true);
        receive(zip, "leaves", new AtomicBoolean(false));

        // The pack folder is the archive's own folder, files/f/leaves, so entries land beside the
        // .io file and the thumb/ prefix becomes a subfolder.
        File folder = new File(context.getFilesDir(), "f/leaves");
        assertEquals("[files 2]", events.toString());
        assertTrue(new File(folder, "1.png").isFile());
        assertTrue(new File(folder, "thumb/1.png").isFile());
        assertEquals(context.getString(R.string.download_completed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void badOrCancelledArchiveReportsIt() throws Exception {
        // Text bytes instead of zip data, so unzipping fails and only onFailure and the failure
        // toast are expected.
        File bad = writeArchive("/s/", "broken", false);
        receive(bad, "broken", new AtomicBoolean(false));
        assertEquals("[failure]", events.toString());
        assertEquals(context.getString(R.string.download_failure), ShadowToast.getTextOfLatestToast());

        // Cleared so the cancelled case is judged only on its own callbacks.
        events.clear();
        File zip = writeArchive("/s/", "cats", true);
        // The same path receive derives: the zip's grandparent plus "cats.dat", i.e.
        // files/s/cats.dat beside the pack folder.
        File data = new File(context.getFilesDir(), "s/cats.dat");
        data.createNewFile();
        // The cancel flag is already true when the response arrives; the handler answers with
        // onSuccess (recorded as "closed") and both the pack folder and the .dat file must be
        // gone.
        receive(zip, "cats", new AtomicBoolean(true));
        assertEquals("[closed]", events.toString());
        assertFalse(new File(context.getFilesDir(), "s/cats").exists());
        assertFalse(data.exists());
    }

    /**
     * Writes the archive where DownloadHelper.download puts it: &lt;root&gt;&lt;name&gt;/&lt;name&gt;.io.
     */
    private File writeArchive(String root, String name, boolean valid) throws Exception {
        // Roots start and end with a slash, so "/f/" plus "leaves" gives files/f/leaves.
        File folder = new File(context.getFilesDir(), root + name);
        folder.mkdirs();
        File zip = new File(folder, name + ".io");
        try (FileOutputStream out = new FileOutputStream(zip)) {
            // The bad archive returns early; the try block still closes the file stream.
            if (!valid) {
                out.write("not a zip archive".getBytes("UTF-8"));
                return zip;
            }
            ZipOutputStream zipOut = new ZipOutputStream(out);
            // Two entries, one under a subfolder, each three bytes long.
            for (String entry : new String[] {"1.png", "thumb/1.png"}) {
                zipOut.putNextEntry(new ZipEntry(entry));
                zipOut.write(new byte[] {1, 2, 3});
                zipOut.closeEntry();
            }
            // finish writes the zip's central directory before the try block closes the underlying
            // stream, leaving a complete archive on disk.
            zipOut.finish();
        }
        return zip;
    }

    private void receive(File zip, String name, AtomicBoolean cancelFlag) {
        DownloadHelper helper = new DownloadHelper(context);
        // For files/f/leaves/leaves.io this is files/f/leaves.dat, one level above the pack
        // folder.
        File data = new File(zip.getParentFile().getParentFile(), name + ".dat");
        // An inner-class instance bound to helper, given a fresh progress dialog, then fed
        // onSuccess with status 200, a null second argument and the zip file.
        helper.new FileDownloadHandler(helper, zip, new DownloadProgressDialog(context), cancelFlag,
                new DownloadHelper.DownloadListener() {
                    @Override
                    public void onFilesReady(List<String> files) {
                        events.add("files " + files.size());
                    }

                    @Override
                    public void onSuccess() {
                        events.add("closed");
                    }

                    @Override
                    public void onFailure() {
                        events.add("failure");
                    }
                }, data, context, name).onSuccess(200, null, zip);
        // Runs the result the unzip posted to the main looper, so events and the toast are final
        // when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
