/*
 * Checks that starting a session with an unknown stored token ends in a failure event: the test
 * registers a subscriber on the default EventBus, stores the token under the preference key "a",
 * starts the session, and waits until the subscriber has collected an event whose response is not
 * a success.
 */
package com.jalvizo.imoji;

import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.networking.ImojiApi;
import com.jalvizo.imoji.util.SharedPreferenceManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertFalse;

public class ImojiApiTest extends AppTestCase {

    /** Collects what the API posts on the bus, as the app's screens receive it. */
    public static class Subscriber {
        /**
         * Filled by onEvent, which EventBus finds by its name and parameter type; the test's wait
         * condition reads it.
         */
        final List<Object> events = new ArrayList<Object>();

        public void onEvent(Events.StartSession.OnFailure event) {
            events.add(event);
        }
    }

    private final Subscriber subscriber = new Subscriber();

    @Test
    public void unknownTokenFailsTheSession() throws Exception {
        EventBus.getDefault().register(subscriber);
        SharedPreferenceManager.putString("a", "unknown-token");
        ImojiApi.startSession(false);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !subscriber.events.isEmpty();
            }
        });
        // Only OnFailure events are ever added, so the first element can be cast to that type.
        Events.StartSession.OnFailure failure = (Events.StartSession.OnFailure) subscriber.events.get(0);
        assertFalse(failure.response.isSuccess());
    }
}
