/*
 * Draws a bitmap as an inline replacement for a span of text, centered vertically in its line.
 * getSize and draw both go through getDrawable, which builds a BitmapDrawable sized to the bitmap
 * and caches it weakly, so it is rebuilt whenever it has been collected.
 */
package com.jalvizo.imoji.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

import com.jalvizo.imoji.util.Utils;

import java.lang.ref.WeakReference;

public class CenteredImageSpan extends ReplacementSpan {
    protected Bitmap bitmap;
    /**
     * Held weakly so the drawable can be freed between layout passes; getDrawable recreates it on
     * demand.
     */
    private WeakReference<Drawable> cachedDrawable;

    public CenteredImageSpan(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Drawable createDrawable() {

        final Drawable drawable = new BitmapDrawable(Utils.getResources(), bitmap);
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Negative intrinsic sizes are clamped to 0, so the bounds always have a non-negative
        // width and height.
        drawable.setBounds(0, 0, width > 0 ? width : 0, height > 0 ? height : 0);
        return drawable;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        // The advance equals the intrinsic width, and fm is left untouched, so this span never
        // changes the line's height.
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        Drawable d = getDrawable();
        canvas.save();
        int topAdvance = d.getIntrinsicHeight() / 2;
        int top1 = paint.getFontMetricsInt().top;
        int bottom1 = paint.getFontMetricsInt().bottom;

        // center the drawable vertically within the line
        int transY = bottom - top;
        // The offset is top + (max(line height, image height) - image height) / 2; with top 0,
        // bottom 60 and an image 40 tall it is 10, and an image taller than the line starts at
        // top.
        if (transY < d.getIntrinsicHeight()) {
            transY = d.getIntrinsicHeight();
        }

        transY -= d.getIntrinsicHeight();
        transY /= 2;
        transY += top;

        canvas.translate(x, transY);
        d.draw(canvas);
        canvas.restore();
    }


    private Drawable getDrawable() {
        Drawable drawable = null;

        if (cachedDrawable != null) {
            drawable = cachedDrawable.get();
        }
        if (drawable == null) {
            drawable = createDrawable();
            cachedDrawable = new WeakReference<Drawable>(drawable);
        }

        return drawable;
    }
}
