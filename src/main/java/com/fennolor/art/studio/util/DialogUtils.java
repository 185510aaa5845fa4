package com.fennolor.art.studio.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Simple message and confirmation dialogs.
 */
public class DialogUtils {

    /**
     * A dialog with an optional title, one positive button that runs onPositive (which may be
     * null), and a cancel button when showNegative is set.
     */
    public static void showConfirmDialog(Context context, String title, String message,
                                         String positive, boolean cancelable,
                                         boolean showNegative,
                                         DialogInterface.OnClickListener onPositive) {
        // The positive button is always added; a null onPositive makes it only close the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positive, onPositive);
        if (title != null) {
            builder.setTitle(title);
        }
        if (showNegative) {
            // The cancel button gets no listener, so it only closes the dialog.
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        builder.show();
    }

    /**
     * A message dialog with an OK button.
     */
    public static void showDialog(Context context, String title, String message,
                                  boolean cancelable, DialogInterface.OnClickListener onOk) {
        // OK comes from the platform's own strings, so it follows the device language. No cancel
        // button is shown.
        showConfirmDialog(context, title, message, context.getString(android.R.string.ok),
                cancelable, false, onOk);
    }
}
