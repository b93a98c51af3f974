/*
 * Sends a challenge answer over a connection as a queued background task. The queue hands the Args
 * object to runInBackground, which casts it and passes the stored answer string to the connection.
 * Any failure becomes an unknown-type LayerException.
 */
package com.calroto.sdk.internal.tasks;

import com.calroto.core.task.BaseTask;
import com.calroto.core.task.TaskQueue;
import com.calroto.sdk.exceptions.LayerException;
import com.calroto.sdk.exceptions.LayerException.Type;
import com.calroto.transport.connection.Connection;

public class AnswerTask extends BaseTask {
    /**
     * Holds the connection and answer string captured when the task is created; both are read
     * once, when the task runs.
     */
    public static class Args {
        final Connection connection;
        final String answer;

        public Args(Connection connection, String answer) {
            this.connection = connection;
            this.answer = answer;
        }
    }

    public AnswerTask(TaskQueue queue, Args args) {
        super(queue, args);
    }

    @Override
    protected final Object runInBackground(Object args) {
        return answerChallenge((Args) args);
    }

    private static Void answerChallenge(Args args) {
        try {
            args.connection.answerChallenge(args.answer);
            return null;
        } catch (Exception e) {
            throw new LayerException(Type.UNKNOWN, "Could not answer challenge");
        }
    }
}
