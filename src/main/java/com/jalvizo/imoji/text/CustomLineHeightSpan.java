/*
 * Raises a line's font metrics to a minimum height by growing ascent, descent, top and bottom
 * equally.
 */
package com.jalvizo.imoji.text;

import android.graphics.Paint;
import android.text.style.LineHeightSpan;

public class CustomLineHeightSpan implements LineHeightSpan {
    int minHeight;

    public CustomLineHeightSpan(int minHeight) {
        this.minHeight = minHeight;
    }

    @Override
    public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int v, Paint.FontMetricsInt fm) {
        float asci = fm.ascent / fm.descent;
        final int height = fm.bottom - fm.top;
        if (height < minHeight) {
            // With a height of 30 and a minimum of 40, delta 10 moves each side by 5; an odd delta
            // such as 11 moves each by 5, giving 39.
            int delta = minHeight - height;
            fm.ascent -= delta / 2;
            fm.descent += delta / 2;
            fm.top -= delta / 2;
            fm.bottom += delta / 2;
        }
    }
}
