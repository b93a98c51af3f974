/*
 * Picasso request handler that takes only requests carrying a WebpDummyTransformation marker. It
 * fetches them with the Picasso instance's downloader and decodes the bytes with Bifrost.decode.
 * The marker returns its bitmap unchanged, so its only effects are routing the request here and
 * adding "webp" to the cache key.
 */
package com.jalvizo.imoji.util;

import android.graphics.Bitmap;

import com.jalvizo.bifrost.Bifrost;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoUtils;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;
import com.squareup.picasso.Transformation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class PicassoWebpRequestHandler extends RequestHandler {
    private static final String logTag = PicassoWebpRequestHandler.class.getSimpleName();

    @Override
    public boolean canHandleRequest(Request data) {
        // A request with no transformations has a null list and is left to other handlers.
        if(data.transformations != null) {
            for(Transformation transformation : data.transformations) {
                if(transformation instanceof WebpDummyTransformation) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public RequestHandler.Result load(Request data, int networkPolicy) throws IOException {
        RequestHandler.Result result = null;

        Downloader.Response response = PicassoUtils
                .getDownloader(Picasso.with(Utils.getContext()))
                .load(data.uri, networkPolicy);

        // When the downloader already holds a decoded bitmap it is used directly and reported as
        // coming from disk.
        if (response.getBitmap() != null) {
            result = new RequestHandler.Result(response.getBitmap(), Picasso.LoadedFrom.DISK);
        } else if (response.getInputStream() != null) {
            InputStream inputStream = response.getInputStream();
            long contentLength = response.getContentLength();
            // The buffer starts at the content length when that is between 1 byte and 1 MiB, else
            // at 8192. E.g. 500000 stays 500000, while -1 (unknown) or 5 MiB start at 8192 and
            // grow as data arrives.
            int initialSize = contentLength > 0 && contentLength <= 1024 * 1024 ? (int) contentLength : 8192;
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream(initialSize);
            byte[] chunk = new byte[8192];
            try {
                while(true) {
                    int count = inputStream.read(chunk);
                    if(count == -1) {
                        break;
                    }

                    outputStream.write(chunk, 0, count);
                }
            } finally {
                // The stream is closed even when a read throws.
                inputStream.close();
            }

            byte[] bytes = outputStream.toByteArray();
            // Bifrost.decode takes a ByteBuffer, so the whole download is copied into a direct one
            // of exactly its length.
            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(bytes.length);
            byteBuffer.put(bytes);

            // A target size is passed only when both width and height are positive. Otherwise both
            // limits are Integer.MAX_VALUE, e.g. a resize to 200x0 decodes with no limit.
            Bitmap bitmap = Bifrost.decode(byteBuffer, data.targetWidth > 0 && data.targetHeight > 0 ?
                    data.targetWidth : Integer.MAX_VALUE,
                    data.targetWidth > 0 && data.targetHeight > 0 ? data.targetHeight : Integer.MAX_VALUE);
            result = new RequestHandler.Result(bitmap, Picasso.LoadedFrom.NETWORK);
        }

        // If the response had neither a bitmap nor a stream, null is returned.
        return result;
    }

    public static class WebpDummyTransformation implements Transformation {
        @Override
        public Bitmap transform(Bitmap source) {
            return source;
        }

        @Override
        public String key() {
            return "webp";
        }
    }
}
