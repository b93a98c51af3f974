package com.calroto.common.tasks;

/**
 * A unit of background work run by an executor. A cancelled task stops at its next check.
 */
public abstract class Task implements Runnable {
    private final Object args;
    private volatile boolean cancelled;

    protected Task(Object args) {
        this.args = args;
    }

    protected final Object getArgs() {
        return args;
    }

    public final void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    /**
     * The work itself; its result is handed to whoever waits for the task.
     */
    protected abstract Object runInBackground(Object args) throws Exception;
}
