/*
 * Opens a connection as a retryable task, using the same error-type triage as authentication.
 * UNRECOVERABLE transport errors are reported and retries are disabled, challenge errors end the
 * attempt quietly, and the remaining typed errors are rethrown for another attempt. IOException
 * and JSONException from connect are not caught and propagate unchanged.
 */
package com.calroto.sdk.internal.tasks;

import com.calroto.common.retry.RetryOptions;
import com.calroto.common.tasks.FailureEvent;
import com.calroto.common.tasks.RetryableTask;
import com.calroto.common.tasks.TaskCallback;
import com.calroto.common.tasks.TaskContext;
import com.calroto.transport.client.Connection;
import com.calroto.transport.client.ErrorType;
import com.calroto.transport.client.TransportException;

import java.io.IOException;

import org.json.JSONException;

public class ConnectTask extends RetryableTask {
    public static class Args {
        final Connection connection;

        public Args(Connection connection) {
            this.connection = connection;
        }
    }

    public ConnectTask(RetryOptions scheduler, TaskContext context, TaskCallback callback, Args args) {
        super(scheduler, context, callback, args);
    }

    @Override
    protected final Object runInBackground(Object args) throws TransportException, IOException, JSONException {
        return connect((Args) args);
    }

    private Void connect(Args args) throws TransportException, IOException, JSONException {
        try {
            args.connection.connect();
        } catch (TransportException e) {
            ErrorType err = e.getErrorType();
            // An untyped TransportException cannot be classified, so it is rethrown unchanged for
            // the caller or the retry logic to handle.
            if (err == null) throw e;

            switch (err) {
                case UNRECOVERABLE:
                    reportFailure(new FailureEvent(this, args, "Could not connect", e));
                    setRetryable(false);
                    break;
                // A challenge is treated as an expected outcome rather than an error: control
                // falls through to return null without reporting anything.
                case RETRYABLE_CHALLENGE:
                    break;
                case RETRYABLE_RECERTIFIABLE:
                case RETRYABLE_UNKNOWN:
                    throw e;
                default:
                    throw e;
            }
        }
        return null;
    }
}
