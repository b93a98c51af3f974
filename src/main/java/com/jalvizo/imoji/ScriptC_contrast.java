package com.jalvizo.imoji;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

/**
 * Stands in for the class RenderScript generates from the app's contrast.rs, which is missing.
 * The kernel is done in plain Java on the allocation's cells as RenderScript hands them to a
 * kernel (premultiplied, four bytes each): each channel, alpha included, is pushed away from
 * mid-grey by the contrast factor, c' = (c - 127.5) * contrast + 127.5, clamped to 0..255.
 * ImojiSmoother uses it to harden the edge of a blurred mask; only the alpha it leaves matters
 * there, since the blend that follows reads the mask's alpha alone.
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

    public void applyContrast(Allocation in, Allocation out) {
        byte[] cells = new byte[in.getType().getX() * in.getType().getY() * 4];
        in.copyTo(cells);
        for (int i = 0; i < cells.length; i++) {
            cells[i] = (byte) contrast(cells[i] & 0xff);
        }
        out.copyFrom(cells);
    }

    private int contrast(int channel) {
        int value = Math.round((channel - 127.5f) * mContrast + 127.5f);
        return Math.max(0, Math.min(255, value));
    }
}
