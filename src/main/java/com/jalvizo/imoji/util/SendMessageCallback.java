package com.jalvizo.imoji.util;

/**
 * Handed to Utils.showMessageNotification; onMessageSent runs once the user has acted on the
 * in-app message banner. It may be called off the main thread.
 */
public abstract class SendMessageCallback {

    public abstract void onMessageSent();
}
