/*
 * Centered image span with an Imoji model attached after construction, so whoever reads the span
 * can recover which imoji it shows.
 */
package com.jalvizo.imoji.text;

import android.graphics.Bitmap;

import com.jalvizo.imoji.models.Imoji;

public class ImojiImageSpan extends CenteredImageSpan {

    private Imoji imoji;

    public ImojiImageSpan(Bitmap bitmap) {
        super(bitmap);
    }

    public Imoji getImoji() {
        return imoji;
    }

    public void setImoji(Imoji drawable) {
        this.imoji = drawable;
    }
}
