package com.jalvizo.imoji.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Sizing and saving of bitmaps. A bound of 0 or less means "no bound" on that side.
 */
public class BitmapUtils {

    /**
     * Scales the bitmap to fit maxWidth x maxHeight (never up; -1, -1 keeps the size), writes it
     * to path as PNG and puts the written width and height into outDimensions[0] and [1].
     * Returns whether the PNG was written.
     */
    public static boolean saveBitmapToFile(Context context, Bitmap bitmap, String path, int maxWidth, int maxHeight, int[] outDimensions) throws FileNotFoundException {
        int[] size = getScaledDimensions(bitmap.getWidth(), bitmap.getHeight(), maxWidth, maxHeight, false);
        Bitmap scaled = bitmap;
        if (size[0] != bitmap.getWidth() || size[1] != bitmap.getHeight()) {
            scaled = Bitmap.createScaledBitmap(bitmap, size[0], size[1], true);
        }

        FileOutputStream out = new FileOutputStream(path);
        boolean written;
        try {
            written = scaled.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (outDimensions != null && outDimensions.length >= 2) {
            outDimensions[0] = scaled.getWidth();
            outDimensions[1] = scaled.getHeight();
        }
        if (scaled != bitmap) {
            scaled.recycle();
        }
        return written;
    }

    /**
     * Width and height that fit width x height inside maxWidth x maxHeight keeping the aspect
     * ratio. A size that already fits is returned as it is unless scaleUp is set, in which case
     * it is enlarged to touch the box. Neither side drops below 1.
     */
    public static int[] getScaledDimensions(int width, int height, int maxWidth, int maxHeight, boolean scaleUp) {
        if (width <= 0 || height <= 0) {
            return new int[]{width, height};
        }
        float scaleX = maxWidth > 0 ? maxWidth / (float) width : Float.MAX_VALUE;
        float scaleY = maxHeight > 0 ? maxHeight / (float) height : Float.MAX_VALUE;
        float scale = Math.min(scaleX, scaleY);
        if (scale == Float.MAX_VALUE || (scale >= 1f && !scaleUp)) {
            return new int[]{width, height};
        }
        return new int[]{Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale))};
    }

    /**
     * Like getScaledDimensions, with the box turned to the image: the image's shorter side is
     * bounded by shorterSide and its longer side by longerSide.
     */
    public static int[] resizeDimensions(int width, int height, int shorterSide, int longerSide, boolean scaleUp) {
        if (width > height) {
            return getScaledDimensions(width, height, longerSide, shorterSide, scaleUp);
        }
        return getScaledDimensions(width, height, shorterSide, longerSide, scaleUp);
    }

    /**
     * Scales the first bitmap given to execute to width x height in the background. The scaled bitmap
     * (a new one; the source is left alone) reaches onPostExecute, which subclasses override.
     */
    public static class ResizeTask extends AsyncTask<Bitmap, Void, Object> {
        protected final int width;
        protected final int height;

        public ResizeTask(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        protected Object doInBackground(Bitmap... bitmaps) {
            return Bitmap.createScaledBitmap(bitmaps[0], width, height, true);
        }
    }
}
