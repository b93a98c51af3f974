/*
 * Keeps one transport connection in line with what the caller asked for. connect() and
 * disconnect() record the request and drive a ConnectionStateMachine, which calls back
 * startConnect or startDisconnect; those build a ConnectTask or DisconnectTask and run it on the
 * executor. Each kind of task is limited to one at a time by an AtomicReference slot that the
 * task's completion handler clears. State-machine callbacks set the connected flag and notify the
 * Callback, while network events from LayerReceiver and transport I/O errors feed back into the
 * same flow.
 */
package com.calroto.sdk.internal.utils;

import android.util.Log;

import com.calroto.transport.client.IOErrorListener;
import com.calroto.common.concurrent.TaskExecutor;
import com.calroto.common.retry.RetryOptions;
import com.calroto.common.tasks.Task;
import com.calroto.common.tasks.TaskCallback;
import com.calroto.common.tasks.TaskContext;
import com.calroto.common.tasks.TaskQueue;
import com.calroto.sdk.exceptions.LayerException;
import com.calroto.sdk.internal.tasks.ConnectTask;
import com.calroto.sdk.internal.tasks.DisconnectTask;
import com.calroto.sdk.internal.utils.statemachine.ConnectionStateMachine;
import com.calroto.sdk.services.LayerReceiver;
import com.calroto.transport.client.Connection;

import java.io.IOException;
import java.net.SocketException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class ConnectionManager implements IOErrorListener, ConnectionStateMachine.Callback {
    static final String TAG = ConnectionManager.class.getSimpleName();
    private static final RetryOptions.Builder defaultOptions = new RetryOptions.Builder().setMaxDuration(600000); // 10 minutes
    protected final ConnectionStateMachine stateMachine;
    final ConnectionManager.Callback callback;
    private final Connection transport;
    private final AtomicBoolean connected;
    private final AtomicBoolean connectRequested;
    private final AtomicBoolean networkAvailable;
    private final TaskExecutor executor = new TaskExecutor(0, 1, 15L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    /**
     * Holds the running connect task or null; the null-to-task compare-and-set in startConnect is
     * what limits attempts to one.
     */
    final AtomicReference<ConnectTask> connectTask = new AtomicReference<ConnectTask>(null);
    final AtomicReference<DisconnectTask> disconnectTask = new AtomicReference<DisconnectTask>(null);

    public ConnectionManager(Connection transport, ConnectionManager.Callback callback) {
        // Network availability is sampled once here and afterwards tracked only through onEvent.
        networkAvailable = new AtomicBoolean(callback.isNetworkAvailable());

        this.transport = transport;
        this.transport.setListener(this);

        this.callback = callback;

        // Initial transport connectedness
        Integer transportState = this.transport.getConnectionState();
        // A null state counts as disconnected; any positive value, such as 1, counts as connected.
        boolean initiallyConnected = transportState == null ? false : transportState > 0;
        this.stateMachine = new ConnectionStateMachine(initiallyConnected);
        connected = new AtomicBoolean(initiallyConnected);
        // The request flag starts equal to the initial connectedness, so an already-up transport
        // is reconnected after a later network-available event.
        connectRequested = new AtomicBoolean(initiallyConnected);
        this.stateMachine.setCallback(this);

        // Connect/Disconnect on LayerReceiver events
        LayerReceiver.register(this);
    }

    public final void connect() {
        // Set before the checks so that a request made while offline is kept and replayed by
        // onEvent when the network returns.
        connectRequested.set(true);
        if (connected.get()) {
            Log.d(TAG, "Already connected");
            callback.onConnected();
        } else if (!networkAvailable.get()) {
            Log.d(TAG, "No network connection available");
            callback.onError(new LayerException(LayerException.Type.NOT_CONNECTED, "No network connection available"));
        } else {
            stateMachine.connect();
        }
    }

    public final void disconnect() {
        connectRequested.set(false);
        // Flags any running connect attempt as cancelled before the state machine begins its
        // disconnect.
        cancelConnectTask();
        stateMachine.disconnect();
    }

    public final boolean isConnectRequested() {
        return connectRequested.get();
    }

    /**
     * Disconnects, stops listening for network changes and lets the task thread end.
     */
    public final void close() {
        LayerReceiver.unregister(this);
        disconnect();
        executor.shutdown();
    }

    public final boolean isConnected() {
        return connected.get();
    }

    public final boolean isConnecting() {
        // Read from the state machine, unlike isConnected, which reflects the flag set in the
        // state callbacks.
        return stateMachine.getState() == ConnectionStateMachine.State.CONNECTING;
    }

    public final void onDisconnected() {
        cancelConnectTask();
    }

    // ConnectionStateMachine.Callback
    @Override
    public final void startConnect() {
        // Blocks the calling thread until the previous connect task has cleared its slot.
        awaitCleared(connectTask);
        ConnectTask task = new ConnectTask(defaultOptions.build(),
                new TaskContext() {
                    @Override
                    public final void onSuccess() {
                        try {
                            stateMachine.onConnectSucceeded();
                        } finally {
                            connectTask.set(null);
                        }
                    }

                    @Override
                    public final void onFailure(int reason, Throwable th) {
                        try {
                            // The state machine hears of every failure, but only reasons 1 to 3
                            // also reach callback.onError; any other code reports nothing to it.
                            stateMachine.onConnectFailed();
                            // reason: 1 = cancelled, 2 = too many retries, 3 = other failure
                            switch (reason) {
                                case 1:
                                    callback.onError(new LayerException(LayerException.Type.CANNOT_CONNECT_TO_HOST, "Cancelled", th));
                                    break;

                                case 2:
                                    callback.onError(new LayerException(LayerException.Type.CANNOT_CONNECT_TO_HOST, "Too many retries", th));
                                    break;

                                case 3:
                                    callback.onError(new LayerException(LayerException.Type.CANNOT_CONNECT_TO_HOST, th));
                                    break;
                            }
                        } finally {
                            connectTask.set(null);
                        }
                    }
                },
                new TaskCallback() {
                    @Override
                    public final void onRetry(long delayMs) {
                        Log.d(TAG, String.format("Retrying connection in %d ms...", delayMs));
                    }
                },
                new ConnectTask.Args(transport));
        // If another thread filled the slot after awaitCleared returned, this task is dropped
        // without running.
        if (connectTask.compareAndSet(null, task)) executor.execute(task);
    }

    @Override
    public final void onStateConnected() {
        // Set before notifying so the callback already sees isConnected() as true.
        connected.set(true);
        callback.onConnected();
    }

    @Override
    public final void onStateDisconnected() {
        connected.set(false);
        callback.onDisconnected();
    }

    @Override
    public final void startDisconnect() {
        awaitCleared(disconnectTask);
        DisconnectTask task = new DisconnectTask(
                new TaskQueue() {
                    @Override
                    public final void onSuccess() {
                        try {
                            stateMachine.onDisconnectCompleted();
                        } finally {
                            disconnectTask.set(null);
                        }
                    }

                    @Override
                    public final void onFailure(Throwable th) {
                        try {
                            // A failed disconnect is reported exactly like a completed one, so the
                            // state machine moves on as it would after a success.
                            stateMachine.onDisconnectCompleted();
                        } finally {
                            disconnectTask.set(null);
                        }
                    }
                },
                new DisconnectTask.Args(transport));
        if (disconnectTask.compareAndSet(null, task)) executor.execute(task);
    }

    @Override
    public final void onConnectionLost() {
        connected.set(false);
        callback.onDisconnected();
        // Since connected is now false, connect() sets the request flag again and either starts a
        // new attempt or, with no network, reports NOT_CONNECTED.
        connect();
    }

    // Called for events delivered through LayerReceiver
    @SuppressWarnings("unused")
    public void onEvent(LayerReceiver.ServiceEvent event) {
        switch (event.getType()) {
            case CONNECTION_AVAILABLE:
                networkAvailable.set(true);
                // Reconnects only while a connection is still requested; losing the network just
                // clears the flag and leaves any connection alone.
                if (connectRequested.get()) connect();
                break;
            case CONNECTION_UNAVAILABLE:
                networkAvailable.set(false);
                break;
        }
    }

    // Transport I/O error listener
    @Override
    public final void onIOException(IOException ex) {
        // SocketExceptions are ignored here; any other IOException is passed to the state machine
        // as a transport error.
        if (!(ex instanceof SocketException)) stateMachine.onTransportError();
    }

    private static void awaitCleared(AtomicReference<? extends Task> ref) {
        // Polls every 10 ms with no time limit; an interrupt is swallowed and the wait goes on.
        while (ref.get() != null) {
            try {
                TimeUnit.MILLISECONDS.sleep(10);
            } catch (InterruptedException e) {
                // Do nothing, give it another shot
            }
        }
    }

    private void cancelConnectTask() {
        ConnectTask task = connectTask.get();
        // Only flags the task; the reference is cleared later by the task's own success or failure
        // handler.
        if (task != null) task.setCancelled(true);
    }

    public interface Callback {
        boolean isNetworkAvailable();

        void onConnected();

        void onDisconnected();

        void onError(LayerException exception);
    }
}
