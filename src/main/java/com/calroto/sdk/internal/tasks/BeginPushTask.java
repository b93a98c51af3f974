/*
 * Starts a push on a connection as a queued background task. runInBackground casts the queued
 * argument to Args and calls beginPush, returning null on success.
 */
package com.calroto.sdk.internal.tasks;

import com.calroto.common.tasks.BaseTask;
import com.calroto.common.tasks.TaskQueue;
import com.calroto.sdk.exceptions.LayerException;
import com.calroto.sdk.exceptions.LayerException.Type;
import com.calroto.transport.client.Connection;

public class BeginPushTask extends BaseTask {
    public static class Args {
        final Connection connection;

        public Args(Connection connection) {
            this.connection = connection;
        }
    }

    public BeginPushTask(TaskQueue queue, Args args) {
        super(queue, args);
    }

    @Override
    protected final Object runInBackground(Object args) {
        return beginPush((Args) args);
    }

    private static Void beginPush(Args args) {
        try {
            args.connection.beginPush();
            return null;
        } catch (Exception e) {
            // Any exception, checked or unchecked, is wrapped as an unknown-type LayerException
            // with the original cause attached.
            throw new LayerException(Type.UNKNOWN, "Could not begin push", e);
        }
    }
}
