/*
 * Removes a stream on the server and then marks the local copy deleted with the current time.
 * execute passes the task's stream to deleteStream, which returns that same stream on success or
 * null after reporting a failure.
 */
package com.calroto.sdk.internal.syncrecon.sync.task;

import com.calroto.core.tasks.FailureEvent;
import com.calroto.core.tasks.Task;
import com.calroto.sdk.exceptions.LayerException;
import com.calroto.sdk.internal.syncrecon.sync.SyncMaster;
import com.calroto.transport.client.Connection;
import com.calroto.transport.client.Stream;
import com.calroto.transport.client.TransportException;

import java.util.Date;

import org.json.JSONException;

public class DeleteStreamTask extends Task {
    private final Connection transport;
    private final SyncMaster.Persistence persistence;

    @Override
    protected final Object execute(Object obj) throws JSONException {
        return deleteStream((Stream) obj);
    }

    public DeleteStreamTask(Connection transport, SyncMaster.Persistence persistence, Stream stream) {
        super(stream);
        this.transport = transport;
        this.persistence = persistence;
    }

	private Stream deleteStream(Stream stream) throws JSONException {
        try {
            // The server call comes first; if it throws, nothing local changes and the stream
            // stays unmarked.
            this.transport.removeStream(stream.getId(), stream.cursor);
        } catch (TransportException te) {
            reportFailure(new FailureEvent(this, stream, te.getMessage(), te));
            return null;
        }

        try {
            // A storage failure here still leaves the server-side removal in place; the task
            // reports it and returns null.
            this.persistence.markStreamDeleted(stream, new Date());
        } catch (LayerException re) {
            reportFailure(new FailureEvent(this, stream, re.getMessage(), re));
            stream = null;
        }

        return stream;
    }
}
