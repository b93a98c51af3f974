package com.calroto.sdk.listeners;

import com.calroto.sdk.changes.LayerChangeEvent;

/**
 * Receives LayerChangeEvents. Listeners are delivered through an event bus, so the thread a
 * listener runs on follows its method name: implement one of the nested interfaces.
 */
public interface LayerChangeEventListener {

    /**
     * Runs each event on a background thread of its own.
     */
    interface BackgroundThread extends LayerChangeEventListener {
        void onEventAsync(LayerChangeEvent event);
    }
}
