/*
 * Click listener that dismisses the dialog it was built with each time its view is clicked.
 */
package com.syrario.composecamera;

import android.app.Dialog;
import android.view.View;

class DismissDialogListener implements View.OnClickListener {
    final PhotoCameraActivity activity;
    /**
     * The dialog that each click dismisses; it is set once in the constructor.
     */
    private final Dialog dialog;

    DismissDialogListener(PhotoCameraActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
