/*
 * Tracks one connection's state. Each public method asks move() to go from one expected state to
 * another and fires the matching callback only if that move happened, so repeated or out-of-order
 * calls do nothing. setCallback must come before any call that can fire a callback.
 */
package com.calroto.sdk.internal.utils.statemachine;

/**
 * The connection's four states and the moves between them. Each move is decided under the lock;
 * the callback that acts on it runs after the lock is released, since it may block or call back
 * in.
 */
public class ConnectionStateMachine {

    public enum State {
        DISCONNECTED,
        CONNECTING,
        CONNECTED,
        DISCONNECTING
    }

    public interface Callback {
        void startConnect();

        void startDisconnect();

        void onStateConnected();

        void onStateDisconnected();

        void onConnectionLost();
    }

    private State state;
    private Callback callback;

    public ConnectionStateMachine(boolean connected) {
        // Starting in CONNECTED fires no callback.
        this.state = connected ? State.CONNECTED : State.DISCONNECTED;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public synchronized State getState() {
        return state;
    }

    /**
     * Compare-and-set: if the state is not `from`, it stays unchanged and false is returned.
     */
    private synchronized boolean move(State from, State to) {
        if (state != from) {
            return false;
        }
        state = to;
        return true;
    }

    public void connect() {
        if (move(State.DISCONNECTED, State.CONNECTING)) {
            callback.startConnect();
        }
    }

    public void disconnect() {
        // Tries from CONNECTED first, then from CONNECTING. From DISCONNECTED or DISCONNECTING
        // neither move happens, so no callback fires.
        if (move(State.CONNECTED, State.DISCONNECTING) || move(State.CONNECTING, State.DISCONNECTING)) {
            callback.startDisconnect();
        }
    }

    public void onConnectSucceeded() {
        if (move(State.CONNECTING, State.CONNECTED)) {
            callback.onStateConnected();
        }
    }

    public void onConnectFailed() {
        // Fires no callback, but returning to DISCONNECTED lets a later connect() start again.
        move(State.CONNECTING, State.DISCONNECTED);
    }

    public void onDisconnectCompleted() {
        if (move(State.DISCONNECTING, State.DISCONNECTED)) {
            callback.onStateDisconnected();
        }
    }

    public void onTransportError() {
        // Only a live connection counts as lost. An error while CONNECTING or DISCONNECTING leaves
        // the state alone.
        if (move(State.CONNECTED, State.DISCONNECTED)) {
            callback.onConnectionLost();
        }
    }
}
