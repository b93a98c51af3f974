/*
 * Deauthenticates a connection as a queued background task, passing true to deauthenticate and
 * finishing with a null result.
 */
package com.calroto.sdk.internal.tasks;

import com.calroto.core.task.BaseTask;
import com.calroto.core.task.TaskQueue;
import com.calroto.transport.connection.Connection;

public class DeauthTask extends BaseTask {
    public static class Args {
        final Connection connection;

        public Args(Connection connection) {
            this.connection = connection;
        }

    }

    public DeauthTask(TaskQueue queue, Args args) {
        super(queue, args);
    }

    @Override
    protected final Object runInBackground(Object args) {
        return deauthenticate((Args) args);
    }

    private static Void deauthenticate(Args args) {
        try {
            // Exceptions from deauthenticate are swallowed, so they never reach the queue and the
            // caller gets no signal that deauthentication failed.
            args.connection.deauthenticate(true);
        } catch (Exception e) {
            // Ignore
        }
        return null;
    }
}
