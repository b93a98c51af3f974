package com.jalvizo.imoji.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Files for photos taken and imojis saved, in the public pictures folder under the app's own
 * directory.
 */
public class MediaUtils {

    private static final String DIRECTORY_NAME = "Imoji";

    private static File getPicturesDirectory() {
        File directory = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), DIRECTORY_NAME);
        directory.mkdirs();
        return directory;
    }

    private static String timeStamp() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    /**
     * A new, empty file for the camera to write a photo into.
     */
    public static File createImageFile() throws IOException {
        return File.createTempFile("IMG_" + timeStamp() + "_", ".jpg", getPicturesDirectory());
    }

    /**
     * A file for a PNG saved to the gallery, or null when the folder can't be written.
     */
    public static File createGalleryFile() {
        File directory = getPicturesDirectory();
        return directory.canWrite() ? new File(directory, "imoji_" + timeStamp() + ".png") : null;
    }

    /**
     * Asks the media scanner to add the file, so that the gallery shows it.
     */
    public static void addToGallery(Context context, File file) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }
}
