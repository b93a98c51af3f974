package com.calroto.sdk.internal.persistence.sync;

import android.net.Uri;

/**
 * A message's URI with its stored index (null when it has none).
 */
public class Helper$MessageIndex {
    private final Uri uri;
    private final Integer index;

    public Helper$MessageIndex(Uri uri, Integer index) {
        this.uri = uri;
        this.index = index;
    }

    public Uri getUri() {
        return uri;
    }

    public Integer getIndex() {
        return index;
    }
}
