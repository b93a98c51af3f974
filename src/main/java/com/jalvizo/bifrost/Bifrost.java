package com.jalvizo.bifrost;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * Entry point for decoding webp byte buffers into bitmaps.
 */
public class Bifrost {

    static {
        // Loading the native library in the static initializer binds decode before any call; a
        // missing library fails class initialization.
        System.loadLibrary("webp");
    }

    /**
     * Decode a byte array buffer of a webp image file into a Bitmap object.
     *
     * @param webpImage a ByteBuffer containing webp image data
     * @param width     the number of columns
     * @param height    the number of rows
     * @return Bitmap
     */
    public native static Bitmap decode (ByteBuffer webpImage, int width, int height);

}
