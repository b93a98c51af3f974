/*
 * Draws an outline around a bitmap's content. The source is drawn into the centre of a larger
 * transparent-padded bitmap, and the native outline routine then works on that padded bitmap in
 * place before it is returned.
 */
package com.jalvizo.imoji.renderscript;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.util.Utils;

public class ImojiOutline {

    private Bitmap source;
    private Bitmap outlined;
    private int outlineColor;
    private Context context;

    public ImojiOutline(Context context, Bitmap source, int outlineColor) {
        this.source = source;
        this.outlineColor = outlineColor;
        this.context = context;
    }

    public Bitmap createOutline() {
        System.nanoTime();

        int dimen = Math.max(source.getWidth(), source.getHeight());
        int radius1 = Math.max(1, dimen / 50);
        int radius2 = Math.max(1, dimen / 30);
        int max = Math.max(source.getWidth(), source.getHeight());
        int padding = Math.max(1, max / 30);

        // The canvas grows by 4*padding2 on each axis and the source sits 2*padding2 in. For
        // example, a 300-pixel-wide source gives radius1 6, radius2 10, padding 10 and padding2
        // 26, so the width becomes 404 and the offset 52.
        int padding2 = padding + radius2 + radius1;

        int strokeWidth = Utils.getDimenPixelSize(R.dimen.dim_1dp);

        outlined = Bitmap.createBitmap(source.getWidth() + 4 * padding2, source.getHeight() + 4 * padding2, source.getConfig());

        Canvas canvas = new Canvas(outlined);
        canvas.drawBitmap(source, (2 * padding2), (2 * padding2), null);

        // The arguments map in order to innerRadius, innerColor, outerRadius, outerOffset,
        // strokeWidth and alphaThreshold, and the int result is ignored.
        NativeOutline.perform(outlined, radius1, outlineColor, radius2, 0, strokeWidth, 0x80000000);

        System.nanoTime();

        return outlined;
    }

}
