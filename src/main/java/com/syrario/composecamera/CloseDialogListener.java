/*
 * Click listener that closes the dialog given at construction whenever the view it is attached to
 * is tapped.
 */
package com.syrario.composecamera;

import android.app.Dialog;
import android.view.View;

class CloseDialogListener implements View.OnClickListener {
    final PhotoCameraActivity activity;
    /**
     * The dialog that each click closes; it is fixed when the listener is built.
     */
    private final Dialog dialog;

    CloseDialogListener(PhotoCameraActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
