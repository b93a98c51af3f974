/*
 * Writes a small file into the app's files folder, asks the support FileProvider for a content Uri
 * under the app's authority, and reads it back through the ContentResolver as another app would:
 * first the name and size columns, then the bytes.
 */
package com.jalvizo.imoji;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The provider that hands the images sharing writes to other apps. */
public class FileProviderTest extends AppTestCase {

    @Test
    public void anotherAppReadsASharedImage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Where sharing writes the image it hands over.
        File shared = new File(app.getFilesDir(), "imoji.png");
        // Only the length and the exact bytes are checked, so the content need not be a whole
        // image.
        byte[] png = { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 1, 2, 3 };
        try (OutputStream out = new FileOutputStream(shared)) {
            out.write(png);
        }
        // getUriForFile throws unless the file lies under one of the paths configured for that
        // authority.
        Uri uri = android.support.v4.content.FileProvider.getUriForFile(app,
                "com.jalvizo.fbmessenger.fileprovider", shared);

        Cursor cursor = app.getContentResolver().query(uri, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("imoji.png", cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
        assertEquals(png.length, cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        // Apps that read a file path find the column they ask for.
        assertTrue(cursor.getColumnIndex("_data") >= 0);
        cursor.close();

        ByteArrayOutputStream read = new ByteArrayOutputStream();
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            byte[] buffer = new byte[64];
            // Reads until read returns -1; the loop does not rely on one 64-byte read holding the
            // whole file.
            for (int n; (n = in.read(buffer)) > 0; ) read.write(buffer, 0, n);
        }
        assertArrayEquals(png, read.toByteArray());
    }
}
