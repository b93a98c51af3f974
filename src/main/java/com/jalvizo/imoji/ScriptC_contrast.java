package com.jalvizo.imoji;

import android.graphics.Bitmap;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

/**
 * Stands in for the class RenderScript generates from the app's contrast.rs, which is missing.
 * The kernel is done in plain Java on the allocations' pixels: each channel, alpha included, is
 * pushed away from mid-grey by the contrast factor, c' = (c - 127.5) * contrast + 127.5, clamped
 * to 0..255. ImojiSmoother uses it to harden the edge of a blurred mask.
 */
public class ScriptC_contrast {
    private final RenderScript mRS;
    private float mContrast = 1.0f;

    public ScriptC_contrast(RenderScript rs) {
        mRS = rs;
    }

    public void setContrast(float contrast) {
        mContrast = contrast;
    }

    public float getContrast() {
        return mContrast;
    }

    public void applyContrast(Allocation in, Allocation out) {
        int width = in.getType().getX();
        int height = in.getType().getY();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        in.copyTo(bitmap);

        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = (contrast(p >>> 24) << 24) | (contrast((p >> 16) & 0xff) << 16)
                    | (contrast((p >> 8) & 0xff) << 8) | contrast(p & 0xff);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        out.copyFrom(bitmap);
        bitmap.recycle();
    }

    private int contrast(int channel) {
        int value = Math.round((channel - 127.5f) * mContrast + 127.5f);
        return Math.max(0, Math.min(255, value));
    }
}
