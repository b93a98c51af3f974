package com.jalvizo.imoji.camera;

import android.media.ExifInterface;

public class CameraUtils {

    /**
     * Clockwise rotation in degrees that an EXIF orientation tag asks for; 0 for normal, unknown
     * or mirrored values.
     */
    public static int exifToDegrees(int exifOrientation) {
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
