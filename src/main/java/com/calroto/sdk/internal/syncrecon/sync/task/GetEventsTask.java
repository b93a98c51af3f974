/*
 * Fetches many events in parallel, with one asynchronous request per sequence number per stream,
 * and stores every event that arrived in one batch insert. A CountDownLatch ties the callbacks to
 * the calling thread: each request counts down exactly once, on result, on error, or when starting
 * it throws, and getEvents blocks until the count reaches zero. Results go into a concurrent queue
 * because callbacks may run on other threads.
 */
package com.calroto.sdk.internal.syncrecon.sync.task;

import com.calroto.core.tasks.FailureEvent;
import com.calroto.core.tasks.Task;
import com.calroto.sdk.exceptions.LayerException;
import com.calroto.sdk.internal.syncrecon.sync.SyncMaster;
import com.calroto.transport.client.Connection;
import com.calroto.transport.client.Event;
import com.calroto.transport.client.TransportException;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;

public class GetEventsTask extends Task {
    private final Connection transport;
    private final SyncMaster.Persistence persistence;

    @Override
    protected final Object execute(Object obj) throws InterruptedException {
        return getEvents((Arg) obj);
    }

    public GetEventsTask(Connection transport, SyncMaster.Persistence persistence, Arg getEventsArgs) {
        super(getEventsArgs);
        this.transport = transport;
        this.persistence = persistence;
    }

	private Iterable<Event> getEvents(final Arg arg) throws InterruptedException {
        // The latch is sized by arg.getCount(), so that count must equal the total number of
        // sequence numbers across all entries; e.g. streams with sequences [1, 2] and [5] need a
        // count of 3.
        int membersCount = arg.getCount();

        @SuppressWarnings("UnnecessaryLocalVariable")
        final Map<UUID, List<Integer>> sequences = arg.getSequences();

        final CountDownLatch callsLatch = new CountDownLatch(membersCount);

        final ConcurrentLinkedQueue<Event> events = new ConcurrentLinkedQueue<>();

        for (final Map.Entry<UUID, List<Integer>> entry  : sequences.entrySet()) {
            final UUID streamId = entry.getKey();
            for (final Integer integer : entry.getValue()) {
                try {
                    this.transport.getEventAsync(streamId, integer.intValue(), new Connection.Callback() {
                        @Override
                        public final void onResult(Object result) {
                            Event event = (Event) result;
                            try {
                                event.setStreamId(streamId);

                                if (!event.hasPosition())
                                    event.setPosition(0);

                                if (!event.hasSequence())
                                    event.setSequence(integer.intValue());

                                events.add(event);
                            } finally {
                                callsLatch.countDown();
                            }
                        }

                        @Override
                        public final void onError(TransportException te) {
                            try {
                                reportFailure(new FailureEvent(GetEventsTask.this, new ErroredArg(streamId, integer), te.getMessage(), te));
                            } finally {
                                callsLatch.countDown();
                            }
                        }
                    });
                } catch (Exception e) {
                    // If starting the request throws, no callback will run, so the count for this
                    // request is released here.
                    reportFailure(new FailureEvent(this, new ErroredArg(streamId, integer), e.getMessage(), e));
                    callsLatch.countDown();
                }
            }
        }

        // wait until every request has either returned or failed
        callsLatch.await();
        // The queue is returned even when some requests failed, so the result holds only the
        // events that arrived; each failure was already reported on its own.
        Iterable<Event> iterable = events;

        try {
            this.persistence.insertEvents(events);
        } catch (LayerException e) {
            reportFailure(new FailureEvent(this, null, e.getMessage(), e));
            iterable = null;
        }

        return iterable;
    }
}
