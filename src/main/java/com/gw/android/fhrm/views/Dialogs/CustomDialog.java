package com.gw.android.fhrm.views.Dialogs;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * The app's message dialog with a negative and a positive button; create() gives the dialog.
 */
public class CustomDialog extends AlertDialog.Builder {
    public CustomDialog(Context context) {
        super(context);
    }
}
