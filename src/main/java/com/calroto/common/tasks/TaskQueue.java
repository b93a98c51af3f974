package com.calroto.common.tasks;

/**
 * Told how a BaseTask ended. Callers override the pair they use: onComplete/onError or
 * onSuccess/onFailure; the task calls both pairs.
 */
public class TaskQueue {
    public void onComplete() {
    }

    public void onError(Throwable e) {
    }

    public void onSuccess() {
    }

    public void onFailure(Throwable e) {
    }
}
