/*
 * Tests whether camera 0 can be used by opening it, setting its display orientation and releasing
 * it at once. Any exception, such as a missing camera or one already in use, yields false.
 */
package com.solverex.ai.util;

import android.hardware.Camera;

public class CameraUtils {
    public static boolean isCameraAvailable() {
        Camera camera = null;
        boolean isCameraAvailable = false;
        try {
            camera = Camera.open(0);
            camera.setDisplayOrientation(90);
            isCameraAvailable = true;
        } catch (Exception e) {

        }
        if (isCameraAvailable) {
            camera.release();
        }
        return isCameraAvailable;
    }
}
