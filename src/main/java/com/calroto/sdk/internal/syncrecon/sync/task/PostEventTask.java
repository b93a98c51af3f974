/*
 * Posts one event to its conversation on the server, copies the fields the server returned onto
 * the local event, and stores it. Retryable errors are reported and yield null without touching
 * storage; an unrecoverable error first purges the stream's stored events.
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

import org.json.JSONException;

public class PostEventTask extends Task {
    private Connection transport;
    private SyncMaster.Persistence persistence;

    @Override
    protected final Object execute(Object obj) throws JSONException {
        return postEvent((Event) obj);
    }

    private Event postEvent(Event event) throws JSONException {
        Event res;
        try {
            res = this.transport.postEvent(event.getConversationId(), event);
        } catch (TransportException te) {
            switch (te.getErrorType()) {
                case RETRYABLE_RECERTIFIABLE:
                case RETRYABLE_CHALLENGE:
                case RETRYABLE_UNKNOWN:
                    reportFailure(new FailureEvent(this, event, te.getMessage(), te));
                    return null;
                case UNRECOVERABLE:
                    this.persistence.purgeStreamEvents(event.getStreamId());
                    reportFailure(new FailureEvent(this, event, te.getMessage(), te));
                    return null;
                default:
                    res = null;
            }
        }

        // Only fields the response actually carries overwrite the local event, so values the
        // server left out keep their local settings.
        if (res.hasSequence())
            event.setSequence(res.sequence);

        if (res.hasVersion())
            event.version = res.version;

        if (res.hasPayload())
            event.setPayload(res.payload);

        if (res.hasMetadata())
            event.setMetadata(res.getMetadata());

        if (res.hasCreatedAt())
            event.setCreatedAt(res.createdAt);

        try {
            // The merged local event, not the response, is what gets stored and returned; a
            // storage failure is reported and yields null.
            this.persistence.insertEvents(Arrays.asList(event));
        } catch (LayerException re) {
            reportFailure(new FailureEvent(this, event, re.getMessage(), re));
            event = null;
        }

        return event;
    }

    protected PostEventTask() {
        super(null);
    }
}
