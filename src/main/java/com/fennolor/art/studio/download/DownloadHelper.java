/*
 * Downloads an archive while showing a progress dialog, unpacks it in the background and reports
 * the outcome through DownloadListener. download starts two GET requests through HttpHelper. One
 * saves filePart into a data file and ignores the result. The other saves url into the archive
 * file via FileDownloadHandler, which updates the dialog as bytes arrive and starts an UnzipTask
 * once the archive is saved. UnzipResultHandler then turns the unzip outcome into listener calls,
 * toasts and dialog dismissal. One AtomicBoolean per download is shared by the cancel button, the
 * unzip task and UnzipResultHandler, so a cancel is visible at each stage.
 */
package com.fennolor.art.studio.download;

import android.content.Context;
import android.content.DialogInterface;

import cas2.wild.animal.photo.editor.R;

import com.fennolor.art.studio.util.AppUtils;
import com.fennolor.art.studio.n.ResourcePaths;
import com.fennolor.art.studio.security.SecureStore;
import com.fennolor.art.studio.ui.DownloadProgressDialog;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import android.widget.Toast;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class DownloadHelper {

    /**
     * Context given at construction; it resolves the archive file and shows the completion toast
     * in UnzipResultHandler.onSuccess, while the other steps use the context passed to download.
     */
    Context context;

    public DownloadHelper(Context context) {
        this.context = context;
    }

    /**
     * full picks the subdirectory: true gives "/f/", false gives "/s/". If the archive file can't
     * be resolved or its parent is not an existing directory, nothing happens: no dialog, no
     * request and no listener call. listener may be null, and every call on it is guarded.
     */
    public void download(final Context context, String filePart, String url, String title,
                         final String fileName, final DownloadListener listener, final boolean full) {

        String relativePath = full ? "/f/" : "/s/";
        final File zip = AppUtils.resolveFile(fileName + ".io",
                this.context, relativePath + fileName, "");


        // Created per download and starts false; the shown code only ever sets it to true.
        final AtomicBoolean cancelFlag = new AtomicBoolean(false);
        if (zip != null && zip.getParentFile().isDirectory()) {

            // Resolved under relativePath alone, whereas the archive's relative path is
            // relativePath plus fileName; it uses the caller's context, not the stored one.
            File dataFile = AppUtils.resolveFile(ResourcePaths.toDatFileName(fileName),
                    context, relativePath, "");

            final DownloadProgressDialog dialog = new DownloadProgressDialog(context);
            dialog.setTitle(title);
            dialog.setProgress(0);
            dialog.setCancelButton(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Requests are cancelled only on the first click; later clicks just set the
                    // flag again and call onSuccess again. onSuccess is the cancel notification
                    // here, the same call UnzipResultHandler.onFailure makes after a cancel.
                    if (!cancelFlag.get()) {
                        HttpHelper.cancelRequests(context);
                    }
                    cancelFlag.set(true);

                    if (listener != null) {
                        listener.onSuccess();
                    }
                }
            });
            dialog.show();
            // Both handlers are empty, so this request's outcome is never reported; the library
            // writes the body into dataFile. Both requests are tagged with context, so one
            // cancelRequests call stops both.
            HttpHelper.get(context, filePart, null, new FileAsyncHttpResponseHandler(dataFile) {
                @Override
                public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, File file) {

                }

                @Override
                public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, File response) {

                }

            });
            // Everything the later stages need is passed in here, because FileDownloadHandler
            // keeps running after download returns.
            HttpHelper.get(context, url, null, new FileDownloadHandler(
                    this,
                    zip,
                    dialog,
                    cancelFlag,
                    listener,
                    dataFile,
                    context,
                    fileName
            ));

        }

    }

    public interface DownloadListener {
        void onFilesReady(List<String> files);

        void onSuccess();

        void onFailure();
    }

    /**
     * The file passed to super is where the library writes the response body; it comes back as
     * response in onSuccess.
     */
    class FileDownloadHandler extends FileAsyncHttpResponseHandler {
        final DownloadProgressDialog dialog;
        final AtomicBoolean cancelFlag;
        final DownloadListener listener;
        final File dataFile;
        final Context context;
        final String fileName;
        final DownloadHelper helper;

        FileDownloadHandler(DownloadHelper helper, File file,
                            DownloadProgressDialog dialog,
                            AtomicBoolean cancelFlag,
                            DownloadListener listener,
                            File dataFile, Context context, String fileName) {
            super(file);
            this.helper = helper;
            this.dialog = dialog;
            this.cancelFlag = cancelFlag;
            this.listener = listener;
            this.dataFile = dataFile;
            this.context = context;
            this.fileName = fileName;
        }

        /**
         * Network failure: the listener is told first, then a toast appears, then the dialog
         * closes. Catching IllegalArgumentException keeps a dismiss on a dialog whose window is
         * already gone from crashing the callback.
         */
        @Override
        public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, File file) {
            if (listener != null) {
                listener.onFailure();
            }

            if (context != null) {
                Toast.makeText(context, R.string.download_failure, Toast.LENGTH_SHORT).show();
            }

            try {
                dialog.dismiss();
            } catch (IllegalArgumentException argEx) {

            }
        }

        @Override
        public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, File response) {

            String path = response.getAbsolutePath();
            // Trims the archive path to its directory and keeps the trailing separator:
            // "/a/f/cat.io" becomes "/a/f/". That directory is the unzip destination, and after a
            // cancel it is also the path UnzipResultHandler removes.
            path = path.substring(0, path.lastIndexOf(File.separator) + 1);

            UnzipTask unzipTask = new UnzipTask();
            unzipTask.setCancelFlag(cancelFlag);

            final String finalPath = path;
            unzipTask.setCallback(new UnzipResultHandler(this, finalPath));
            // Arguments follow the order UnzipTask reads them: the password from SecureStore, the
            // destination directory, then the archive name rebuilt as fileName + ".io".
            unzipTask.execute(SecureStore.getInstance().getSecret(context),
                    finalPath, fileName + ".io");

        }

        @Override
        public void onProgress(long bytesWritten, long bytesTotal) {

            // Percent is computed in float and truncated: 512 of 2048 bytes gives 512 * 100 / 2048
            // = 25. When the total is 0 or less, the bar keeps its value but the text is still
            // refreshed.
            float written = (float) bytesWritten;
            float total = (float) bytesTotal;
            if (bytesTotal > 0) {
                int progress = (int) (written * 100 / total);
                dialog.setProgress(progress);
            }
            String formatted = AppUtils.formatProgress(written, total);
            dialog.setProgressText(formatted);
        }

        /**
         * Maps UnzipTask's result onto the listener; it keeps the handler for its dialog, flag and
         * files, plus the directory that was unpacked into.
         */
        class UnzipResultHandler implements UnzipTask.UnzipCallback {

            final FileDownloadHandler handler;
            final String finalPath;

            UnzipResultHandler(FileDownloadHandler handler, String finalPath) {
                this.handler = handler;
                this.finalPath = finalPath;
            }

            @Override
            public void onSuccess(List<String> filePaths) {
                // With no listener there is no toast either, but the dialog is still dismissed
                // below.
                if (listener != null) {
                    if (filePaths == null) {
                        listener.onFailure();
                    } else {

                        if (helper.context != null) {
                            Toast.makeText(helper.context,
                                    helper.context.getString(R.string.download_completed),
                                    Toast.LENGTH_SHORT).show();
                        }

                        listener.onFilesReady(filePaths);
                    }
                }

                try {
                    handler.dialog.dismiss();
                } catch (IllegalArgumentException argEx) {

                }
            }

            @Override
            public void onFailure() {
                // A set flag means the user cancelled: the data file and the extracted directory
                // are removed, and the listener gets onSuccess, as from the cancel button.
                // Otherwise the failure is reported with onFailure and a toast.
                if (handler.cancelFlag.get()) {
                    AppUtils.removeFile(handler.dataFile, finalPath);
                    if (handler.listener != null) {
                        handler.listener.onSuccess();
                    }
                } else {
                    if (handler.listener != null) {
                        handler.listener.onFailure();
                    }
                    if (handler.context != null) {
                        Toast.makeText(handler.context,
                                R.string.download_failure, Toast.LENGTH_SHORT).show();
                    }
                }

                try {
                    handler.dialog.dismiss();
                } catch (IllegalArgumentException argEx) {

                }
            }
        }
    }
}
