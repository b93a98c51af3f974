package com.squareup.picasso;

import android.graphics.Bitmap;

/**
 * The app's own helper, not part of Picasso: it sits in Picasso's package to reach the
 * package-private members of Picasso 2.5.2 (the memory cache, the cache key of a request and the
 * dispatcher's downloader).
 */
public class PicassoUtils {

    /** The memory cache of the given Picasso instance. */
    public static Cache getCache(Picasso picasso) {
        return picasso.cache;
    }

    /**
     * Looks the request up in the memory cache only, under the key Picasso itself uses for it, and
     * returns null on a miss. Safe off the main thread: the key is built in its own buffer.
     */
    public static Bitmap getCachedBitmap(Picasso picasso, Request request) {
        return picasso.quickMemoryCacheCheck(Utils.createKey(request, new StringBuilder()));
    }

    /** The downloader the given Picasso instance loads network images with. */
    public static Downloader getDownloader(Picasso picasso) {
        return picasso.dispatcher.downloader;
    }
}
