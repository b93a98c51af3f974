/*
 * Fetches one event from the server by stream id and sequence number and stores it locally.
 * execute unpacks an Arg; getEvent makes a blocking call, fills in fields the response may lack,
 * inserts the event and returns it, or returns null after reporting a failure.
 */
package com.calroto.sdk.internal.syncrecon.sync.task;

import com.calroto.core.tasks.FailureEvent;
import com.calroto.core.tasks.Task;
import com.calroto.sdk.exceptions.LayerException;
import com.calroto.sdk.internal.syncrecon.sync.SyncMaster;
import com.calroto.transport.client.Connection;
import com.calroto.transport.client.Event;
import com.calroto.transport.client.TransportException;

import java.util.Arrays;
import java.util.UUID;

import org.json.JSONException;

public class GetEventTask extends Task {
    private Connection transport;
    private SyncMaster.Persistence persistence;

    @Override
    protected final Object execute(Object obj) throws JSONException {
        return getEvent((Arg) obj);
    }

    private Event getEvent(Arg arg) throws JSONException {
        Event event;
        try {
            // Arg holds the sequence as an Integer that is unboxed here, so a null sequence throws
            // instead of being reported as a failure.
            event = this.transport.getEvent(arg.getStreamId(), arg.getSequence().intValue());
        } catch (TransportException te) {
            reportFailure(new FailureEvent(this, arg, te.getMessage(), te));
            return null;
        }

        try {
            // The stream id always comes from the argument. A missing position defaults to 0 and a
            // missing sequence falls back to the requested one, e.g. a request for sequence 7
            // stores an event with sequence 7.
            event.setStreamId(arg.getStreamId());
            if (!event.hasPosition())
                event.setPosition(0);
            if (!event.hasSequence())
                event.setSequence(arg.getSequence().intValue());
            this.persistence.insertEvents(Arrays.asList(event));
        } catch (LayerException re) {
            reportFailure(new FailureEvent(this, arg, re.getMessage(), re));
            event = null;
        }

        return event;
    }

    protected GetEventTask(Connection transport, SyncMaster.Persistence persistence, Arg arg) {
        super(arg);
        this.transport = transport;
        this.persistence = persistence;
    }

    /**
     * Immutable pair of stream id and sequence, passed as the task argument and echoed in failure
     * events.
     */
    public static final class Arg {
        private UUID streamId;
        private Integer sequence;

        public Arg(UUID streamId, Integer sequence) {
            this.streamId = streamId;
            this.sequence = sequence;
        }

        public final UUID getStreamId() {
            return streamId;
        }

        public final Integer getSequence() {
            return sequence;
        }

        @Override
        public final String toString() {
            return "Arg{mStreamId=" + this.streamId + ", mSeq=" + this.sequence + "}";
        }
    }
}
