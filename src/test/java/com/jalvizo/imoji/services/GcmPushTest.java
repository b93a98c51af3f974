/*
 * Tests push handling end to end under Robolectric. The deliver helper broadcasts a GCM-style
 * intent with message and metadata extras and idles the main looper so the receiver runs. If that
 * starts a service, the helper checks that it is ImojiGcmIntentService and runs its onHandleIntent
 * on a worker thread. It then reads notification 1 from the shadowed NotificationManager. The
 * tests check the notification's text, its square icon, and the MainActivity intent with the
 * search query, then check that a registration intent shows nothing and that an unknown imoji gets
 * no icon.
 */
package com.jalvizo.imoji.services;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.jalvizo.imoji.AppTestCase;
import com.jalvizo.imoji.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Push messages that the system hands to the app's GCM receiver. */
public class GcmPushTest extends AppTestCase {

    /**
     * The application every step of deliver goes through: broadcasts, started services and the
     * notification manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Broadcasts a GCM intent as the system does, and runs the service it starts, if any. */
    private Notification deliver(String action, String message, String metadata) throws Exception {
        Intent push = new Intent(action).addCategory(app.getPackageName())
                .putExtra("from", "1234567890").putExtra("collapse_key", "do_not_collapse")
                .putExtra("message", message).putExtra("metadata", metadata);
        app.sendBroadcast(push);
        // sendBroadcast only queues the intent; idling the main looper runs the receiver before
        // the started-service check.
        shadowOf(Looper.getMainLooper()).idle();
        // Null when no receiver started a service, as with the registration intent; the lookup
        // below then finds no notification.
        final Intent started = shadowOf(app).getNextStartedService();
        if (started != null) {
            assertEquals(ImojiGcmIntentService.class.getName(), started.getComponent().getClassName());
            final ImojiGcmIntentService service =
                    Robolectric.buildIntentService(ImojiGcmIntentService.class, started).create().get();
            // An IntentService handles its intents on its own worker thread.
            Thread worker = new Thread(new Runnable() {
                public void run() {
                    service.onHandleIntent(started);
                }
            });
            worker.start();
            // Waits at most ten seconds; a worker still running then may not have posted the
            // notification yet.
            worker.join(10000);
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only id 1 is read, so a notification posted under another id reads as null.
        return shadowOf(manager).getNotification(1);
    }

    @Test
    public void pushShowsTheImojiAndOpensTheApp() throws Exception {
        logIn("demo", "demo1234");
        Notification shown = deliver("com.google.android.c2dm.intent.RECEIVE", "Your friend sent an imoji",
                "{\"imojiId\":\"seed-red-circle\",\"searchQuery\":\"happy\"}");

        assertEquals("Your friend sent an imoji", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The imoji's thumb, outlined: a square icon.
        Bitmap icon = shown.getLargeIcon().getBitmap();
        assertEquals(icon.getWidth(), icon.getHeight());
        // getSavedIntent reads the intent wrapped by the PendingIntent, so the test sees which
        // activity a tap opens and the searchQuery carried over from the metadata.
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("happy", opens.getStringExtra("SEARCH_QUERY_BUNDLE_ARG_KEY"));
    }

    @Test
    public void onlyPushMessagesShowANotificationAndOnlyServedImojisAnIcon() throws Exception {
        logIn("demo", "demo1234");
        // GCM's registration answer reaches no receiver of the app.
        assertNull(deliver("com.google.android.c2dm.intent.REGISTRATION", null, null));
        Notification shown = deliver("com.google.android.c2dm.intent.RECEIVE", "Gone",
                "{\"imojiId\":\"no-such-imoji\"}");
        assertEquals("Gone", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNull(shown.getLargeIcon());
    }
}
