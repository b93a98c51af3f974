package com.jalvizo.imoji.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;

/**
 * Scales the first bitmap given to execute to width x height in the background. The scaled bitmap
 * (a new one; the source is left alone) reaches onPostExecute, which subclasses override.
 */
public class BitmapUtils$ResizeTask extends AsyncTask<Bitmap, Void, Object> {
    protected final int width;
    protected final int height;

    public BitmapUtils$ResizeTask(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    protected Object doInBackground(Bitmap... bitmaps) {
        return Bitmap.createScaledBitmap(bitmaps[0], width, height, true);
    }
}
