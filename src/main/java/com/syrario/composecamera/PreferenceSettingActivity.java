/*
 * Shows the settings screen built from the pref XML resource and keeps each list preference's
 * summary equal to its current value. onCreate opens a camera only to read its supported picture
 * sizes, fills the picture-size, JPEG-quality and image-mix-transparency choice lists, and
 * releases the camera at the end. If no camera opens or it reports no sizes, an alert is shown and
 * the picture-size list keeps what the XML defines. onPreferenceChange copies each newly chosen
 * value into the summary for the five known keys and rejects changes for any other key.
 */
package com.syrario.composecamera;

import android.app.AlertDialog;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import java.util.List;

public class PreferenceSettingActivity extends PreferenceActivity
        implements Preference.OnPreferenceChangeListener {

    /**
     * Each of these fields is looked up once in onCreate; onPreferenceChange tells preferences
     * apart by key, not by these fields.
     */
    private ListPreference pictureSizePref = null;
    private ListPreference jpegQualityPref = null;
    private ListPreference imageMixTransparencyPref = null;
    private ListPreference imageMixQualityPref = null;
    private ListPreference imageMixEraseModePref = null;

    /**
     * The list is raw, so callers cast each element to Camera.Size.
     */
    protected static List getPictureSizes(Camera.Parameters params) {

        return params.getSupportedPictureSizes();
    }

    /**
     * On Cupcake the constant is returned and SDK_INT is not read, because that int field is
     * absent at API level 3; every later level reports SDK_INT.
     */
    private static int getSdkVersion() {
        return Integer.parseInt(Build.VERSION.SDK) != Build.VERSION_CODES.CUPCAKE
                ? Build.VERSION.SDK_INT : Build.VERSION_CODES.CUPCAKE;
    }

    /**
     * Returns null when no camera opens, when open throws, or when no back or front camera is
     * listed; a non-null camera must be released by the caller.
     */
    public Camera openCamera() {
        Camera camera = null;
        int i;
        // FROYO and GINGERBREAD are consecutive levels, so one of the two branches runs on every
        // version.
        if (getSdkVersion() <= Build.VERSION_CODES.FROYO) {
            try {
                camera = Camera.open();
            } catch (Exception e) {
            }
        } else if (getSdkVersion() >= Build.VERSION_CODES.GINGERBREAD) {
            int numberOfCameras = Camera.getNumberOfCameras();
            // -1 means no usable camera id has been found yet.
            i = -1;
            // 背面カメラのIDを探索（無ければ前面カメラ）
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            for (int id = 0; id < numberOfCameras; id++) {
                Camera.getCameraInfo(id, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    i = id;
                    break;
                }
                // A front camera is only a fallback: with id 0 front and id 1 back, i becomes 0
                // and then 1, and the loop stops at the back camera.
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    i = id;
                }
            }
            if (i >= 0) {
                camera = null;
                try {
                    camera = Camera.open(i); // 見つかったカメラを指定して開く
                } catch (Exception e) {
                }
            }
        }
        return camera;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences must be loaded from the resource before findPreference can find them.
        addPreferencesFromResource(R.xml.pref);

        // Setting the result now means the caller gets RESULT_OK however the screen is closed.
        setResult(RESULT_OK);

        Camera camera = openCamera();
        Camera.Parameters cp = camera != null ? camera.getParameters() : null;

        pictureSizePref = (ListPreference) getPreferenceScreen().findPreference(
                "picture_size"
        );
        pictureSizePref.setOnPreferenceChangeListener(this);
        // getValue is null when nothing is stored yet, and then the summary from the XML stays.
        String sizeValue = pictureSizePref.getValue();
        if (sizeValue != null) {
            pictureSizePref.setSummary(sizeValue);
        }
        List sizes = cp != null ? getPictureSizes(cp) : null;
        if (sizes != null) {
            // Each size becomes "WxH", so 1920 by 1080 gives "1920x1080"; the same text serves as
            // both label and stored value.
            String[] sizeNames = new String[sizes.size()];
            for (int i = 0; i < sizeNames.length; i++) {
                sizeNames[i] = String.valueOf(((Camera.Size) sizes.get(i)).width) + "x" +
                        String.valueOf(((Camera.Size) sizes.get(i)).height);
            }
            pictureSizePref.setEntries(sizeNames);
            pictureSizePref.setEntryValues(sizeNames);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(
                    "camera not support this function"
            );
            AlertDialog dialog = builder.create();
            dialog.show();
        }

        jpegQualityPref = (ListPreference) getPreferenceScreen().findPreference(
                "jpeg_quality"
        );
        jpegQualityPref.setOnPreferenceChangeListener(this);
        String qualityValue = jpegQualityPref.getValue();
        if (qualityValue != null) {
            jpegQualityPref.setSummary(qualityValue);
        }
        // The loop yields "10", "20", ... "100", ten entries in steps of 10.
        int quality = 10;
        String[] qualityNames = new String[10];
        for (int i = 0; i < qualityNames.length; i++) {
            qualityNames[i] = String.valueOf(quality);
            quality += 10;
        }
        jpegQualityPref.setEntries(qualityNames);
        jpegQualityPref.setEntryValues(qualityNames);

        imageMixTransparencyPref = (ListPreference) getPreferenceScreen().findPreference(
                "image_mix_transparency"
        );
        imageMixTransparencyPref.setOnPreferenceChangeListener(this);
        String imageMixTransparencyValue = imageMixTransparencyPref.getValue();
        if (imageMixTransparencyValue != null) {
            imageMixTransparencyPref.setSummary(imageMixTransparencyValue);
        }
        int imageMixTransparency = 10;
        String[] imageMixTransparencies = new String[10];
        for (int i = 0; i < imageMixTransparencies.length; i++) {
            imageMixTransparencies[i] = String.valueOf(imageMixTransparency);
            imageMixTransparency += 10;
        }
        imageMixTransparencyPref.setEntries(imageMixTransparencies);
        imageMixTransparencyPref.setEntryValues(imageMixTransparencies);

        imageMixQualityPref = (ListPreference) getPreferenceScreen().findPreference(
                "image_mix_quality"
        );
        // No entries are set for this one or the erase mode, so their choices come only from the
        // XML.
        imageMixQualityPref.setOnPreferenceChangeListener(this);
        String imageMixQualityValue = imageMixQualityPref.getValue();
        if (imageMixQualityValue != null) {
            imageMixQualityPref.setSummary(imageMixQualityValue);
        }

        imageMixEraseModePref = (ListPreference) getPreferenceScreen().findPreference(
                "image_mix_erase_mode"
        );
        imageMixEraseModePref.setOnPreferenceChangeListener(this);
        String imageMixEraseModeValue = imageMixEraseModePref.getValue();
        if (imageMixEraseModeValue != null) {
            imageMixEraseModePref.setSummary(imageMixEraseModeValue);
        }

        // Releasing here frees the camera for the next user once its parameters have been read.
        if (camera != null) {
            camera.release();
        }
    }

    @Override
    public boolean onPreferenceChange(Preference pref, Object obj) {
        // Returning true lets the preference save the new value; false for an unknown key keeps
        // the old one.
        boolean bResult = true;

        if (pref.getKey().equals("picture_size")) {
            pref.setSummary((String) obj);
        } else if (pref.getKey().equals("jpeg_quality")) {
            pref.setSummary((String) obj);
        } else if (pref.getKey().equals("image_mix_transparency")) {
            pref.setSummary((String) obj);
        } else if (pref.getKey().equals("image_mix_quality")) {
            pref.setSummary((String) obj);
        } else if (pref.getKey().equals("image_mix_erase_mode")) {
            pref.setSummary((String) obj);
        } else {
            bResult = false;
        }

        return (bResult);
    }
}
