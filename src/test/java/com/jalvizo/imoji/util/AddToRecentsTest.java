/*
 * Checks that adding the same imoji to recents twice leaves one non-syncable copy in the Recent
 * Imojis group and posts one ImojiAddedToRecents event. RecentsSubscriber is registered on the
 * default EventBus to count those events. doInBackground is called directly, so the task's work
 * runs on the test thread.
 */
package com.jalvizo.imoji.util;

import com.activeandroid.query.Select;
import com.jalvizo.imoji.AppTestCase;
import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.models.Imoji;
import com.jalvizo.imoji.models.ImojiGroup;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;

public class AddToRecentsTest extends AppTestCase {

    /** Counts what the recents task posts, as the imoji tab receives it. */
    public static class RecentsSubscriber {
        /**
         * Incremented once per event received.
         */
        int added;

        public void onEvent(Events.ImojiTab.ImojiAddedToRecents event) {
            added++;
        }
    }

    @Test
    public void recentsKeepOneCopyOfAnImoji() {
        ImojiGroup recents = ImojiGroup.instantiate("Recent Imojis", "unspecified", false, 0xff0000ff);
        Imoji imoji = new Imoji(new ArrayList<String>(Arrays.asList("sent")));
        imoji.setImojiId("sent-1");
        RecentsSubscriber subscriber = new RecentsSubscriber();
        EventBus.getDefault().register(subscriber);

        // What Utils.addImojiToRecents runs on the pool, each time an imoji is sent.
        new AddToRecentsTask(imoji).doInBackground();
        // The second run finds the copy already there and, as the checks below require, adds no
        // row and posts no event.
        new AddToRecentsTask(imoji).doInBackground();

        // Matches on the recents group's local id, so only copies in that group count.
        List<Imoji> copies = new Select().from(Imoji.class).where("imoji_group=?", recents.getId()).execute();
        assertEquals(1, copies.size());
        assertEquals("sent-1", copies.get(0).getImojiId());
        assertEquals(false, copies.get(0).isSyncable);
        // One event for two runs.
        assertEquals(1, subscriber.added);
    }
}
