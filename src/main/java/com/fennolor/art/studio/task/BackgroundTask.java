package com.fennolor.art.studio.task;

import android.os.AsyncTask;

/**
 * Runs work off the main thread and hands the result back on it, in the AsyncTask way
 * (onPreExecute, doInBackground, onPostExecute, getStatus, cancel).
 */
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private volatile boolean finished;

    /**
     * Marks the work as done early, for example when its screen went away.
     */
    protected void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isFinished() {
        return finished;
    }
}
