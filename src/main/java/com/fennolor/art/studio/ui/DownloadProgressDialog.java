package com.fennolor.art.studio.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A horizontal progress dialog (0 to 100) for pack downloads, with a cancel button and a line of
 * progress text.
 */
public class DownloadProgressDialog extends ProgressDialog {

    public DownloadProgressDialog(Context context) {
        super(context);
        setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        setMax(100);
        setCancelable(false);
    }

    public void setCancelButton(DialogInterface.OnClickListener listener) {
        setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(android.R.string.cancel), listener);
    }

    /**
     * Shown in place of the "done/max" numbers, for example "1.2 MB / 3.4 MB".
     */
    public void setProgressText(String text) {
        setProgressNumberFormat(text == null ? null : text.replace("%", "%%"));
    }
}
