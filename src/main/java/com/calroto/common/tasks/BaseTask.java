/*
 * Runs its work once on the calling thread and ignores the result, then reports to an optional
 * queue: any throwable means onError then onFailure, and a normal return means onComplete then
 * onSuccess.
 */
package com.calroto.common.tasks;

/**
 * A task that runs once and reports to its queue.
 */
public abstract class BaseTask extends Task {
    private final TaskQueue queue;

    protected BaseTask(TaskQueue queue, Object args) {
        super(args);
        this.queue = queue;
    }

    @Override
    public final void run() {
        try {
            runInBackground(getArgs());
        } catch (Throwable e) {
            if (queue != null) {
                queue.onError(e);
                queue.onFailure(e);
            }
            return;
        }
        if (queue != null) {
            queue.onComplete();
            queue.onSuccess();
        }
    }
}
