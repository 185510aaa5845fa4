/*
 * Unpacks an archive on a background thread with AppUtils.unzip and hands the result to an
 * UnzipCallback on the UI thread. The callback and cancel flag are read only once the task runs,
 * so they are set before execute. A null list stands for failure.
 */
package com.fennolor.art.studio.download;

import android.os.AsyncTask;

import com.fennolor.art.studio.util.AppUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.lingala.zip4j.exception.ZipException;

public class UnzipTask extends AsyncTask<String, Void, List<String>> {

    private UnzipCallback callback;
    private AtomicBoolean cancelFlag;

    @Override
    protected List<String> doInBackground(String... params) {
        // Params are positional: password, destination directory, archive name; fewer than three
        // throws ArrayIndexOutOfBoundsException.
        String password = params[0];
        String destination = params[1];
        String source = params[2];
        List<String> filePaths = null;
        // A ZipException leaves filePaths null, which onPostExecute reports as onFailure.
        try {
            filePaths = AppUtils.unzip(password,
                    destination,
                    source, cancelFlag);
        } catch (ZipException e) {

        }
        return filePaths;
    }

    @Override
    protected void onPostExecute(List<String> filePaths) {
        super.onPostExecute(filePaths);

        // Without a callback the result is dropped silently.
        if (callback != null) {


            if (filePaths == null) {
                callback.onFailure();
            } else {
                callback.onSuccess(filePaths);
            }

        }

    }

    public void setCallback(UnzipCallback callback) {
        this.callback = callback;
    }

    public interface UnzipCallback {
        void onSuccess(List<String> filePaths);

        void onFailure();

    }

    public void setCancelFlag(AtomicBoolean cancelFlag) {
        this.cancelFlag = cancelFlag;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
