/*
 * Shows a full-screen camera preview and records video when a button is tapped. onCreate opens a
 * camera with openCamera, wraps it in a CameraPreview and attaches a RecordButtonListener. That
 * listener reads and writes the package-visible camera, recorder and recording fields, and it
 * calls prepareRecorder and releaseRecorder. prepareRecorder unlocks the camera, sets up a
 * MediaRecorder to write an .mp4 file and prepares it, while releaseRecorder undoes this and locks
 * the camera again. onPause releases the recorder and the camera; onResume reopens the camera and
 * hands it to the preview.
 */
package com.syrario.composecamera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class VideoRecActivity extends Activity {
    /**
     * Package-visible so RecordButtonListener can lock it after stopping a recording; it is null
     * from onPause until the next successful onResume.
     */
    Camera camera;
    private CameraPreview preview;
    /**
     * Non-null only from prepareRecorder until releaseRecorder.
     */
    MediaRecorder recorder;
    /**
     * RecordButtonListener reads it to choose between starting and stopping. onPause clears it
     * because that path stops any recording.
     */
    boolean recording = false;
    /**
     * Index of the camera picked by openCamera, or -1 before any is found. Being static, it keeps
     * its value across activity instances and later openCamera calls. On level 9 and above,
     * prepareRecorder passes it to CamcorderProfile.
     */
    static int cameraId = -1;

    /**
     * Determine SDK version
     * 1.6 : Donut,
     * 2.0 : Eclair,
     * 2.1 : Eclair,
     * 2.2 : Froyo,
     * 2.3 : Gingerbread,
     * 3.0 : Honeycomb
     *
     * @return sdk version number
     */
    public static int getSdkLevel() {
        int sdkVer = android.os.Build.VERSION_CODES.CUPCAKE;

        // E.g. on a level 10 device SDK is "10", which is not 3, so SDK_INT (10) is returned.
        if (Integer.parseInt(android.os.Build.VERSION.SDK) != android.os.Build.VERSION_CODES.CUPCAKE) {
            sdkVer = android.os.Build.VERSION.SDK_INT;
        } else {
            sdkVer = android.os.Build.VERSION_CODES.CUPCAKE;
        }
        return sdkVer;
    }

    /**
     * @param typeId 1 for an image file, 2 for a video file
     */
    private static File createOutputFile(int typeId) {
        File mediaFile = null;

        // Both images and videos are placed in a ComposeCamera folder under the shared Movies
        // directory.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "ComposeCamera");

        // The folder is created on first use. If it is missing and mkdirs fails, null is returned;
        // a typeId other than 1 or 2 also gives null.
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            Log.d("ComposeCamera", "failed to create directory");
        } else {
            String dateStr;
            Date currentDate = new Date();
            // Names have one-second resolution, e.g. VID_ + yyyyMMdd_HHmmss + .mp4, so two files
            // of the same type made within one second get the same path.
            dateStr = new SimpleDateFormat("yyyyMMdd_HHmmss").format(currentDate);
            if (typeId == 1) {
                mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + dateStr + ".jpg");
            } else if (typeId == 2) {
                mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + dateStr + ".mp4");
            }
        }

        return mediaFile;
    }

    /**
     * Returns null on level 3, when no camera is found, or when opening throws. Levels other than
     * the five listed, which all lack camera enumeration, take the default branch.
     */
    public static Camera openCamera() {
        Camera camera = null;
        // no camera is opened on API level 3
        if (Integer.parseInt(android.os.Build.VERSION.SDK) != android.os.Build.VERSION_CODES.CUPCAKE) {
            switch (android.os.Build.VERSION.SDK_INT) {
                // Levels 4 to 8 open the default camera with the no-argument Camera.open(), since
                // choosing a camera by index arrived in level 9.
                case android.os.Build.VERSION_CODES.DONUT:
                case android.os.Build.VERSION_CODES.ECLAIR:
                case android.os.Build.VERSION_CODES.ECLAIR_0_1:
                case android.os.Build.VERSION_CODES.ECLAIR_MR1:
                case android.os.Build.VERSION_CODES.FROYO:
                    try {
                        camera = Camera.open();
                    } catch (Exception e) {
                        Log.d("ComposeCamera", "failed to open camera: " + e.getMessage());
                    }
                    break;
                default: {
                    final int numberOfCameras = Camera.getNumberOfCameras();
                    // Find a rear-facing camera
                    final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                    // A back-facing camera ends the search, while each front-facing one overwrites
                    // cameraId, so with no back camera the last front one wins. E.g. front at 0
                    // and back at 1: i=0 sets 0, then i=1 sets 1 and breaks, so camera 1 opens.
                    for (int i = 0; i < numberOfCameras; ++i) {
                        Camera.getCameraInfo(i, cameraInfo);
                        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                            cameraId = i;
                            break;
                        } else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                            cameraId = i;
                        }
                    }

                    // If no camera matched in this call or any earlier one, cameraId stays -1 and
                    // null is returned.
                    if (cameraId >= 0) {
                        try {
                            camera = Camera.open(cameraId);
                        } catch (Exception e) {
                            Log.d("ComposeCamera", "failed to open camera: " + e.getMessage());
                        }
                    }
                    break;
                }
            }
        }

        return camera;
    }

    /**
     * Applies the first colour effect the camera lists, re-fits the preview to the display size
     * and shows the effect's name in a toast.
     */
    public void logSensorData(View view) {
        List<String> appEffects = preview.getSupportedColorEffects();
        preview.setColorEffect(appEffects.get(0));
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        preview.setPreviewSize(disp.getWidth(), disp.getHeight());
        Toast.makeText(getApplicationContext(), appEffects.get(0), Toast.LENGTH_SHORT).show();
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        // requestWindowFeature must run before setContentView, or Android throws; the fullscreen
        // flag hides the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_videorec);

        // Create an instance of Camera
        camera = openCamera();
        // Without a camera the screen has nothing to show and closes.
        if (camera == null) {
            finish();
            return;
        }
        // Create our Preview view and add it to the preview layout.
        preview = new CameraPreview(this, camera);
        FrameLayout previewlayout = (FrameLayout) findViewById(R.id.camera_preview);
        previewlayout.addView(preview);

        RelativeLayout controlLayout = (RelativeLayout) findViewById(R.id.controls_layout);
        // bringToFront moves each layout to the top of its parent's drawing order, so it draws
        // above earlier siblings.
        controlLayout.bringToFront();
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.sensors_data_layout);
        layout.bringToFront();

        Camera.Parameters p = camera.getParameters();
        List<String> sceneModes = p.getSupportedSceneModes();
        if (sceneModes != null) {
            for (String mode : sceneModes) {
                if (mode.equals(Camera.Parameters.SCENE_MODE_FIREWORKS)) {
                }
            }
        }

        List<String> focusModes = p.getSupportedFocusModes();
        boolean isSupportedAutoFocusMode = focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO);

        Button captureButton = (Button) findViewById(R.id.button_capture);
        captureButton.setOnClickListener(new RecordButtonListener(this));
    }

    /**
     * The recorder is released before the camera because releaseRecorder calls camera.lock(),
     * which needs the camera still open. A recording in progress ends with it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        releaseRecorder();
        releaseCamera();
        recording = false;
    }

    /**
     * Opens the camera that onPause released and hands it to the preview; without one the screen
     * closes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (camera == null) {
            camera = openCamera();
            if (camera == null) {
                finish();
            } else {
                preview.camera = camera;
            }
        }
    }

    final void releaseRecorder() {
        if (recorder != null) {
            // reset returns the recorder to idle before release frees it. Nulling the field makes
            // later calls, such as the one in onPause after a stop, do nothing.
            recorder.reset();
            recorder.release();
            recorder = null;
            // MediaRecorder was given the unlocked camera in prepareRecorder, so lock returns it
            // to this activity for preview and reuse.
            camera.lock();
        }
    }

    private void releaseCamera() {
        // The null check makes repeated calls, and calls after a failed open, do nothing.
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public boolean prepareRecorder() {
        boolean resultCode = true;
        // Each call builds a new recorder; RecordButtonListener releases it when a recording stops
        // or preparing fails.
        recorder = new MediaRecorder();

        // The camera must be unlocked before setCamera so MediaRecorder can take it over;
        // releaseRecorder locks it again on each failure path below.
        camera.unlock();
        recorder.setCamera(camera);
        // Both sources are set before setProfile, which MediaRecorder requires, since the profile
        // sets the output format and the encoders for audio and video.
        recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        CamcorderProfile profile = null;

        // Level 9 and above ask for the high-quality profile of the camera openCamera picked, and
        // level 8 has only the default-camera form. Below level 8 the profile stays null and none
        // is applied.
        if (getSdkLevel() >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            profile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_HIGH);
        } else if (getSdkLevel() >= android.os.Build.VERSION_CODES.FROYO) {
            profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
        }

        if (profile != null) {
            recorder.setProfile(profile);
            Log.d("ComposeCamera", "videoBitRate: " + String.valueOf(profile.videoBitRate));
            Log.d("ComposeCamera", "videoFrameRate: " + String.valueOf(profile.videoFrameRate));
            Log.d("ComposeCamera", "fileFormat: " + String.valueOf(profile.fileFormat));
        }

        // Type 2 selects the .mp4 name under the public Movies directory; without one the
        // recorder is released as on a prepare failure.
        File outputFile = createOutputFile(2);
        if (outputFile == null) {
            releaseRecorder();
            return false;
        }
        recorder.setOutputFile(outputFile.toString());
        // The recorder draws its preview onto the same surface that CameraPreview holds.
        recorder.setPreviewDisplay(preview.getHolder().getSurface());

        try {
            // prepare must follow all setters. On either failure the recorder is released, the
            // camera is relocked and false is returned, so the listener does not start recording.
            recorder.prepare();
        } catch (IllegalStateException e) {
            Log.d("ComposeCamera", "IllegalStateException preparing MediaRecorder: " + e.getMessage());
            releaseRecorder();
            resultCode = false;
        } catch (IOException e) {
            Log.d("ComposeCamera", "IOException preparing MediaRecorder: " + e.getMessage());
            releaseRecorder();
            resultCode = false;
        }
        return resultCode;
    }
}
