package com.syrario.composecamera;

import android.view.View;

/**
 * Start/stop toggle for the capture button. The activity's recorder must exist while recording is
 * true.
 */
class RecordButtonListener implements View.OnClickListener {
	final VideoRecActivity activity;

	RecordButtonListener(VideoRecActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// recording becomes true only after start(), so a failed prepare leaves it false and the
		// next click tries again.
		if (activity.recording) {
			// stop recording and release camera
			activity.recorder.stop();  // stop the recording
			activity.releaseRecorder(); // release the recorder object
			activity.camera.lock();         // take camera access back from MediaRecorder
			// inform the user that recording has stopped
			activity.recording = false;
		} else {
			// initialize video camera
			if (activity.prepareRecorder()) {
				// Camera is available and unlocked, MediaRecorder is prepared,
				// now you can start recording
				activity.recorder.start();

				// inform the user that recording has started
				activity.recording = true;
			} else {
				// prepare didn't work, release the recorder
				activity.releaseRecorder();
			}
		}
	}
}
