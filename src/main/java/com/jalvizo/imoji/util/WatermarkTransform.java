/*
 * Picasso transformation used by saveImojiToGallery: it outlines the imoji in white through
 * ImojiOutline and draws a small gray text label near the bottom-right corner of the outlined
 * bitmap, then recycles the source.
 */
package com.jalvizo.imoji.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextPaint;

import com.jalvizo.imoji.renderscript.ImojiOutline;
import com.squareup.picasso.Transformation;

final class WatermarkTransform implements Transformation {
    final Context context;

    WatermarkTransform(Context context) {
        this.context = context;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        ImojiOutline outline = new ImojiOutline(context, source, Color.WHITE);
        Bitmap result = outline.createOutline();
        Canvas canvas = new Canvas(result);
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(30);
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.GRAY);
        // The text starts 160 pixels from the right edge with its baseline 10 pixels above the
        // bottom; both are clamped to 0 for small bitmaps.
        canvas.drawText("@exampleapp", Math.max(result.getWidth() - 160,0),
                Math.max(result.getHeight() - 10, 0), textPaint);
        // Picasso requires a transformation that returns a new bitmap to recycle the source
        // itself.
        source.recycle();
        return result;
    }

    @Override
    public String key() { return "outline_" + Color.WHITE; }
}
