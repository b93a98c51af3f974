/*
 * Disconnects a connection, then blocks the background thread until the connection reports no
 * pending work, polling every 10 milliseconds.
 */
package com.calroto.sdk.internal.tasks;

import com.calroto.common.tasks.BaseTask;
import com.calroto.common.tasks.TaskQueue;
import com.calroto.sdk.exceptions.LayerException;
import com.calroto.sdk.exceptions.LayerException.Type;
import com.calroto.transport.client.Connection;

import java.util.concurrent.TimeUnit;

public class DisconnectTask extends BaseTask {
    public static class Args {
        final Connection connection;

        public Args(Connection connection) {
            this.connection = connection;
        }
    }

    public DisconnectTask(TaskQueue queue, Args args) {
        super(queue, args);
    }

    @Override
    protected final Object runInBackground(Object args) {
        return disconnect((Args) args);
    }

    private static Void disconnect(Args args) {
        args.connection.disconnect();
        // Wait until the pending count drops to zero
        if (args.connection.getPendingCount() != null) try {
            while (args.connection.getPendingCount().intValue() > 0) try {
                // Interruptions are ignored and polling resumes, so with a count of 3 the loop
                // keeps sleeping until the count drops to zero or below.
                TimeUnit.MILLISECONDS.sleep(10);
            } catch (InterruptedException e) {
                // Continue
            }
        } catch (NullPointerException npe) {
            throw new LayerException(Type.UNKNOWN, npe);
        }
        return null;
    }
}
