package com.calroto.common.tasks;

/**
 * A failure a task reports from inside its work: the task, its arguments, a message and the cause.
 */
public class FailureEvent {
    private final Task task;
    private final Object args;
    private final String message;
    private final Throwable cause;

    public FailureEvent(Task task, Object args, String message, Throwable cause) {
        this.task = task;
        this.args = args;
        this.message = message;
        this.cause = cause;
    }

    public Task getTask() {
        return task;
    }

    public Object getArgs() {
        return args;
    }

    public String getMessage() {
        return message;
    }

    public Throwable getCause() {
        return cause;
    }
}
