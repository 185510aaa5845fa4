package com.fennolor.art.studio.task;

import android.os.AsyncTask;

/**
 * Runs work off the main thread and hands the result back on it, in the AsyncTask way
 * (onPreExecute, doInBackground, onPostExecute, getStatus, cancel).
 */
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /**
     * Called when the work ends early, for example when its screen went away; nothing reads the
     * mark, since onPostExecute still runs as usual.
     */
    protected void setFinished(boolean finished) {
    }
}
