/*
 * Picasso Transformation that swaps each loaded bitmap for an outlined copy built by ImojiOutline
 * in the configured colour.
 */
package com.jalvizo.imoji.util;

import android.graphics.Bitmap;

import com.jalvizo.imoji.renderscript.ImojiOutline;
import com.squareup.picasso.Transformation;

public class ImojiOutlineTransformation implements Transformation {
    private static final String logTag = ImojiOutlineTransformation.class.getSimpleName();
    private int outlineColor;
    private int padding;

    public ImojiOutlineTransformation() {

    }

    public ImojiOutlineTransformation(int padding, int outlineColor) {
        this.outlineColor = outlineColor;
        this.padding = padding;
    }

    ImojiOutlineTransformation(Builder builder) {
        this.outlineColor = builder.outlineColor;
        this.padding = builder.padding;
    }

    @Override public Bitmap transform(Bitmap source) {
        Bitmap output = new ImojiOutline(Utils.getContext(), source, outlineColor).createOutline();
        // Picasso expects a transformation that returns a new bitmap to recycle its input, so
        // source must not be used after this point.
        source.recycle();

        return output;
    }

    /**
     * Picasso caches by this key, so instances with equal colour and padding share cached results.
     */
    @Override public String key() {
        return "outlineColor" + outlineColor + "padding" + padding;
    }

    /**
     * The builder sets only the colour, so padding stays 0, and an unset colour stays 0, which
     * Android reads as transparent.
     */
    public static final class Builder {
        int outlineColor;
        int padding;

        public Builder() {

        }

        public Builder setOutlineColor(int color) {
            this.outlineColor = color;
            return this;
        }

        public ImojiOutlineTransformation build() {
            return new ImojiOutlineTransformation(this);
        }
    }
}
