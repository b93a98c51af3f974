/*
 * Image span that also carries a media id and a list position. Both are plain fields set through
 * the setters and default to 0.
 */
package com.jalvizo.imoji.text;

import android.content.Context;
import android.graphics.Bitmap;

public class GalleryMediaSpan extends CenteredImageSpan {

    private long mediaId;
    private int position;

    public GalleryMediaSpan(Context context, Bitmap bitmap, int position) {
        super(bitmap);
    }

    public long getMediaId() {
        return mediaId;
    }

    public void setMediaId(long payload) {
        this.mediaId = payload;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }


}
