/*
 * Creates a stream on the server through the connection and records the server's copy locally. The
 * task is built with the local stream as its argument; execute hands it to createStream, which
 * returns the created stream, or null after reporting a failure.
 */
package com.calroto.sdk.internal.syncrecon.sync.task;

import com.calroto.core.tasks.FailureEvent;
import com.calroto.core.tasks.Task;
import com.calroto.sdk.exceptions.LayerException;
import com.calroto.sdk.internal.syncrecon.sync.SyncMaster;
import com.calroto.transport.client.Connection;
import com.calroto.transport.client.Stream;
import com.calroto.transport.client.TransportException;

import java.util.Arrays;

import org.json.JSONException;

public class CreateStreamTask extends Task {
    private final Connection transport;
    private final SyncMaster.Persistence persistence;

    @Override
    protected final Object execute(Object obj) throws JSONException {
        return createStream((Stream) obj);
    }

    public CreateStreamTask(Connection transport, SyncMaster.Persistence persistence, Stream stream) {
        super(stream);
        this.transport = transport;
        this.persistence = persistence;
    }

	private Stream createStream(Stream stream) throws JSONException {
        Stream created;
        try {
            created = transport.createStream(stream);
        } catch (TransportException te) {
            // An unrecoverable transport error purges the local stream by its version before the
            // failure is reported; every other error type only reports.
            switch (te.getErrorType()) {
                case UNRECOVERABLE:
                    this.persistence.purgeStream(stream.getVersion());
                    break;

                default:
                    break;
            }
            reportFailure(new FailureEvent(this, stream, te.getMessage(), te));
            created = null;
        }

        if (created != null) {
            // The server's copy takes the local version, so the stored copy keeps the version key
            // that the local stream already had.
            created.setVersion(stream.getVersion());
            try {
                this.persistence.insertStreams(Arrays.asList(created));
            } catch (LayerException re) {
                reportFailure(new FailureEvent(this, stream, re.getMessage(), re));
                created = null;
            }
        }

        return created;
    }
}
