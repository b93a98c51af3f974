package com.jalvizo.imoji.camera;

public class NumberUtils {

    /**
     * Whether a and b differ by no more than epsilon.
     */
    public static boolean isApproximatelyEqual(float a, float b, float epsilon) {
        return Math.abs(a - b) <= epsilon;
    }
}
