/*
 * Loads the native "outline" library when the class loads and exposes its bitmap outlining routine
 * to Java.
 */
package com.jalvizo.imoji.renderscript;

import android.graphics.Bitmap;

public class NativeOutline {
    static {
        System.loadLibrary("outline");
    }

    public static native int perform(Bitmap material, final int innerRadius, final int innerColor, final int outerRadius, int outerOffset, int strokeWidth, int alphaThreshold);
}
