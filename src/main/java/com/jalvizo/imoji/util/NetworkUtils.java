/*
 * Uploads a resized image with an HTTP PUT through the shared OkHttp client. uploadImage loads and
 * center-crops the image with Picasso, reports the final size through sizeArray, compresses it at
 * quality 100 in the given format and sends it with executeRequest, closing the response body
 * afterwards.
 */
package com.jalvizo.imoji.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class NetworkUtils {
    private static final String TAG = NetworkUtils.class.getSimpleName();

    /**
     * sizeArray needs at least two elements: width goes in index 0, height in index 1.
     */
    public static boolean uploadImage(Context context, Uri imageUri, Bitmap.CompressFormat jpeg, String uri, int widthSetting, int heightSetting, int[] sizeArray) {
        boolean result = false;
        try {
            ContentResolver cr = context.getContentResolver();
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            // The content type sent is whatever the resolver reports for imageUri; none when it
            // reports no type.
            String type = cr.getType(imageUri);
            // Picasso's get() blocks until the bitmap is loaded, so this must run off the main
            // thread.
            Bitmap scaledBitmap = Picasso.with(context).load(imageUri).resize(widthSetting, heightSetting).centerCrop().get();
            sizeArray[0] = scaledBitmap.getWidth();
            sizeArray[1] = scaledBitmap.getHeight();
            ByteArrayOutputStream bos = new ByteArrayOutputStream(64000);
            scaledBitmap.compress(jpeg, 100, bos);
            byte[] data = bos.toByteArray();

            final RequestBody requestBody = RequestBody.create(type != null ? MediaType.parse(type) : null, data);
            Response r = NetworkUtils.executeRequest(requestBody, uri);
            try {
                result = r.isSuccessful();
                if (!result) {
                    Log.w(TAG, "upload failed");
                }
            } finally {
                // Closing the body releases the connection even when the upload failed.
                r.body().close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Returns false on any IOException or a non-2xx response.
        return result;
    }

    /**
     * Runs synchronously; the caller owns the returned response and must close its body.
     */
    public static Response executeRequest(RequestBody body, String uri) throws IOException {
        Request request = new Request.Builder().put(body).url(uri).build();
        return Utils.getHttpClient().newCall(request).execute();
    }
}
