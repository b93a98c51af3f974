/*
 * Exercises local storage against the database the tests run on. It covers the lookups for the two
 * built-in imoji groups and the start-up task that resets rows left marked as transacting. It also
 * covers ProcessSafeDbTransaction's lock, which must run the bodies of two threads one after the
 * other and must let a later transaction run after one that threw.
 */
package com.jalvizo.imoji;

import com.activeandroid.query.Select;
import com.jalvizo.imoji.database.ProcessSafeDbTransaction;
import com.jalvizo.imoji.models.Imoji;
import com.jalvizo.imoji.models.ImojiGroup;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class LocalDataTest extends AppTestCase {

    @Test
    public void savedBuiltInGroupsAreFoundByTheirLookups() {
        // MainActivity creates the built-in groups only when its lookups find none.
        assertNull(ImojiGroup.getCreatedGroup());
        ImojiGroup created = ImojiGroup.instantiate("Created Imojis", "user_generated", true, 0xff00ff00);
        ImojiGroup.instantiate("Recent Imojis", "unspecified", false, 0xff0000ff);

        // After clearGroups, both lookups must still find the saved groups and the table must hold
        // exactly two rows, so each instantiate call saved one row.
        ImojiGroup.clearGroups();
        assertEquals(created.getId(), ImojiGroup.getCreatedGroup().getId());
        assertEquals("Recent Imojis", ImojiGroup.getRecentsGroup().title);
        assertEquals(2, new Select().from(ImojiGroup.class).execute().size());
    }

    @Test
    public void startClearsRowsLeftTransacting() {
        ImojiGroup group = ImojiGroup.instantiate();
        // The group and its imoji are both saved flagged as transacting, as a transaction stopped
        // part way would leave them.
        group.isTransacting = true;
        group.save();
        Imoji imoji = new Imoji(new ArrayList<String>(Arrays.asList("left", "over")));
        imoji.imojiGroup = group;
        imoji.isTransacting = true;
        imoji.save();

        // Called directly on the test thread, so the reset has finished before the assertions run.
        new ClearTransactingTask(ImojiApplication.getInstance()).doInBackground();

        assertEquals(0, new Select().from(ImojiGroup.class).where("is_transacting=?", true).execute().size());
        Imoji reloaded = new Select().from(Imoji.class).executeSingle();
        assertEquals(false, reloaded.isTransacting);
        // The imoji row must still exist with its tags intact, and only its flag must be cleared,
        // while no group stays flagged.
        assertEquals(Arrays.asList("left", "over"), reloaded.tags);
    }

    @Test
    public void transactionsOfTwoThreadsRunOneAfterTheOther() throws Exception {
        // The sync service and the recents task transact from their own threads of one process.
        final CountDownLatch inside = new CountDownLatch(1);
        // The first thread counts down inside once its body holds the lock. Release keeps that
        // body waiting until the second thread has had time to try.
        final CountDownLatch release = new CountDownLatch(1);
        final AtomicInteger ran = new AtomicInteger();
        // How many bodies had run when the first ended its body: 1 unless the second ran inside it.
        final AtomicInteger ranAtFirstEnd = new AtomicInteger();
        Thread first = new Thread(new Runnable() {
            public void run() {
                ProcessSafeDbTransaction.executeTransaction(new ProcessSafeDbTransaction() {
                    public void run() {
                        inside.countDown();
                        try {
                            release.await();
                        } catch (InterruptedException e) {
                            throw new IllegalStateException(e);
                        }
                        ranAtFirstEnd.set(ran.incrementAndGet());
                    }
                });
            }
        });
        Thread second = new Thread(new Runnable() {
            public void run() {
                ProcessSafeDbTransaction.executeTransaction(new ProcessSafeDbTransaction() {
                    public void run() {
                        ran.incrementAndGet();
                    }
                });
            }
        });
        first.start();
        inside.await();
        second.start();
        // Gives the second thread up to 200 ms while the first body still holds the lock. If it
        // got in anyway, ran would already be 1 when the first body increments, so ranAtFirstEnd
        // would be 2.
        second.join(200);
        release.countDown();
        first.join();
        second.join();
        assertEquals(2, ran.get());
        assertEquals(1, ranAtFirstEnd.get());
    }

    @Test
    public void aTransactionThatThrowsLeavesTheLockToTheNext() {
        // No try surrounds this call, so the test passes only if the thrown exception does not
        // propagate out of executeTransaction.
        ProcessSafeDbTransaction.executeTransaction(new ProcessSafeDbTransaction() {
            public void run() {
                throw new IllegalStateException("failed transaction");
            }
        });
        final AtomicInteger ran = new AtomicInteger();
        ProcessSafeDbTransaction.executeTransaction(new ProcessSafeDbTransaction() {
            public void run() {
                ran.incrementAndGet();
            }
        });
        // A count of 1 shows that the failed body gave up the lock, so the next transaction got it
        // instead of waiting forever.
        assertEquals(1, ran.get());
    }
}
