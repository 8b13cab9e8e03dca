/*
 * Reads a camera's supported preview sizes through reflection, so callers get null rather than a
 * failure when Camera.Parameters lacks that method. The Method is looked up once, when the class
 * is first loaded, and cached in a static field for every later call. CameraPreview treats a null
 * result as unknown sizes and requests the given size directly.
 */
package com.syrario.composecamera;

import android.hardware.Camera;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class CameraParametersReflect {
    private static Method previewSizesMethod;

    static {
        initMethod();
    }

    public static List getSupportedPreviewSizes(Camera.Parameters param) {
        List parameters = null;

        try {
            if(previewSizesMethod != null)
                parameters = (List)previewSizesMethod.invoke(param);
        } catch (InvocationTargetException e) {
            Log.e("Reflect", "InvocationTargetException");
            // Handle the original exception from the library here
            Throwable cause = e.getCause();
            // Unchecked causes from the invoked method are rethrown unwrapped, and a checked cause
            // is wrapped in a RuntimeException.
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            } else if (cause instanceof Error) {
                throw (Error) cause;
            } else {
                // Any exceptions not handled in the above if-else are wrapped here
                throw new RuntimeException(e);
            }
        } catch (IllegalAccessException e) {
            Log.e("Reflect", "IllegalAccessException");
        }

        return parameters;
    }

    private static void initMethod() {
        try {
            previewSizesMethod = Camera.Parameters.class.getMethod("getSupportedPreviewSizes");
        } catch (NoSuchMethodException e) {
            Log.d("Reflect", "no such method exception");
        }

    }
}
