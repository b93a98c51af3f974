/*
 * Posts a list of events through the connection, one send per event, each with its own callback.
 * It then blocks on a latch until every send has resolved and returns only the events that
 * succeeded. On success, the fields the server returned are copied onto the local event object,
 * which is then saved when persistence is present. Each failure reports a FailureEvent against
 * this task. An unrecoverable error also deletes the local copy of the event.
 */
package com.calroto.sdk.internal.syncrecon.sync.task;

import com.calroto.scheduler.task.FailureEvent;
import com.calroto.scheduler.task.Task;
import com.calroto.sdk.exceptions.LayerException;
import com.calroto.sdk.internal.syncrecon.sync.SyncMaster.Persistence;
import com.calroto.transport.client.Connection;
import com.calroto.transport.client.RemoteEvent;
import com.calroto.transport.client.TransportException;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Post locally-generated Events to the server, updating the locally cached Events with any results.
 */
public class PostEventsTask extends Task {
    private final Connection transport;
    /**
     * May be null; every use below checks for null first, so the task can post without any local
     * storage.
     */
    final Persistence persistence;

    public PostEventsTask(Connection transport, Persistence persistence, List<RemoteEvent> events) {
        // The list becomes the task input; run casts its input back to List<RemoteEvent>, so any
        // other input type fails with a ClassCastException.
        super(events);
        this.transport = transport;
        this.persistence = persistence;
    }

    @Override
    protected final Object run(Object input) throws InterruptedException {
        return postEvents((List<RemoteEvent>) input);
    }

    private Iterable<RemoteEvent> postEvents(List<RemoteEvent> events) throws InterruptedException {
        // Holds only events whose onSuccess finished without a LayerException; this list is the
        // task result.
        final List<RemoteEvent> posted = new LinkedList<RemoteEvent>();
        // The count equals the number of events, and each event must count down once: in the
        // onSuccess finally, the onError finally, or the sendEvent catch. Otherwise await never
        // returns. An empty list gives a count of zero, so await returns at once with an empty
        // result. Example: with three events where one save throws, posted ends with two events.
        final CountDownLatch latch = new CountDownLatch(events.size());

        for (final RemoteEvent event : events) {
            Connection.Callback<RemoteEvent> callback = new Connection.Callback<RemoteEvent>() {
                @Override
                public final void onSuccess(RemoteEvent result) {
                    // Only fields the server actually reported overwrite local ones; a result
                    // carrying an id but no status keeps the local status.
                    try { // Update local event with any interesting server data
                        if (result.hasId()) {
                            event.setId(result.id);
                        }
                        if (result.hasSequence()) {
                            event.sequence = result.sequence;
                        }
                        if (result.hasCreatedAt()) {
                            event.setCreatedAt(result.createdAt);
                        }
                        if (result.hasPayload()) {
                            event.setPayload(result.getPayload());
                        }
                        if (result.hasStatus()) {
                            event.setStatus(result.status);
                        }
                        if (persistence != null) {
                            // The save runs before the add, so if it throws LayerException the
                            // event is reported as failed and is not returned as posted.
                            persistence.saveEvents(Arrays.asList(event));
                        }
                        posted.add(event);
                    } catch (LayerException ex) {
                        fail(new FailureEvent(PostEventsTask.this, event, ex.getMessage(), ex));
                    } finally {
                        // The finally keeps the latch moving even when the save throws.
                        latch.countDown();
                    }
                }

                @Override
                public final void onError(TransportException ex) {
                    try {
                        // The three retryable types only report failure and leave the stored event
                        // in place. A type not listed here reports nothing, but the finally still
                        // counts down.
                        switch (ex.getType()) {
                            case RETRYABLE_RECERTIFIABLE:
                            case RETRYABLE_CHALLENGE:
                            case RETRYABLE_UNKNOWN:
                                // failed, but reschedulable
                                fail(new FailureEvent(PostEventsTask.this, event, ex.getMessage(), ex));
                                break;

                            case UNRECOVERABLE:
                                // un-reschedulable
                                if (persistence != null) {
                                    try {
                                        // Deletion errors are printed and swallowed, so the
                                        // failure is still reported and the latch still counts
                                        // down.
                                        persistence.deleteEvent(event.getId());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                fail(new FailureEvent(PostEventsTask.this, event, ex.getMessage(), ex));
                                break;
                        }
                    } finally {
                        latch.countDown();
                    }
                }
            };

            try {
                transport.sendEvent(event.getPath(), event, callback);
            } catch (Exception ex) {
                ex.printStackTrace();
                fail(new FailureEvent(this, event, ex.getMessage(), ex));
                latch.countDown();
            }
        }

        // Blocks the running thread until every event has resolved; an interrupt propagates out of
        // run.
        latch.await();
        return posted;
    }
}
