/*
 * Authenticates a connection as a retryable task and sorts transport failures by their error type.
 * UNRECOVERABLE errors are reported as a failure event and switch retries off, and challenge
 * errors are absorbed so the method returns normally. Other typed errors are rethrown so the retry
 * machinery can run the task again. Untyped transport errors are rethrown as they are, and any
 * other exception is wrapped in an unknown-type LayerException.
 */
package com.calroto.sdk.internal.tasks;

import com.calroto.core.scheduler.TaskScheduler;
import com.calroto.core.task.FailureEvent;
import com.calroto.core.task.RetryableTask;
import com.calroto.core.task.TaskCallback;
import com.calroto.core.task.TaskContext;
import com.calroto.sdk.exceptions.LayerException;
import com.calroto.sdk.exceptions.LayerException.Type;
import com.calroto.transport.connection.Connection;
import com.calroto.transport.connection.ErrorType;
import com.calroto.transport.connection.TransportException;

public class AuthTask extends RetryableTask {
    public static class Args {
        final Connection connection;

        public Args(Connection connection) {
            this.connection = connection;
        }
    }

    public AuthTask(TaskScheduler scheduler, TaskContext context, TaskCallback callback, Args args) {
        super(scheduler, context, callback, args);
    }

    @Override
    protected final Object runInBackground(Object args) throws TransportException {
        return authenticate((Args) args);
    }

    private Void authenticate(Args args) throws TransportException {
        try {
            args.connection.authenticate();
        } catch (TransportException e) {
            ErrorType err = e.getErrorType();
            if (err == null) throw e;

            switch (err) {
                case UNRECOVERABLE:
                    // The failure is reported before retries are disabled, and the method then
                    // returns normally instead of throwing, so callers learn of the failure only
                    // through the event.
                    reportFailure(new FailureEvent(this, args, "Could not authenticate", e));
                    setRetryable(false);
                    break;
                case RETRYABLE_CHALLENGE:
                    break;
                case RETRYABLE_RECERTIFIABLE:
                case RETRYABLE_UNKNOWN:
                    throw e;
                default:
                    throw e;
            }

        } catch (Exception e) {
            // Only exceptions from authenticate itself reach this clause; a TransportException
            // rethrown from the catch above passes straight out, because sibling catch clauses do
            // not handle each other's throws.
            throw new LayerException(Type.UNKNOWN, "Could not authenticate", e);
        }
        return null;
    }
}
