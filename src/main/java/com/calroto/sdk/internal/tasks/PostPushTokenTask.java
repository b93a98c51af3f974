/*
 * Posts a push token over a connection as a queued background task. A false return from
 * postPushToken and a TransportException both surface as an unknown-type LayerException with the
 * same message, while a JSONException propagates unchanged.
 */
package com.calroto.sdk.internal.tasks;

import com.calroto.common.tasks.BaseTask;
import com.calroto.common.tasks.TaskQueue;
import com.calroto.sdk.exceptions.LayerException;
import com.calroto.sdk.exceptions.LayerException.Type;
import com.calroto.sdk.internal.LayerClientImpl;
import com.calroto.transport.client.Connection;
import com.calroto.transport.client.TransportException;

import org.json.JSONException;

public class PostPushTokenTask extends BaseTask {
    public static class Args {
        final LayerClientImpl client;
        final Connection connection;
        final String token;

        public Args(LayerClientImpl client, Connection connection, String token) {
            this.client = client;
            this.connection = connection;
            this.token = token;
        }
    }

    public PostPushTokenTask(TaskQueue queue, Args args) {
        super(queue, args);
    }

    @Override
    protected final Object runInBackground(Object args) throws JSONException {
        return postPushToken((Args) args);
    }

    private static Void postPushToken(Args args) throws JSONException {
        try {
            // The boolean result reports whether the post succeeded. False is turned into an
            // exception, so the task never completes normally unless the connection accepted the
            // token.
            boolean result = args.connection.postPushToken(args.token);
            if (!result) {
                // Unlike the TransportException path below, this exception carries no cause,
                // because there is no underlying exception to attach.
                throw new LayerException(Type.UNKNOWN, "Could not set GCM token");
            }
            LayerClientImpl client = args.client;
            return null;
        } catch (TransportException e) {
            throw new LayerException(Type.UNKNOWN, "Could not set GCM token", e);
        }
    }
}
