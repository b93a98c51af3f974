package com.jalvizo.imoji.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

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

    /**
     * Where images handed to other apps are written: a "share" folder beside the pictures, on
     * public storage so that the receiving app can read it.
     */
    public static File getShareDirectory() {
        File directory = new File(getPicturesDirectory(), "share");
        directory.mkdirs();
        return directory;
    }

    /**
     * A new, empty PNG file in the share directory.
     */
    public static File createShareImageFile() throws IOException {
        return File.createTempFile("imoji_" + timeStamp() + "_", ".png", getShareDirectory());
    }

    /**
     * Starts the camera app writing a full-size photo into a new image file, with the given
     * request code for the activity result. Returns the file's path.
     */
    public static String takePhoto(Activity activity, int requestCode) throws IOException {
        File photo = createImageFile();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        activity.startActivityForResult(intent, requestCode);
        return photo.getAbsolutePath();
    }

    /**
     * The newest image in the device's gallery that still exists as a file, or null.
     */
    public static File getLastGalleryImageFile(Context context) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.ImageColumns.DATA}, null, null,
                MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
        if (cursor == null) {
            return null;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).isFile()) {
                    return new File(path);
                }
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Local file path of a file: URI, or of a content: URI whose provider tells its data path;
     * null otherwise.
     */
    public static String getFilePath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
            return null;
        } catch (IllegalArgumentException e) {
            // The provider has no data column.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
