/*
 * Derives a foreground/background state for the whole application from Activity lifecycle
 * callbacks. Once register() hooks the monitor into the Application, each callback records the
 * latest event for its Activity and then rescans every recorded Activity to decide the app state.
 * A change is published through an atomic compare-and-set, and only a real change reaches the
 * Callback.
 */
package com.calroto.sdk.internal.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * AppStateMonitor calculates application state by tracking Activity lifecycle.
 */
public class AppStateMonitor implements Application.ActivityLifecycleCallbacks {
    /**
     * Shared by all instances, so each monitor gets a distinct id, starting at 1 for the first one
     * built.
     */
    private static final AtomicLong instanceCounter = new AtomicLong(0);

    private final Application application;
    /**
     * Weak keys let an Activity drop out of the map once it is garbage-collected; until then a
     * destroyed Activity stays here with state DESTROYED.
     */
    private final WeakHashMap<Activity, ActivityState> activityStates = new WeakHashMap<Activity, ActivityState>();
    /**
     * Seeded with the caller's initial state, which transitionTo compares against, so a first
     * event matching it fires no callback.
     */
    private final AtomicReference<State> state;
    private final Callback callback;
    private final long instanceId = instanceCounter.incrementAndGet();

    public AppStateMonitor(Application application, State state, Callback callback) {
        this.application = application;
        this.state = new AtomicReference<State>(state);
        this.callback = callback;
    }

    public final void register() {
        // With a null Application, register and unregister do nothing and the state stays at its
        // initial value.
        if (application != null) application.registerActivityLifecycleCallbacks(this);
    }

    public final void unregister() {
        if (application != null) application.unregisterActivityLifecycleCallbacks(this);
    }

    public enum ActivityState {
        CREATED,
        STARTED,
        RESUMED,
        PAUSED,
        STOPPED,
        SAVING,
        DESTROYED,
    }

    public enum State {
        BACKGROUND,
        FOREGROUND
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        recordActivityState(activity, ActivityState.CREATED);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Activity is visible
        recordActivityState(activity, ActivityState.STARTED);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Activity is created, visible, and focused
        recordActivityState(activity, ActivityState.RESUMED);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Activity is created and visible
        recordActivityState(activity, ActivityState.PAUSED);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Activity is created
        recordActivityState(activity, ActivityState.STOPPED);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        // Activity state is persisted
        recordActivityState(activity, ActivityState.SAVING);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        recordActivityState(activity, ActivityState.DESTROYED);
    }

    private void recordActivityState(Activity activity, ActivityState activityState) {
        // Only the latest event per Activity is kept, so a RESUMED entry is overwritten by PAUSED,
        // and so on.
        activityStates.put(activity, activityState);

        updateAppState();
    }

    private synchronized void updateAppState() {
        boolean foreground = false;
        boolean visible = false;

        // Spin through all Activities and determine if anything is created, started or resumed, or at least paused
        for (Activity activity : activityStates.keySet()) {
            if (activity != null) {
                ActivityState activityState = activityStates.get(activity);
                // STOPPED, SAVING and DESTROYED count as neither foreground nor visible.
                switch (activityState) {
                    case CREATED:
                    case STARTED:
                    case RESUMED:
                        foreground = true;
                        continue;

                    case PAUSED:
                        visible = true;
                        continue;
                }
            }
        }

        // When only PAUSED entries remain there is no transition: with one Activity PAUSED and
        // another STOPPED, visible is true and foreground false, so the previous state is kept.
        if (foreground) {
            // If anything is currently created, started or resumed, we're foreground
            transitionTo(State.FOREGROUND);

        } else if (!visible) {
            // If nothing is paused either, we're background
            transitionTo(State.BACKGROUND);
        }
    }

    /**
     * Retries the compare-and-set until it wins or finds the target already set, returning false
     * without a callback in that case, so racing threads produce one callback per change.
     */
    private boolean transitionTo(State state) {
        State currentState;
        do {
            currentState = this.state.get();
            if (currentState == state) return false;
        } while (!this.state.compareAndSet(currentState, state));

        // We did a transition
        callback.onStateChanged(state);
        return true;
    }

    public final State getState() {
        return state.get();
    }

    public interface Callback {
        void onStateChanged(State state);
    }
}
