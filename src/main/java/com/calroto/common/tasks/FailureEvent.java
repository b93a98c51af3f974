package com.calroto.common.tasks;

/**
 * A failure a task reports from inside its work; its cause is what the task's callback hears.
 */
public class FailureEvent {
    private final Throwable cause;

    public FailureEvent(Task task, Object args, String message, Throwable cause) {
        this.cause = cause;
    }

    public Throwable getCause() {
        return cause;
    }
}
