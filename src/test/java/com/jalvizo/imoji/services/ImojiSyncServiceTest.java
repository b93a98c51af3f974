/*
 * Runs ImojiSyncService once over a freshly made local group and imoji. It checks that both rows
 * end up SYNCED, that the group gains a server id and that the imoji stays linked to the same
 * group row. The server must then serve the uploaded thumb as PNG and return the imoji's tags by
 * its id. Before the service runs, the imoji is attached to the group and a 64x64 yellow bitmap is
 * saved for it.
 */
package com.jalvizo.imoji.services;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.activeandroid.query.Select;
import com.jalvizo.imoji.AppTestCase;
import com.jalvizo.imoji.models.Imoji;
import com.jalvizo.imoji.models.ImojiGroup;
import com.jalvizo.imoji.networking.ImojiApi;
import com.jalvizo.imoji.util.Utils;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class ImojiSyncServiceTest extends AppTestCase {

    @Test
    public void newGroupAndImojiAreCreatedUploadedAndAcked() throws Exception {
        logIn("demo", "demo1234");
        ImojiGroup group = ImojiGroup.instantiate("Created Imojis", "user_generated", true, Color.GREEN);
        Imoji imoji = new Imoji(new ArrayList<String>(Arrays.asList("sunny", "square")));
        imoji.imojiGroup = group;
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.YELLOW);
        // If the image could not be stored, the test stops here rather than failing later on the
        // thumb checks.
        assertTrue(ImojiImageService.saveBitmap(bitmap, imoji, RuntimeEnvironment.getApplication()));

        // handleIntent runs the service's work on the test thread, so the checks below see its
        // results without waiting.
        Robolectric.buildIntentService(ImojiSyncService.class,
                new Intent(RuntimeEnvironment.getApplication(), ImojiSyncService.class)).create().handleIntent();

        // executeSingle takes the first row, so the test expects this group and imoji to be the
        // only rows.
        ImojiGroup syncedGroup = new Select().from(ImojiGroup.class).executeSingle();
        assertEquals("SYNCED", syncedGroup.state);
        assertNotNull(syncedGroup.id);
        Imoji synced = new Select().from(Imoji.class).executeSingle();
        assertEquals("SYNCED", synced.state);
        // Compares local row ids: after the sync the imoji still points at the same group row.
        assertEquals(syncedGroup.getId(), synced.imojiGroup.getId());

        // The server now holds the uploaded thumb and finds the imoji by id.
        Response thumb = Utils.getHttpClient().newCall(new Request.Builder().url(synced.thumbImageUrl).build()).execute();
        assertTrue(thumb.isSuccessful());
        assertEquals("image/png", thumb.header("Content-Type"));
        // The tags come back for the server id in the order given at creation.
        assertEquals(Arrays.asList("sunny", "square"), ImojiApi.fetchImojis(
                Collections.singletonList(synced.getImojiId())).results.get(synced.getImojiId()).tags);
    }
}
