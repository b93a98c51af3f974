/*
 * Centered image span carrying one value of any type, set and read through setPayload and
 * getPayload.
 */
package com.jalvizo.imoji.text;

import android.content.Context;
import android.graphics.Bitmap;

public class PayloadImageSpan<T> extends CenteredImageSpan {

    private T payload;

    public PayloadImageSpan(Context context, Bitmap bitmap, int resourceId) {
        super(bitmap);
    }

    public T getPayload() {
        return payload;
    }

    public void setPayload(T drawable) {
        this.payload = drawable;
    }


}
