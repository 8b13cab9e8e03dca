package com.syrario.composecamera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

/**
 * Preview surface that picks a supported preview size close to the target aspect ratio and height.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder holder;
    /**
     * Package-visible so VideoRecActivity can hand over the camera it opens again on resume.
     */
    Camera camera;
    /**
     * Largest accepted difference between width/height ratios. For example, 1.333 and 1.3 differ
     * by 0.033 and match.
     */
    private final float aspectTolerance = 0.05f;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        this.camera = camera;

        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        holder = getHolder();
        holder.addCallback(this);
        // deprecated setting, but required on Android versions prior to 3.0
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * The first pass keeps sizes whose ratio is within the tolerance and picks the height nearest
     * screenHeight. If none qualifies, a second pass ignores the ratio. Returns null for a null or
     * empty list.
     */
    private Camera.Size chooseOptimalSize(List<Camera.Size> supportedPreviewSizes, int screenWidth, int screenHeight) {
        Camera.Size optimalSize = null;
        double minDifference = Double.MAX_VALUE;
        double expectRatio = (double)screenWidth/screenHeight;
        if (supportedPreviewSizes != null) {
            for (Camera.Size size : supportedPreviewSizes) {
                double previewSizeRatio = (double)size.width/size.height;
                //previewSizeRatio minus the expect ratio must be smaller than the tolerance
                if (Math.abs(previewSizeRatio - expectRatio) > aspectTolerance) {
                    continue;
                }
                //there may be many sizes match the expected ratio,
                //choose the one closer to the expected size
                if (Math.abs(size.height - screenHeight) < minDifference) {
                    optimalSize = size;
                    minDifference = Math.abs(size.height - screenHeight);
                }
            }

            //when no sizes matched expected tolerance, choose the nearest matched one
            if (optimalSize == null) {
                minDifference = Double.MAX_VALUE;
                for (Camera.Size size : supportedPreviewSizes) {
                    if (Math.abs(size.height - screenHeight) < minDifference) {
                        optimalSize = size;
                        minDifference = Math.abs(size.height - screenHeight);
                    }
                }
            }
        }
        return optimalSize;
    }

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
    public static int getApiLevel() {
        int sdkVer = android.os.Build.VERSION_CODES.CUPCAKE;

        if (Integer.parseInt(android.os.Build.VERSION.SDK) != android.os.Build.VERSION_CODES.CUPCAKE) {
            sdkVer = android.os.Build.VERSION.SDK_INT;
        } else {
            sdkVer = android.os.Build.VERSION_CODES.CUPCAKE;
        }
        return sdkVer;
    }

    /**
     * The picture size is set to the same dimensions as the preview when the camera lists it.
     */
    public void setPreviewSize(int screenWidth, int screenHeight) {
        // Set up the camera parameters for the given size.
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> supportedPreviewSizes = CameraParametersReflect.getSupportedPreviewSizes(parameters);
        if (supportedPreviewSizes != null) {
            Camera.Size optimalSize = chooseOptimalSize(supportedPreviewSizes, screenWidth, screenHeight);
            Log.d("video8mmfilm", "optimalsize:" + optimalSize.width + "," + optimalSize.height);
            Log.d("video8mmfilm", "defaultsize:" + screenWidth + "," + screenHeight);
            parameters.setPreviewSize(optimalSize.width, optimalSize.height);
            // A camera rejects a picture size it does not list, so only a listed one is set.
            if (parameters.getSupportedPictureSizes().contains(optimalSize)) {
                parameters.setPictureSize(optimalSize.width, optimalSize.height);
            }
        } else {
            // Supported sizes are unknown, so request the given size directly.
            parameters.setPreviewSize(screenWidth, screenHeight);
        }

        // The new parameters are applied only above Froyo; on Froyo and below they are discarded.
        if (getApiLevel() > android.os.Build.VERSION_CODES.FROYO) {
            camera.setParameters(parameters);
        }
    }

    /**
     * Returns null when the camera supports no color effects.
     */
    public List getSupportedColorEffects() {
        Camera.Parameters parameters = camera.getParameters();
        return parameters.getSupportedColorEffects();
    }

    /**
     * An effect the camera does not list is ignored.
     */
    public void setColorEffect(String new_effect) {
        Camera.Parameters parameters = camera.getParameters();
        List<String> supportedColorEffects = parameters.getSupportedColorEffects();
        if (supportedColorEffects.contains(new_effect)) {
            parameters.setColorEffect(new_effect);
            camera.setParameters(parameters);
        }
    }

    /**
     * The display is only attached here; the preview is started in surfaceChanged.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        // The Surface has been created, now tell the camera where to draw the preview.
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            Log.d("video8mmfilm", "Error setting camera preview: " + e.getMessage());
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // empty. Take care of releasing the Camera preview in your activity.
    }

    /**
     * Called after surfaceCreated and on every size change. w and h are the new surface size in
     * pixels.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // If your preview can change or rotate, take care of those events here.
        // Make sure to stop the preview before resizing or reformatting it.

        if (this.holder.getSurface() == null){
            // preview surface does not exist
            return;
        }

        // stop preview before making changes
        try {
            camera.stopPreview();
        } catch (Exception e){
            // ignore: tried to stop a non-existent preview
        }

        // Now that the size is known, set up the camera parameters and begin
        // the preview.
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> supportedPreviewSizes = CameraParametersReflect.getSupportedPreviewSizes(parameters);
        if (supportedPreviewSizes != null) {
            Camera.Size optimalSize = chooseOptimalSize(supportedPreviewSizes, w, h);
            Log.d("video8mmfilm", "optimalsize:" + optimalSize.width + "," + optimalSize.height);
            Log.d("video8mmfilm", "defaultsize:" + w + "," + h);
            parameters.setPreviewSize(optimalSize.width, optimalSize.height);
            // A camera rejects a picture size it does not list, so only a listed one is set.
            if (parameters.getSupportedPictureSizes().contains(optimalSize)) {
                parameters.setPictureSize(optimalSize.width, optimalSize.height);
            }
        } else {
            // Supported sizes are unknown, so request the surface size directly.
            parameters.setPreviewSize(w, h);
        }

        // Same rule as in setPreviewSize: the parameters are applied only above Froyo.
        if (getApiLevel() > android.os.Build.VERSION_CODES.FROYO) {
            camera.setParameters(parameters);
        }

        // start preview with new settings
        try {
            camera.startPreview();

        } catch (Exception e){
            Log.d("video8mmfilm", "Error starting camera preview: " + e.getMessage());
        }
    }

}
