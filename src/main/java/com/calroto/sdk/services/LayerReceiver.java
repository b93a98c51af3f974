package com.calroto.sdk.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import de.greenrobot.event.EventBus;

/**
 * Receives the system's connectivity broadcasts and passes them to the registered SDK parts as
 * ServiceEvents (through a bus of its own, so the app's bus never sees them).
 */
public class LayerReceiver extends BroadcastReceiver {

    private static final EventBus bus = new EventBus();

    public static class ServiceEvent {

        public enum Type {
            CONNECTION_AVAILABLE,
            CONNECTION_UNAVAILABLE
        }

        private final Type type;

        public ServiceEvent(Type type) {
            this.type = type;
        }

        public Type getType() {
            return type;
        }
    }

    /**
     * Registers an object whose onEvent(ServiceEvent) is called for each connectivity change.
     */
    public static void register(Object subscriber) {
        if (!bus.isRegistered(subscriber)) {
            bus.register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        if (bus.isRegistered(subscriber)) {
            bus.unregister(subscriber);
        }
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            bus.post(new ServiceEvent(isNetworkConnected(context)
                    ? ServiceEvent.Type.CONNECTION_AVAILABLE : ServiceEvent.Type.CONNECTION_UNAVAILABLE));
        }
    }
}
