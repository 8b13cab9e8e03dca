/*
 * Returns the device's API level, using the same test as CameraPreview.getApiLevel and
 * VideoRecActivity.getSdkLevel.
 */
package com.syrario.composecamera;

public class SdkVersion {
  /*
   * Determine SDK version
   * 1.6 : Donut,
   * 2.0 : Eclair,
   * 2.1 : Eclair,
   * 2.2 : Froyo,
   * 2.3 : Gingerbread,
   * 3.0 : Honeycomb
   */
  public static int getSdkLevel()
  {
    int sdkLevel = android.os.Build.VERSION_CODES.CUPCAKE;
    // Level 3 is matched on the string field alone, because SDK_INT only exists from level 4 on.
    if (Integer.parseInt(android.os.Build.VERSION.SDK) != android.os.Build.VERSION_CODES.CUPCAKE) {
      sdkLevel = android.os.Build.VERSION.SDK_INT;
    } else {
      sdkLevel = android.os.Build.VERSION_CODES.CUPCAKE;
    }

    return sdkLevel;
  }
}
