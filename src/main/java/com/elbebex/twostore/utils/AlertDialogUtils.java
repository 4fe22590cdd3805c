package com.elbebex.twostore.utils;

import android.content.Context;
import android.support.v7.app.AlertDialog;

/**
 * Shows a warning with a title, a message and an Ok button.
 */
public class AlertDialogUtils {

    public static void showWarning(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Ok", null)
                .show();
    }
}
