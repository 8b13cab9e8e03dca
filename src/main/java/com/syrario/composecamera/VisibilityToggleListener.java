/*
 * Click listener that flips the activity's zoom control between shown and invisible on every tap
 * of its view.
 */
package com.syrario.composecamera;

import android.view.View;

class VisibilityToggleListener implements View.OnClickListener {
    final PhotoCameraActivity activity;

    VisibilityToggleListener(PhotoCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Any state other than VISIBLE, including GONE, counts as hidden, so the next tap makes
        // the control visible.
        if (activity.zoomControlView.getVisibility() == View.VISIBLE) {
            activity.zoomControlView.setVisibility(View.INVISIBLE);
        } else {
            activity.zoomControlView.setVisibility(View.VISIBLE);
        }
    }
}
