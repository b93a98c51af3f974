/*
 * Implements the client API on top of a transport Connection, an AuthManager state machine and a
 * per-user LayerSession that owns the cache, persistence and sync engine. create() fills a builder
 * for the constructor, which restores a session if the stored credentials already authenticate,
 * then starts the config fetch and app-state monitoring. Auth callbacks build or tear down the
 * session under sessionLock. Connection, app-state and sync callbacks drive push, the repeating
 * sync timer and syncIfNeeded. Most mutations check their preconditions on the caller's thread,
 * then run on the background executor inside a cache transaction that is committed before a sync
 * is requested.
 */
package com.calroto.sdk.internal;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.calroto.common.concurrent.TaskExecutor;
import com.calroto.common.tasks.TaskQueue;
import com.calroto.sdk.LayerClient;
import com.calroto.sdk.LayerClient.DeletionMode;
import com.calroto.sdk.changes.LayerChange;
import com.calroto.sdk.changes.LayerChangeEvent;
import com.calroto.sdk.exceptions.LayerException;
import com.calroto.sdk.exceptions.LayerException.Type;
import com.calroto.sdk.internal.alerters.ConfigAlerter;
import com.calroto.sdk.internal.alerters.SyncAlerter;
import com.calroto.sdk.internal.config.DefaultConfig;
import com.calroto.sdk.internal.config.SDKConfigResolver;
import com.calroto.sdk.internal.messaging.Change;
import com.calroto.sdk.internal.messaging.Changeable;
import com.calroto.sdk.internal.messaging.ChangeEvent;
import com.calroto.sdk.internal.messaging.ChangeableCache;
import com.calroto.sdk.internal.messaging.ChangeableCacheReconciler;
import com.calroto.sdk.internal.messaging.ChangeableTransaction;
import com.calroto.sdk.internal.messaging.models.ConversationImpl;
import com.calroto.sdk.internal.messaging.models.ConversationParticipantImpl;
import com.calroto.sdk.internal.messaging.models.LocalKeyedValueImpl;
import com.calroto.sdk.internal.messaging.models.LocalKeyedValueImpl.KeyType;
import com.calroto.sdk.internal.messaging.models.LocalKeyedValueImpl.ObjectType;
import com.calroto.sdk.internal.messaging.models.MessageImpl;
import com.calroto.sdk.internal.messaging.models.ModelFactory;
import com.calroto.sdk.internal.persistence.SyncPersistence;
import com.calroto.sdk.internal.persistence.TransportPersistence;
import com.calroto.sdk.internal.persistence.UserAppCache;
import com.calroto.sdk.internal.push.Gcm;
import com.calroto.sdk.internal.syncrecon.Reindexer;
import com.calroto.sdk.internal.syncrecon.SyncRecon;
import com.calroto.sdk.internal.tasks.BeginPushTask;
import com.calroto.sdk.internal.tasks.CancelPushTask;
import com.calroto.sdk.internal.tasks.FetchConfigTask;
import com.calroto.sdk.internal.tasks.PostPushTokenTask;
import com.calroto.sdk.internal.utils.AndroidCryptoFactory;
import com.calroto.sdk.internal.utils.AppStateMonitor;
import com.calroto.sdk.internal.utils.ConnectionManager;
import com.calroto.sdk.internal.utils.DeviceUtils;
import com.calroto.sdk.internal.utils.statemachine.AuthManager;
import com.calroto.sdk.internal.utils.timer.Oneshot;
import com.calroto.sdk.internal.utils.timer.Repeater;
import com.calroto.sdk.internal.utils.typingindicator.TypingIndicatorManager;
import com.calroto.sdk.listeners.LayerAuthenticationListener;
import com.calroto.sdk.listeners.LayerChangeEventListener;
import com.calroto.sdk.listeners.LayerConnectionListener;
import com.calroto.sdk.listeners.LayerSyncListener;
import com.calroto.sdk.listeners.LayerTypingIndicatorListener;
import com.calroto.sdk.listeners.LayerTypingIndicatorListener.TypingIndicator;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.Message;
import com.calroto.sdk.messaging.MessagingFactory;
import com.calroto.sdk.messaging.Message.RecipientStatus;
import com.calroto.sdk.messaging.Message.ReservedMetadataKeys;
import com.calroto.sdk.services.LayerReceiver;
import com.calroto.transport.auth.Authentication;
import com.calroto.transport.client.Connection;
import com.calroto.transport.client.TransportCallback;
import com.calroto.transport.client.TransportContext;
import com.calroto.transport.client.TransportEvent;
import com.calroto.transport.client.TransportException;
import com.calroto.transport.config.ConfigState;
import com.calroto.transport.config.TransportClient;
import com.calroto.transport.thrift.sync.EventType;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

public class LayerClientImpl extends LayerClient implements SyncAlerter, ChangeableCache.Listener, AppStateMonitor.Callback, AuthManager.Callback, TypingIndicatorManager.Callback, TransportCallback {
    private static final String TAG = LayerClientImpl.class.getSimpleName();

    /**
     * Maps a Layer user ID to the client that holds that user's session. setupSession closes any
     * other client already registered for the same user before it registers itself, so a newer
     * client replaces an older one for that user.
     */
    public static final ConcurrentHashMap<UUID, LayerClientImpl> clientRegistry = new ConcurrentHashMap<UUID, LayerClientImpl>();

    /**
     * Read only by teardownSession: while it is CLEAR_LOCAL_DATA, tearing down a session also
     * closes and deletes the session's database, its prefixed cache files and its persistence
     * state.
     */
    private AtomicReference<LayerClientImpl$DeauthenticationAction> deauthAction = new AtomicReference<LayerClientImpl$DeauthenticationAction>(LayerClientImpl$DeauthenticationAction.CLEAR_LOCAL_DATA);

    /**
     * Holds the current session, or null when no user is authenticated. Every API method that goes
     * through requireSession treats null as NOT_AUTHENTICATED.
     */
    private final AtomicReference<LayerSession> sessionRef = new AtomicReference<LayerSession>(null);
    /**
     * A fair lock that serialises setupSession and teardownSession. Readers go through sessionRef
     * and never take it.
     */
    private final ReentrantLock sessionLock = new ReentrantLock(true);
    final Context context;
    private final UserAppCache userAppCache;
    final LayerClientImpl$LayerClientImplOptions options;
    private final String senderId;
    private final Handler mainHandler;
    private final TransportContext transportContext;
    /**
     * changeNotifier carries internal ChangeEvent objects, and changeEventNotifier carries the
     * public LayerChangeEvent to registered LayerChangeEventListeners. onChangeEvent feeds both.
     */
    private final EventBus changeNotifier;
    private final EventBus changeEventNotifier;
    private final Connection transportClient;
    private final TransportClient configResolver;
    private final Authentication authentication;
    final AuthManager authManager;
    /**
     * Concurrent queues let listeners register or unregister from any thread while a main-thread
     * dispatch is iterating, without a ConcurrentModificationException.
     */
    final ConcurrentLinkedQueue<LayerConnectionListener> connectionListeners = new ConcurrentLinkedQueue<LayerConnectionListener>();
    final ConcurrentLinkedQueue<LayerAuthenticationListener> authenticationListeners = new ConcurrentLinkedQueue<LayerAuthenticationListener>();
    final ConcurrentLinkedQueue<LayerSyncListener> syncListeners = new ConcurrentLinkedQueue<LayerSyncListener>();
    final ConcurrentLinkedQueue<LayerTypingIndicatorListener> typingIndicatorListeners = new ConcurrentLinkedQueue<LayerTypingIndicatorListener>();
    private final TypingIndicatorManager typingIndicatorManager;
    /**
     * A single thread shared by the repeater, the oneshot and the TypingIndicatorManager, so their
     * timed callbacks run one after another and never at the same time.
     */
    private final ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1);
    /**
     * No core threads and a direct-handoff queue, so each task gets its own thread, up to 100, and
     * idle threads end after 5 seconds. It runs the config fetch, push, push token, GCM and
     * typing-event work.
     */
    private final TaskExecutor taskExecutor = new TaskExecutor(0, 100, 5, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
    /**
     * At most one worker and an unbounded queue, so runOffThread work runs one task at a time in
     * submission order. Two mutations made by the API therefore commit in the order they were
     * called.
     */
    private final TaskExecutor backgroundExecutor = new TaskExecutor(0, 1, 15000, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    private final ConnectionManager connectionManager;
    private final ConfigAlerter configAlerter;
    /**
     * Set to null on close; nothing else in this class assigns it.
     */
    private LayerClientImpl$PrivateSyncListener syncListener;
    private final AppStateMonitor appStateMonitor;
    /**
     * The periodic sync trigger. It is started with 30000 on connect, on authentication while
     * connected and on foreground, and it is stopped on background, deauthentication and close.
     */
    Repeater repeater;
    /**
     * Scheduled when the app goes to the background so that push is cancelled later. It is
     * cancelled again on foreground and on close.
     */
    private Oneshot oneshot;

    /**
     * Installs the model factory, builds the transport context from the app ID and device data,
     * and builds a config resolver seeded with the default config. It then passes these, a
     * TransportPersistence and the sender ID through a builder. A null senderId only means GCM is
     * never registered.
     */
    public static LayerClient create(Context context, UUID appId, String senderId) {
        // Conversation/Message/MessagePart.newInstance make this client's models from now on.
        MessagingFactory.set(new ModelFactory());
        TransportContext transportContext = new TransportContext(appId, DeviceUtils.getDeviceId(context), DeviceUtils.getSdkVersion(), DeviceUtils.getUserAgent(context));
        DefaultConfig defaults = new DefaultConfig();
        SDKConfigResolver transportClient = new SDKConfigResolver(context, defaults, transportContext, DefaultConfig.getDefaults());
        LayerClientImpl$LayerClientImplOptions options = new LayerClientImpl$LayerClientImplOptions() {
        };
        LayerClientImpl$Builder builder = new LayerClientImpl$Builder();
        builder.context = context;
        builder.transportContext = transportContext;
        builder.configResolver = transportClient;
        builder.options = options;
        builder.persistence = new TransportPersistence(context);
        builder.senderId = senderId;
        return builder.build();
    }

    /**
     * All checks run before any component is built, so a bad builder fails with
     * IllegalArgumentException and no connection or monitor exists yet. senderId and persistence
     * are not checked here.
     */
    protected LayerClientImpl(LayerClientImpl$Builder builder) {
        if(builder.context == null) {
            throw new IllegalArgumentException("Null Android context.");
        }
        if(builder.transportContext == null) {
            throw new IllegalArgumentException("Null transport context.");
        }
        if(builder.configResolver == null) {
            throw new IllegalArgumentException("Null config resolver.");
        }
        if(builder.options == null) {
            throw new IllegalArgumentException("Null options.");
        }
        if (builder.transportContext.getAppId() == null) {
            throw new IllegalArgumentException("Null App ID provided.");
        }
        if (builder.transportContext.getDeviceId() == null) {
            throw new IllegalArgumentException("Null Device ID provided.");
        }
        // The config is read once, and the same ConfigState is given to both Authentication and
        // Connection.
        ConfigState configState = builder.configResolver.getConfig();
        this.options = builder.options;
        this.senderId = builder.senderId;
        // The application context is preferred so the client does not hold an Activity or Service;
        // the given context is used only when getApplicationContext returns null.
        if(builder.context.getApplicationContext() != null) {
            this.context = builder.context.getApplicationContext();
        } else {
            this.context = builder.context;
        }
        // AppStateMonitor needs the Application. A context that is not an Application, Activity or
        // Service leaves it null and is logged, and the monitor still gets that null below.
        Application application;
        if (this.context instanceof Application) {
            application = (Application) this.context;
        } else if (this.context instanceof Activity) {
            application = ((Activity) this.context).getApplication();
        } else if (this.context instanceof Service) {
            application = ((Service) this.context).getApplication();
        } else {
            Log.d("LayerClient", "Cannot monitor application transitions with provided Context: " + this.context);
            application = null;
        }
        this.userAppCache = new UserAppCache(this.context);
        this.transportContext = builder.transportContext;
        this.mainHandler = new Handler(this.context.getApplicationContext().getMainLooper());
        this.configResolver = builder.configResolver;
        // Both buses neither log nor rethrow subscriber failures. Because eventInheritance is off,
        // a post reaches only subscribers of that exact class, which matches the
        // hasSubscriberForEvent checks in onChangeEvent.
        this.changeEventNotifier = EventBus.builder().logNoSubscriberMessages(false).logSubscriberExceptions(false).sendNoSubscriberEvent(false).sendSubscriberExceptionEvent(false).throwSubscriberException(false).eventInheritance(false).build();
        this.changeNotifier = EventBus.builder().logNoSubscriberMessages(false).logSubscriberExceptions(false).sendNoSubscriberEvent(false).sendSubscriberExceptionEvent(false).throwSubscriberException(false).eventInheritance(false).build();
        this.authentication = new Authentication(builder.transportContext, configState, builder.persistence, new AndroidCryptoFactory());
        this.transportClient = new Connection(builder.transportContext, configState, this.authentication, 2, 130, this);
        this.transportClient.addStateListener(new LayerClientImpl$ConnectionStateListener(this));
        this.authManager = new AuthManager(this.transportClient, this.authentication);
        this.authManager.setCallback(this);
        this.typingIndicatorManager = new TypingIndicatorManager(this.scheduler, this);
        // If stored credentials already authenticate, the session is rebuilt here, before the
        // connection manager exists, so reads such as getConversations work without connecting.
        if(this.authManager.isAuthenticated()) {
            this.setupSession(this.transportContext.getAppId(), this.authManager.getLayerUserId(), this.authManager.getUserId());
        }

        // The connection manager reports connection changes through this callback, and it uses the
        // receiver's network check to decide whether connecting can succeed.
        this.connectionManager = new ConnectionManager(this.transportClient, new ConnectionManager.Callback() {
            public boolean isNetworkAvailable() {
                return LayerReceiver.isNetworkConnected(LayerClientImpl.this.context);
            }

            // The auth manager learns of the connection first. With a session, the sync engine and
            // persistence start, push begins and the repeater runs. A sync pass and the listener
            // notification happen in every case, and without a session syncIfNeeded does nothing
            // further.
            public void onConnected() {
                authManager.onConnected();
                LayerSession session = getSession();
                if (session != null) {
                    session.getSyncRecon().start();
                    session.getPersistence().onConnected();
                    LayerClientImpl$LayerClientImplOptions currentOptions = options;
                    beginPush();
                    currentOptions = options;
                    // The repeater field is assigned after this callback object is created, so
                    // this check covers a connection that reports in before the constructor
                    // reaches that point.
                    if (repeater != null) {
                        repeater.start(30000L);
                    }
                }

                syncIfNeeded(true);
                LayerClientImpl.this.notifyConnected();
            }

            // The sync engine stops on every disconnect and is started again only in onConnected.
            public void onDisconnected() {
                LayerSession session = getSession();
                if (session != null) {
                    session.getSyncRecon().stop();
                }

                LayerClientImpl.this.notifyDisconnected();
            }

            // The auth manager sees the error before the connection listeners are told on the main
            // thread.
            public void onError(LayerException exception) {
                authManager.onConnectionError();
                LayerClientImpl.this.notifyConnectionError(exception);
            }
        });
        // Each tick asks for a sync; syncIfNeeded reconnects instead when the network is up but
        // the connection is not.
        this.repeater = new Repeater(this.scheduler) {
            public void run() {
                syncIfNeeded(true);
            }
        };
        // Fires once after backgrounding; cancelPush does nothing if push is already off.
        this.oneshot = new Oneshot(this.scheduler) {
            public void run() {
                cancelPush();
            }
        };
        // No alerter is passed to the config fetch, and both TaskQueue callbacks are empty, so the
        // fetch's outcome is not acted on here.
        this.configAlerter = null;
        this.taskExecutor.execute(new FetchConfigTask(new TaskQueue() {
            public void onComplete() {
            }

            public void onError(Throwable e) {
            }
        }, new FetchConfigTask.Args(this.configResolver, this.configAlerter, this)));
        // The monitor starts in FOREGROUND, so shouldRetry allows retries until the monitor
        // reports a change. register() hooks it into the application.
        this.appStateMonitor = new AppStateMonitor(application, AppStateMonitor.State.FOREGROUND, this);
        this.appStateMonitor.register();
    }

    /**
     * Deletes every file in the app's databases directory whose name starts with the given prefix.
     * That directory is found as the parent of a database path. A missing directory or an empty or
     * unreadable listing returns without logging. A failure on one file does not stop the loop
     * over the others.
     */
    private void deleteCacheFiles(String appId) {
        File file = this.context.getDatabasePath("layer.pathtest.db").getParentFile();
        if (file != null) {
            File[] files = file.listFiles();
            if (files != null && files.length != 0) {
                boolean result = true;
                File[] entries = files;
                int entryCount = files.length;

                for (int index = 0; index < entryCount; ++index) {
                    File file1 = entries[index];
                    String name = file1.getName();
                    if (name.startsWith(appId)) {

                        // Up to ten delete attempts, 100 ms apart
                        int count1 = 10;
                        // count1 is tested before the decrement. A delete that succeeds first time
                        // exits with count1 at 9. If all ten attempts fail, each followed by a 100
                        // ms sleep, the eleventh test sees 0, fails and leaves count1 at -1, so
                        // one stubborn file can hold this thread for about a second.
                        for (; count1-- > 0 && !file1.delete(); ) {
                            try {
                                TimeUnit.MILLISECONDS.sleep(100L);
                            } catch (InterruptedException interruptedException) {
                                // An interrupt only shortens that wait; the retry loop carries on.
                                interruptedException.printStackTrace();
                            }
                        }

                        // -1 is reached only when all ten attempts failed. A single such file
                        // marks the whole clear as failed, which only changes the log line.
                        if (count1 < 0) {
                            result = false;
                        }
                    }
                }

                if (result) {
                    Log.d(TAG, "Cleared local cache");
                } else {
                    Log.d(TAG, "Failed to clear local cache");
                }
            }
        }

    }

    /**
     * Unpublishes the current session, releases its registry slot, stops and waits for its sync
     * engine, and clears the stored IDs. When deauthAction asks for it, it also wipes the
     * session's local data. With no session it does nothing.
     */
    private void teardownSession() {
        // Read before locking; a concurrent second teardown that finds null returns at once.
        LayerSession session = this.sessionRef.get();
        if (session != null) {
            this.sessionLock.lock();

            try {
                // Unpublished first, so API calls made during the slow steps below fail in
                // requireSession instead of using a session that is being dismantled.
                this.sessionRef.set(null);
                // The slot may hold this client or another one. Only another client is closed;
                // this client keeps running without a session.
                LayerClientImpl registered = clientRegistry.remove(session.getLayerUserId());
                if (registered != null && registered != this) {
                    registered.close();
                }

                // The cache listener is removed before the sync engine stops, so results of a
                // final sync no longer reach onChangeEvent.
                session.getCache().removeListener(this);
                session.getSyncRecon().stop();

                try {
                    // Waiting for the sync engine keeps its work from running against persistence
                    // that is closed and deleted below. An interrupt is printed, and teardown goes
                    // on.
                    session.getSyncRecon().awaitTermination();
                } catch (InterruptedException interruptedException) {
                    interruptedException.printStackTrace();
                }

                // Clears the three IDs that setupSession stored.
                this.userAppCache.clearAppId();
                this.userAppCache.clearLayerUserId();
                this.userAppCache.clearUserId();
            } finally {
                try {
                    // Each step has its own try, so a failing close still lets the database, the
                    // cache files carrying the session's database prefix and the persistence state
                    // be removed, in that order. This sits in a finally, so it runs even if an
                    // earlier step threw.
                    if (session != null && this.deauthAction.get() == LayerClientImpl$DeauthenticationAction.CLEAR_LOCAL_DATA) {
                        SyncPersistence persistence = session.getPersistence();

                        try {
                            persistence.close();
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }

                        try {
                            persistence.deleteDatabase();
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }

                        try {
                            this.deleteCacheFiles(session.getDatabasePrefix());
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }

                        try {
                            persistence.reset();
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                } finally {
                    // The lock is released in the outer finally, so it is freed even when cleanup
                    // throws.
                    this.sessionLock.unlock();
                }

            }

        }
    }

    /**
     * Creates and publishes the session for an authenticated user; all three IDs are required. If
     * a session for the same app and Layer user already exists, the call does nothing, so
     * onAuthenticated after a constructor restore keeps that session. If the existing session is
     * for a different app or user, it is torn down and IllegalStateException is thrown.
     */
    private void setupSession(UUID appId, UUID layerUserId, String userId) {
        if (appId == null) {
            throw new IllegalStateException("Null app ID");
        } else if (layerUserId == null) {
            throw new IllegalStateException("Null Layer user ID");
        } else if (userId == null) {
            throw new IllegalStateException("Null user ID");
        } else {
            LayerSession session = this.getSession();
            if (session != null) {
                if (!session.matches(appId, layerUserId)) {
                    this.teardownSession();
                    throw new IllegalStateException("Session already active");
                }
            } else {
                this.sessionLock.lock();

                try {
                    session = new LayerSession(this.context, false, true, appId, layerUserId, userId);
                    // Any other client holding this Layer user is closed before this one takes the
                    // slot, leaving one registered client per user.
                    LayerClientImpl registered = clientRegistry.remove(session.getLayerUserId());
                    if (registered != null && registered != this) {
                        registered.close();
                    }

                    clientRegistry.put(session.getLayerUserId(), this);
                    // The stored app, Layer user and user IDs are the same values that
                    // teardownSession clears.
                    this.userAppCache.setAppId(session.getAppId());
                    this.userAppCache.setLayerUserId(session.getLayerUserId());
                    this.userAppCache.setUserId(session.getUserId());
                    // The cache listener is attached before the session is published, so change
                    // events flow as soon as getSession can return it.
                    session.getCache().addListener(this);
                    // Published last, so getSession never returns a session whose registry entry
                    // or listener is not yet in place.
                    this.sessionRef.set(session);
                } finally {
                    this.sessionLock.unlock();
                }

            }
        }
    }

    /**
     * Closes the client when it is collected. Errors are printed so that super.finalize still
     * runs.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            this.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        super.finalize();
    }

    /**
     * Every task queued here waits behind any earlier ones on the single background worker.
     */
    private void runOffThread(Runnable runnable) {
        this.backgroundExecutor.execute(runnable);
    }

    /**
     * Stops timers, notifiers, auth, the connection, the session, both executors and the scheduler. Called from
     * finalize and when another client takes over this user's registry slot. Pending work from
     * runOffThread is cancelled.
     */
    private void close() {
        // The registry entry is removed by key, whichever client it currently points to.
        LayerSession session = this.getSession();
        if (session != null) {
            clientRegistry.remove(session.getLayerUserId());
        }

        if (this.repeater != null) {
            this.repeater.stop();
        }

        if (this.oneshot != null) {
            this.oneshot.cancel();
        }

        // The app-state monitor is unregistered before the buses and connection shut down, so no
        // foreground callback restarts them.
        this.appStateMonitor.unregister();
        if (this.changeEventNotifier != null) {
            this.changeEventNotifier.removeAllStickyEvents();
            this.changeEventNotifier.unregister(this);
        }

        if (this.changeNotifier != null) {
            this.changeNotifier.removeAllStickyEvents();
            this.changeNotifier.unregister(this);
        }

        // The auth manager is closed before the connection manager, and the session's own
        // resources are closed after both.
        this.authManager.close();
        this.connectionManager.close();
        if (session != null) {
            session.close();
        }

        this.connectionListeners.clear();
        this.authenticationListeners.clear();
        this.syncListeners.clear();
        this.syncListener = null;
        // Both executors drop queued tasks and interrupt running ones. The scheduler shuts down
        // last, which ends the repeater, oneshot and typing-indicator timers.
        this.taskExecutor.cancelAll();
        this.taskExecutor.shutdownNow();
        this.taskExecutor.purge();
        this.backgroundExecutor.cancelAll();
        this.backgroundExecutor.shutdownNow();
        this.backgroundExecutor.purge();
        this.scheduler.shutdownNow();
    }

    @Override
    public final boolean isConnectedForSync() {
        return this.isConnected();
    }

    @Override
    public final void onConnectRequested() {
        this.connect();
    }

    @Override
    public final void onAuthenticationChallenge(final String nonce) {
        this.mainHandler.post(new Runnable() {
            public void run() {
                for (LayerAuthenticationListener listener : LayerClientImpl.this.authenticationListeners) {
                    listener.onAuthenticationChallenge(LayerClientImpl.this, nonce);
                }

            }
        });
    }

    @Override
    public final void onAuthenticated(final String appId, UUID layerUserId, AuthManager.AuthType authType) {
        this.setupSession(this.transportContext.getAppId(), layerUserId, appId);
        // Push and the repeater start here only if the connection is already up; otherwise
        // onConnected starts them.
        if (this.isConnected()) {
            LayerClientImpl$LayerClientImplOptions currentOptions = this.options;
            this.beginPush();
            currentOptions = this.options;
            if (this.repeater != null) {
                this.repeater.start(30000L);
            }
        }

        LayerClientImpl$LayerClientImplOptions syncOptions = this.options;
        this.syncIfNeeded(true);
        // GCM registration happens only when a sender ID was given to create().
        if (this.senderId != null) {
            Gcm.register(this.taskExecutor, this.context, this, layerUserId, this.senderId);
        }

        // Only AuthType NEW reaches the listeners; any other type sets up the session and syncs
        // without notifying them.
        switch (authType) {
            case NEW:
                this.mainHandler.post(new Runnable() {
                    public void run() {
                        for (LayerAuthenticationListener listener : authenticationListeners) {
                            listener.onAuthenticated(LayerClientImpl.this, appId);
                        }

                    }
                });
        }

    }

    @Override
    public final void onDeauthenticated() {
        this.teardownSession();
        LayerClientImpl$LayerClientImplOptions currentOptions = this.options;
        this.cancelPush();
        currentOptions = this.options;
        if (this.repeater != null) {
            this.repeater.stop();
        }

        this.mainHandler.post(new Runnable() {
            public void run() {
                for (LayerAuthenticationListener listener : authenticationListeners) {
                    listener.onDeauthenticated(LayerClientImpl.this);
                }

            }
        });
    }

    @Override
    public final void onAuthenticationError(final LayerException exception, boolean isFatal) {
        // A fatal error disconnects, tears down the session, resets the auth state and clears the
        // stored credentials. Each step has its own try, so one failure does not skip the rest.
        if (isFatal) {
            try {
                this.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                this.teardownSession();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                this.authManager.resetState();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                this.authManager.clearCredentials();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Listeners hear of fatal and non-fatal errors alike; only the cleanup above depends on
        // isFatal.
        this.mainHandler.post(new Runnable() {
            public void run() {
                for (LayerAuthenticationListener listener : LayerClientImpl.this.authenticationListeners) {
                    listener.onAuthenticationError(LayerClientImpl.this, exception);
                }

            }
        });
    }

    @Override
    public List<Uri> getConversationIds() {
        // Conversation IDs come straight from persistence, while the single and list lookups below
        // go through the session cache.
        LayerSession session = this.requireSession(LayerException.Type.NOT_AUTHENTICATED, "Cannot get conversation IDs when no user is authenticated.");
        return session.getPersistence().getConversationIds();
    }

    @Override
    public Conversation getConversation(Uri conversationId) {
        LayerSession session = this.requireSession(LayerException.Type.NOT_AUTHENTICATED, "Cannot get conversation when no user is authenticated.");
        return session.getCache().getConversation(conversationId);
    }

    @Override
    public List<Conversation> getConversations(Collection<Uri> conversationUris) {
        LayerSession session = this.requireSession(LayerException.Type.NOT_AUTHENTICATED, "Cannot get conversations when no user is authenticated.");
        // The cache returns implementation lists; the raw casts expose them as the public types
        // without copying.
        return (List<Conversation>) (List) session.getCache().getConversations((Iterable) conversationUris);
    }

    @Override
    public List<Conversation> getConversations() {
        LayerSession session = this.requireSession(LayerException.Type.NOT_AUTHENTICATED, "Cannot get conversations when no user is authenticated.");
        return (List<Conversation>) (List) session.getCache().getConversations();
    }

    @Override
    public List<Conversation> getConversationsWithParticipants(List<String> participants) {
        LayerSession session = this.requireSession(LayerException.Type.NOT_AUTHENTICATED, "Cannot get conversations when no user is authenticated.");
        List copy;
        // The authenticated user is always part of the query. For example, ["a","b"] from user
        // "me" searches for ["a","b","me"], built in a new list so the caller's list is untouched.
        // A list that already holds "me" is passed on unchanged.
        if (!participants.contains(this.getAuthenticatedUserId())) {
            copy = new LinkedList(participants);
            copy.add(this.getAuthenticatedUserId());
            return (List<Conversation>) (List) session.getCache().getConversationsWithParticipants(copy);
        } else {
            return (List<Conversation>) (List) session.getCache().getConversationsWithParticipants(participants);
        }
    }

    @Override
    public void addParticipants(final Conversation conversation, final List<String> participants) {
        final LayerSession session = this.requireSession(LayerException.Type.NOT_AUTHENTICATED, "Cannot add participants when no user is authenticated.");
        if (participants != null && !participants.isEmpty()) {
            HashSet combined = new HashSet(conversation.getParticipants());
            combined.addAll(participants);
            // The limit counts distinct users after merging. A conversation of 20 plus 7 new names
            // is 27 and throws; 20 plus 5 names of which 3 are already in is 22 and passes.
            if (combined.size() > 25) {
                throw new IllegalArgumentException("Participant count of " + combined.size() + " is more than 25");
            }

            this.runOffThread(new Runnable() {
                public void run() {
                    LinkedList additions = new LinkedList();
                    Iterator iterator = participants.iterator();

                    while (iterator.hasNext()) {
                        String p = (String) iterator.next();
                        ConversationParticipantImpl cp = new ConversationParticipantImpl(p);
                        // Every added participant is bound to the conversation's database ID and
                        // stamped with the current time.
                        cp.setConversationDatabaseId(((ConversationImpl) conversation).getDatabaseId());
                        cp.setCreatedAt(new Date());
                        additions.add(cp);
                    }

                    // For a conversation that has not been sent yet, participants are only
                    // attached to the object; sendMessage later inserts the conversation with
                    // them. For an existing one, they are recorded in an API transaction,
                    // committed and followed by a sync.
                    if (((ConversationImpl) conversation).isNew()) {
                        ((ConversationImpl) conversation).addParticipants(additions);
                    } else {
                        ChangeableCache cache = session.getCache();
                        ChangeableTransaction tx = session.getCache().beginTransaction(ChangeableTransaction.Type.API);
                        ((ConversationImpl) conversation).recordAddedParticipants(additions);
                        cache.update(tx, (ConversationImpl) conversation);
                        cache.commit(tx, true);

                        LayerClientImpl$LayerClientImplOptions currentOptions = options;
                        syncIfNeeded(true);
                    }
                }
            });
        }
    }

    @Override
    public void removeParticipants(final Conversation conversation, final List<String> participants) {
        final LayerSession session = this.requireSession(LayerException.Type.NOT_AUTHENTICATED, "Cannot remove participants when no user is authenticated.");
        if (participants != null && !participants.isEmpty()) {
            HashSet newParticipants = new HashSet(conversation.getParticipants());
            newParticipants.removeAll(participants);
            // Counts what would remain. For participants {"me","a"}, removing ["me","a"] leaves 0
            // and throws, while removing ["a","x"] leaves {"me"} and proceeds, with "x" skipped.
            if (newParticipants.size() <= 0) {
                throw new IllegalArgumentException("Cannot reduce participants to zero; delete the conversation instead.");
            }

            this.runOffThread(new Runnable() {
                public void run() {
                    List oldParticipants = ((ConversationImpl) conversation).getParticipantImpls();
                    HashMap oldParticipantsMap = new HashMap();

                    ConversationParticipantImpl participantImpl;
                    // Builds a map from user ID to participant; the for-update puts each
                    // participant once it is read. A duplicate user ID keeps the last entry.
                    for (Iterator removals = oldParticipants.iterator(); removals.hasNext(); oldParticipantsMap.put(participantImpl.getUserId(), participantImpl)) {
                        participantImpl = (ConversationParticipantImpl) removals.next();
                    }

                    LinkedList removed = new LinkedList();
                    Iterator participantIterator = participants.iterator();

                    // The outer loop runs only once: the inner loop consumes every name, then the
                    // return ends the task.
                    while (true) {
                        while (participantIterator.hasNext()) {
                            String participant = (String) participantIterator.next();
                            ConversationParticipantImpl removal = (ConversationParticipantImpl) oldParticipantsMap.get(participant);
                            if (removal == null) {
                                ;
                            } else {
                                // Each removed participant gets a deletion time and is written to
                                // persistence directly, before the cache transaction below.
                                removal.setDeletedAt(new Date());
                                session.getPersistence().updateParticipant(removal);
                                removed.add(removal);
                            }
                        }

                        // Same split as addParticipants: an unsent conversation only drops the
                        // objects, while an existing one records the removal, commits and syncs.
                        if (((ConversationImpl) conversation).isNew()) {
                            ((ConversationImpl) conversation).removeParticipants(removed);
                        } else {
                            ChangeableCache cache = session.getCache();
                            ChangeableTransaction tx = session.getCache().beginTransaction(ChangeableTransaction.Type.API);
                            ((ConversationImpl) conversation).recordRemovedParticipants(removed);
                            cache.update(tx, (ConversationImpl) conversation);
                            cache.commit(tx, true);

                            LayerClientImpl$LayerClientImplOptions currentOptions = options;
                            syncIfNeeded(true);
                        }

                        return;
                    }
                }
            });
        }
    }

    @Override
    public void deleteConversation(Conversation conversation) {
        this.deleteConversation(conversation, LayerClient.DeletionMode.ALL_PARTICIPANTS);
    }

    /**
     * Central guard: with no session it throws a LayerException of the given type and message.
     * Otherwise it returns the session read at that moment, which the queued work keeps using even
     * if the client is later deauthenticated.
     */
    private LayerSession requireSession(LayerException.Type type, String msg) {
        LayerSession session = this.getSession();
        if (session == null) {
            throw new LayerException(type, msg);
        } else {
            return session;
        }
    }

    @Override
    public void deleteConversation(final Conversation conversation, final LayerClient.DeletionMode deletionMode) {
        final LayerSession session = this.requireSession(LayerException.Type.NOT_AUTHENTICATED, "Cannot delete conversation when no user is authenticated.");
        if (((ConversationImpl) conversation).isNew()) {
            throw new IllegalArgumentException("Cannot delete a new conversation.");
        } else if (conversation.isDeleted()) {
            throw new IllegalArgumentException("Cannot delete an already-deleted conversation.");
        } else {
            this.runOffThread(new Runnable() {
                public void run() {
                    if (!conversation.isDeleted()) {
                        ChangeableCache cache = session.getCache();
                        ChangeableTransaction tx = session.getCache().beginTransaction(ChangeableTransaction.Type.API);
                        Date now;
                        switch (deletionMode) {
                            // Every message not yet deleted is deleted through the cache as an
                            // outbound change, then the conversation itself. All of them share one
                            // timestamp and one transaction.
                            case ALL_PARTICIPANTS:
                                List messages = cache.getMessages((ConversationImpl) conversation);
                                now = new Date();
                                Iterator processedLids = messages.iterator();

                                while (processedLids.hasNext()) {
                                    MessageImpl e = (MessageImpl) processedLids.next();
                                    if (!e.isDeleted()) {
                                        cache.delete(ChangeableCache.Origin.OUTBOUND, tx, e, now);
                                    }
                                }

                                cache.delete(ChangeableCache.Origin.OUTBOUND, tx, (ConversationImpl) conversation, now);
                                break;
                            // Nothing is sent outbound. Each live message and then the
                            // conversation is tracked before its deletion time is set, so the
                            // transaction captures the change, and the stored rows are removed
                            // locally. Objects with no database ID skip the row removal.
                            case LOCAL:
                                List localMessages = cache.getMessages((ConversationImpl) conversation);
                                now = new Date();
                                Iterator localIterator = localMessages.iterator();

                                while (localIterator.hasNext()) {
                                    MessageImpl e = (MessageImpl) localIterator.next();
                                    if (!e.isDeleted()) {
                                        tx.track(e);
                                        e.setDeletedAt(now);
                                        Long messageLid = e.getDatabaseId();
                                        if (messageLid != null) {
                                            session.getPersistence().deleteMessageLocally(messageLid);
                                        }
                                    }
                                }

                                tx.track((ConversationImpl) conversation);
                                ((ConversationImpl) conversation).setDeletedAt(now);
                                Long conversationLid = ((ConversationImpl) conversation).getDatabaseId();
                                if (conversationLid != null) {
                                    session.getPersistence().deleteConversationLocally(conversationLid);
                                }
                                break;
                        }

                        // A single commit publishes every deletion for either mode, followed by
                        // one sync.
                        cache.commit(tx, true);
                        LayerClientImpl$LayerClientImplOptions currentOptions = options;
                        syncIfNeeded(true);
                    }

                }
            });
        }
    }

    @Override
    public void putMetadataAtKeyPath(final Conversation conversation, final String keyPath, final String data) {
        final LayerSession session = this.requireSession(LayerException.Type.NOT_AUTHENTICATED, "Cannot put metadata when no user is authenticated.");
        if (conversation.isDeleted()) {
            throw new IllegalArgumentException("Cannot put metadata on a deleted conversation.");
        } else {
            final ConversationImpl conversationImpl = (ConversationImpl) conversation;
            if (conversationImpl.isNew()) {
                conversationImpl.putMetadataAtKeyPath(keyPath, data);
            } else {
                this.runOffThread(new Runnable() {
                    public void run() {
                        if (!conversation.isDeleted()) {
                            ChangeableCache cache = session.getCache();
                            ChangeableTransaction tx = session.getCache().beginTransaction(ChangeableTransaction.Type.API);
                            // The conversation is tracked before the edit, the same order used in
                            // the LOCAL deletion path. The edit lands on the cache's object too,
                            // which has what syncs brought since the caller's object.
                            ConversationImpl current = cache.getConversation(conversation.getId());
                            tx.track(current);
                            conversationImpl.putMetadataAtKeyPath(keyPath, data);
                            current.putMetadataAtKeyPath(keyPath, data);
                            cache.update(tx, current);
                            cache.commit(tx, true);

                            LayerClientImpl$LayerClientImplOptions currentOptions = options;
                            syncIfNeeded(true);
                        }

                    }
                });
            }
        }
    }

    @Override
    public void putMetadata(final Conversation conversation, final Map<String, Object> putData, final boolean commit) {
        final LayerSession session = this.requireSession(LayerException.Type.NOT_AUTHENTICATED, "Cannot put metadata when no user is authenticated.");
        if (conversation.isDeleted()) {
            throw new IllegalArgumentException("Cannot put metadata on a deleted conversation.");
        } else {
            final ConversationImpl conversationImpl = (ConversationImpl) conversation;
            if (conversationImpl.isNew()) {
                conversationImpl.putMetadata(putData, commit);
            } else {
                this.runOffThread(new Runnable() {
                    public void run() {
                        if (!conversation.isDeleted()) {
                            ChangeableCache cache = session.getCache();
                            ChangeableTransaction tx = session.getCache().beginTransaction(ChangeableTransaction.Type.API);
                            ConversationImpl current = cache.getConversation(conversation.getId());
                            tx.track(current);
                            conversationImpl.putMetadata(putData, commit);
                            current.putMetadata(putData, commit);
                            cache.update(tx, current);
                            cache.commit(tx, true);

                            LayerClientImpl$LayerClientImplOptions currentOptions = options;
                            syncIfNeeded(true);
                        }

                    }
                });
            }
        }
    }

    @Override
    public void removeMetadataAtKeyPath(final Conversation conversation, final String keyPath) {
        final LayerSession session = this.requireSession(LayerException.Type.NOT_AUTHENTICATED, "Cannot put metadata when no user is authenticated.");
        if (conversation.isDeleted()) {
            throw new IllegalArgumentException("Cannot put metadata on a deleted conversation.");
        } else {
            final ConversationImpl conversationImpl = (ConversationImpl) conversation;
            if (conversationImpl.isNew()) {
                conversationImpl.removeMetadataAtKeyPath(keyPath);
            } else {
                this.runOffThread(new Runnable() {
                    public void run() {
                        if (!conversation.isDeleted()) {
                            ChangeableCache cache = session.getCache();
                            ChangeableTransaction tx = session.getCache().beginTransaction(ChangeableTransaction.Type.API);
                            ConversationImpl current = cache.getConversation(conversation.getId());
                            tx.track(current);
                            conversationImpl.removeMetadataAtKeyPath(keyPath);
                            current.removeMetadataAtKeyPath(keyPath);
                            cache.update(tx, current);
                            cache.commit(tx, true);

                            LayerClientImpl$LayerClientImplOptions currentOptions = options;
                            syncIfNeeded(true);
                        }

                    }
                });
            }
        }
    }

    @Override
    public void sendMessage(Message message) {
        final LayerSession session = this.requireSession(LayerException.Type.NOT_AUTHENTICATED, "Cannot send message when no user is authenticated.");
        final MessageImpl messageImpl = ((MessageImpl) message).copy();
        if (!messageImpl.isNew()) {
            throw new IllegalArgumentException("Cannot send an already-sent Message.");
        } else {
            this.runOffThread(new Runnable() {
                public void run() {
                    boolean completed = false;
                    if (messageImpl.isNew()) {
                        // Make updates to MessageImpl data in cache
                        ChangeableCache cache = session.getCache();
                        try {
                            // Sync is held while the message and its conversation are written, so
                            // a sync pass does not see a half-built transaction; the finally
                            // always releases it.
                            session.getSyncRecon().holdSync();

                            ChangeableTransaction tx = cache.beginTransaction(ChangeableTransaction.Type.API);
                            ConversationImpl conversationImpl = (ConversationImpl) messageImpl.getConversation();
                            // The first message of an unsent conversation adds the authenticated
                            // user as a participant, then inserts a copy of the conversation in
                            // the same transaction as the message.
                            if (conversationImpl.isNew()) {
                                ConversationParticipantImpl participant = new ConversationParticipantImpl(LayerClientImpl.this.getAuthenticatedUserId());
                                conversationImpl.addParticipants(Arrays.asList(new ConversationParticipantImpl[]{participant}));
                                conversationImpl = ((ConversationImpl) messageImpl.getConversation()).copy();
                                cache.insert(tx, new Changeable[]{conversationImpl});
                            }

                            SyncPersistence persistence = session.getPersistence();
                            Conversation conversationImpl1 = messageImpl.getConversation();
                            // The new message takes the next index after the stored count. A
                            // conversation holding 4 messages gives index 5.
                            Integer unreadCount = persistence.getMessageCount(((ConversationImpl) conversationImpl1).getDatabaseId());
                            ((MessageImpl) messageImpl).setSentByUserId(LayerClientImpl.this.getAuthenticatedUserId());
                            // The sender's own recipient status starts at READ, and the sender ID
                            // is the authenticated user.
                            messageImpl.getRecipientStatus().put(LayerClientImpl.this.getAuthenticatedUserId(), Message.RecipientStatus.READ);
                            messageImpl.setIndex(Integer.valueOf(unreadCount.intValue() + 1));
                            cache.insert(tx, new Changeable[]{messageImpl});
                            // The insert filed the message under the cache's object for its
                            // conversation, which has what syncs brought since the caller's object.
                            conversationImpl = (ConversationImpl) messageImpl.getConversation();
                            conversationImpl.setLastMessage(messageImpl);
                            cache.update(tx, conversationImpl);
                            cache.commit(tx, true);

                            LayerClientImpl$LayerClientImplOptions currentOptions = options;
                            completed = true;
                            syncIfNeeded(true);
                        } finally {
                            // If something threw before completion and a sync was requested while
                            // held, that sync is started here, before the hold is released.
                            if (!completed && session.getSyncRecon().isSyncPending()) {
                                LayerClientImpl.this.syncIfNeeded(true);
                            }

                            session.getSyncRecon().releaseSync();
                        }
                    }

                }
            });
        }
    }

    @Override
    public Integer getUnreadMessageCount(Conversation conversation) {
        LayerSession session = this.requireSession(LayerException.Type.NOT_AUTHENTICATED, "Cannot get unread message counts when no user is authenticated.");
        Long id = conversation != null ? ((ConversationImpl) conversation).getDatabaseId() : null;
        return session.getPersistence().getUnreadMessageCount(this.getAuthenticatedUserId(), id);
    }

    @Override
    public void markMessageAsRead(final Message message) {
        final LayerSession session = this.requireSession(LayerException.Type.NOT_AUTHENTICATED, "Cannot mark message read when no user is authenticated.");
        if (((MessageImpl) message).isNew()) {
            throw new IllegalArgumentException("Cannot mark a new message read");
        } else if (message.isDeleted()) {
            throw new IllegalArgumentException("Cannot mark a deleted message read");
        } else if (message.getSentByUserId().equals(this.getAuthenticatedUserId())) {
            throw new IllegalArgumentException("Cannot mark your own message read");
        } else {
            Message.RecipientStatus status = message.getRecipientStatus(this.getAuthenticatedUserId());
            if (status == null) {
                ;
            } else {
                switch (status) {
                    case PENDING:
                    case READ:
                        break;
                    default:
                        this.runOffThread(new Runnable() {
                            public void run() {
                                // Checked again on the worker, so two quick calls commit only one
                                // READ change.
                                if (!message.isDeleted() && message.getRecipientStatus(LayerClientImpl.this.getAuthenticatedUserId()) != Message.RecipientStatus.READ) {
                                    ChangeableCache cache = session.getCache();
                                    ChangeableTransaction tx = session.getCache().beginTransaction(ChangeableTransaction.Type.API);
                                    ((MessageImpl) message).setRecipientStatus(LayerClientImpl.this.getAuthenticatedUserId(), Message.RecipientStatus.READ, null);
                                    cache.update(tx, (MessageImpl) message);
                                    cache.commit(tx, true);

                                    LayerClientImpl$LayerClientImplOptions currentOptions = options;
                                    syncIfNeeded(true);
                                }

                            }
                        });
                }
            }
        }
    }

    @Override
    public List<Uri> getMessageIds(Conversation conversation) {
        LayerSession session = this.requireSession(LayerException.Type.NOT_AUTHENTICATED, "Cannot get message IDs when no user is authenticated.");
        return ((ConversationImpl) conversation).isNew() ? new LinkedList<Uri>() : session.getPersistence().getMessageIds(((ConversationImpl) conversation).getDatabaseId());
    }

    @Override
    public Message getMessage(Uri messageId) {
        LayerSession session = this.requireSession(LayerException.Type.NOT_AUTHENTICATED, "Cannot get message when no user is authenticated.");
        return session.getCache().getMessage(messageId);
    }

    @Override
    public List<Message> getMessages(List<Uri> messageIds) {
        LayerSession session = this.requireSession(LayerException.Type.NOT_AUTHENTICATED, "Cannot get messages when no user is authenticated.");
        return (List<Message>) (List) session.getCache().getMessages(messageIds);
    }

    @Override
    public List<Message> getMessages(Conversation conversation) {
        LayerSession session = this.requireSession(LayerException.Type.NOT_AUTHENTICATED, "Cannot get messages when no user is authenticated.");
        return ((ConversationImpl) conversation).isNew() ? new LinkedList<Message>() : (List<Message>) (List) session.getCache().getMessages((ConversationImpl) conversation);
    }

    @Override
    public void deleteMessage(Message message) {
        this.deleteMessage(message, LayerClient.DeletionMode.ALL_PARTICIPANTS);
    }

    @Override
    public void deleteMessage(final Message message, final LayerClient.DeletionMode deletionMode) {
        final LayerSession session = this.requireSession(LayerException.Type.NOT_AUTHENTICATED, "Cannot get messages when no user is authenticated.");
        if (((MessageImpl) message).isNew()) {
            throw new IllegalArgumentException("Cannot delete a message if if was never sent.");
        } else if (!message.isDeleted()) {
            this.runOffThread(new Runnable() {
                public void run() {
                    if (!message.isDeleted()) {
                        ChangeableCache cache = session.getCache();
                        ChangeableTransaction tx = session.getCache().beginTransaction(ChangeableTransaction.Type.API);
                        switch (deletionMode) {
                            // Recorded as an outbound cache deletion that sync will send to the
                            // service.
                            case ALL_PARTICIPANTS:
                                cache.delete(ChangeableCache.Origin.OUTBOUND, tx, (MessageImpl) message, new Date());
                                break;
                            // Removes the stored row locally, then tracks the object before its
                            // deletion time is set, so the transaction sees the change. Nothing is
                            // sent outbound.
                            case LOCAL:
                                Long processedLids = ((MessageImpl) message).getDatabaseId();
                                if (processedLids != null) {
                                    session.getPersistence().deleteMessageLocally(processedLids);
                                }

                                tx.track((MessageImpl) message);
                                ((MessageImpl) message).setDeletedAt(new Date());
                                break;
                        }

                        // The conversation is reindexed unless the message's index equals
                        // Integer.MAX_VALUE.
                        if (!message.getIndex().equals(Integer.valueOf(2147483647))) {
                            SQLiteDatabase database = null;

                            try {
                                // The reindex runs in a database transaction that is marked
                                // successful only if reindexConversations returns, and it is ended
                                // in the finally either way.
                                database = session.getPersistence().beginTransaction();
                                Reindexer.reindexConversations(database, Arrays.asList(new Long[]{((ConversationImpl) message.getConversation()).getDatabaseId()}), session.getPersistence(), cache, tx);
                                database.setTransactionSuccessful();
                            } finally {
                                if (database != null) {
                                    session.getPersistence().endTransaction(database);
                                }

                            }
                        }

                        // The cache commit comes after the reindex, so reindexing done through the
                        // same transaction is published together with the deletion.
                        cache.commit(tx, true);
                        LayerClientImpl$LayerClientImplOptions currentOptions = options;
                        syncIfNeeded(true);
                    }

                }
            });
        }
    }

    @Override
    public void setMetadata(Message message, Map<String, String> metadata) {
        HashMap localKeyMap = new HashMap();
        if (((MessageImpl) message).getLocalKeyedValues() != null) {
            Iterator valueIterator = ((MessageImpl) message).getLocalKeyedValues().iterator();

            while (valueIterator.hasNext()) {
                LocalKeyedValueImpl localKeyedValue = (LocalKeyedValueImpl) valueIterator.next();
                localKeyMap.put(localKeyedValue.getKey(), localKeyedValue);
            }
        }

        LinkedList handledKeys = new LinkedList();
        Iterator k = metadata.entrySet().iterator();

        while (k.hasNext()) {
            Map.Entry entry = (Map.Entry) k.next();
            if (localKeyMap.containsKey(entry.getKey())) {
                ((LocalKeyedValueImpl) localKeyMap.get(entry.getKey())).setValue((String) entry.getValue());
                handledKeys.add(entry.getKey());
            } else {
                LocalKeyedValueImpl newValue = new LocalKeyedValueImpl();
                newValue.setObjectType(LocalKeyedValueImpl.ObjectType.MESSAGE);
                // The push sound and alert keys are marked TRANSIENT; every other new key is
                // SYNCABLE_METADATA.
                if (((String) entry.getKey()).equals(Message.ReservedMetadataKeys.PushNotificationSoundNameKey.toString())) {
                    newValue.setKeyType(LocalKeyedValueImpl.KeyType.TRANSIENT);
                } else if (((String) entry.getKey()).equals(Message.ReservedMetadataKeys.PushNotificationAlertMessageKey.toString())) {
                    newValue.setKeyType(LocalKeyedValueImpl.KeyType.TRANSIENT);
                } else {
                    newValue.setKeyType(LocalKeyedValueImpl.KeyType.SYNCABLE_METADATA);
                }

                newValue.setKey((String) entry.getKey());
                newValue.setValue((String) entry.getValue());
                ((MessageImpl) message).addLocalKeyedValue(newValue);
            }
        }

        // Dropping the updated keys leaves in localKeyMap only values whose keys were absent from
        // the new metadata.
        k = handledKeys.iterator();

        while (k.hasNext()) {
            final String key = (String) k.next();
            localKeyMap.remove(key);
        }

        // Those leftovers are removed from the message. Keys added in this call were never in
        // localKeyMap, so they survive.
        if (((MessageImpl) message).getLocalKeyedValues() != null) {
            k = localKeyMap.values().iterator();

            while (k.hasNext()) {
                final LocalKeyedValueImpl staleValue = (LocalKeyedValueImpl) k.next();
                ((MessageImpl) message).getLocalKeyedValues().remove(staleValue);
            }
        }

    }

    @Override
    public final void onChangeEvent(ChangeEvent changeEvent) {
        if (this.changeNotifier.hasSubscriberForEvent(changeEvent.getClass())) {
            this.changeNotifier.post(changeEvent);
        }

        // The public event is built only if some LayerChangeEventListener is registered. Changes
        // whose toLayerChange returns null are dropped, and the event is posted even when none
        // remain.
        if (this.changeEventNotifier.hasSubscriberForEvent(LayerChangeEvent.class)) {
            LinkedList changes = new LinkedList();
            Iterator iterator = changeEvent.getChanges().iterator();

            while (iterator.hasNext()) {
                Change change = (Change) iterator.next();
                LayerChange newChange = change.toLayerChange();
                if (newChange != null) {
                    changes.add(newChange);
                }
            }

            this.changeEventNotifier.post(new LayerChangeEvent(this, changes));
        }

    }

    @Override
    public LayerClient registerEventListener(LayerChangeEventListener listener) {
        if (!this.changeEventNotifier.isRegistered(listener)) {
            this.changeEventNotifier.register(listener);
        }

        return this;
    }

    @Override
    public LayerClient unregisterEventListener(LayerChangeEventListener listener) {
        if (this.changeEventNotifier.isRegistered(listener)) {
            this.changeEventNotifier.unregister(listener);
        }

        return this;
    }

    @Override
    public UUID getAppId() {
        return this.transportContext.getAppId();
    }

    @Override
    public String getAuthenticatedUserId() {
        LayerSession session = this.getSession();
        return session == null ? null : session.getUserId();
    }

    /**
     * A lock-free read, which may return a session that teardownSession is about to unpublish.
     */
    public final LayerSession getSession() {
        return this.sessionRef.get();
    }

    @Override
    public boolean isAuthenticated() {
        return this.getSession() != null;
    }

    @Override
    public LayerClient authenticate() {
        this.authManager.authenticate();
        return this;
    }

    @Override
    public LayerClient deauthenticate() {
        LayerSession session = this.getSession();
        if (session != null) {

            try {
                session.getSyncRecon().stop();
                session.getSyncRecon().awaitTermination();
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            try {
                if (this.senderId != null) {
                    Gcm.unregister(this.taskExecutor, this.context, session.getLayerUserId());
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            this.authManager.deauthenticate();
        }

        return this;
    }

    @Override
    public void answerAuthenticationChallenge(String nonceResponse) {
        this.authManager.answerChallenge(nonceResponse);
    }

    @Override
    public LayerClient registerAuthenticationListener(LayerAuthenticationListener listener) {
        if (!this.authenticationListeners.contains(listener)) {
            this.authenticationListeners.add(listener);
        }

        return this;
    }

    @Override
    public LayerClient unregisterAuthenticationListener(LayerAuthenticationListener listener) {
        this.authenticationListeners.remove(listener);
        return this;
    }

    @Override
    public LayerClient connect() {
        this.connectionManager.connect();
        return this;
    }

    @Override
    public LayerClient disconnect() {
        this.connectionManager.disconnect();
        return this;
    }

    /**
     * Pushes the current resolved config to the connection. Transport and I/O failures are only
     * printed; JSONException is declared but not caught here.
     */
    public final void sendDeviceInfo() throws JSONException {
        try {
            this.transportClient.applyConfig(this.configResolver.getConfig());
        } catch (TransportException exception) {
            exception.printStackTrace();
        } catch (IOException exception) {
            exception.printStackTrace();
        }

    }

    @Override
    public boolean isConnecting() {
        return this.connectionManager.isConnecting();
    }

    @Override
    public boolean isConnected() {
        return this.connectionManager.isConnected();
    }

    @Override
    public LayerClient registerConnectionListener(LayerConnectionListener listener) {
        if (!this.connectionListeners.contains(listener)) {
            this.connectionListeners.add(listener);
        }

        return this;
    }

    @Override
    public LayerClient unregisterConnectionListener(LayerConnectionListener listener) {
        this.connectionListeners.remove(listener);
        return this;
    }

    /**
     * Posted to the main looper, so connection listeners always run on the main thread, whichever
     * thread reported the change.
     */
    public final void notifyConnected() {
        this.mainHandler.post(new Runnable() {
            public void run() {
                for (LayerConnectionListener listener : connectionListeners) {
                    listener.onConnectionConnected(LayerClientImpl.this);
                }

            }
        });
    }

    public final void notifyDisconnected() {
        this.mainHandler.post(new Runnable() {
            public void run() {
                for (LayerConnectionListener listener : connectionListeners) {
                    listener.onConnectionDisconnected(LayerClientImpl.this);
                }

            }
        });
    }

    public final void notifyConnectionError(final LayerException exception) {
        this.mainHandler.post(new Runnable() {
            public void run() {
                for (LayerConnectionListener listener : connectionListeners) {
                    listener.onConnectionError(LayerClientImpl.this, exception);
                }

            }
        });
    }

    @Override
    public LayerClient registerSyncListener(LayerSyncListener listener) {
        if (!this.syncListeners.contains(listener)) {
            this.syncListeners.add(listener);
        }

        return this;
    }

    @Override
    public LayerClient unregisterSyncListener(LayerSyncListener listener) {
        this.syncListeners.remove(listener);
        return this;
    }

    @Override
    public final void notifyBeforeSync() {
        this.mainHandler.post(new Runnable() {
            public void run() {
                for (LayerSyncListener listener : syncListeners) {
                    listener.onBeforeSync(LayerClientImpl.this);
                }

            }
        });
    }

    public final void notifyAfterSync() {
        this.mainHandler.post(new Runnable() {
            public void run() {
                for (LayerSyncListener listener : syncListeners) {
                    listener.onAfterSync(LayerClientImpl.this);
                }

            }
        });
    }

    @Override
    public final void notifySyncErrors(final List<LayerException> exceptions) {
        this.mainHandler.post(new Runnable() {
            public void run() {
                for (LayerSyncListener listener : syncListeners) {
                    listener.onSyncError(LayerClientImpl.this, exceptions);
                }

            }
        });
    }

    @Override
    public final void onSyncResults(SyncRecon.Results results) {
        if (results.getUpdateCount().get() > 0 || results.getInsertCount().get() > 0 || results.getDeleteCount().get() > 0) {
            this.syncIfNeeded(true);
        }

        this.notifyAfterSync();
    }

    /**
     * Does nothing without network. With network but no connection it only connects, and
     * onConnected syncs later. A sync starts only when connected, with a session and with the auth
     * manager authenticated.
     */
    public final void syncIfNeeded(boolean force) {
        if (LayerReceiver.isNetworkConnected(this.context)) {
            if (!this.isConnected()) {
                LayerClientImpl$LayerClientImplOptions currentOptions = this.options;
                this.connect();
            } else {
                LayerSession session = this.getSession();
                if (session != null) {
                    AuthManager authManager = this.authManager;
                    if (this.authManager.isAuthenticated()) {
                        SyncPersistence persistence = session.getPersistence();
                        // Sync writes into a fresh cache over persistence, whose reconciler feeds
                        // the results into the session cache that the API reads.
                        ChangeableCache baseCache = new ChangeableCache(persistence);
                        ChangeableCache sessionCache = session.getCache();
                        baseCache.setReconciler(new ChangeableCacheReconciler(sessionCache));
                        SyncRecon sync = session.getSyncRecon();
                        SyncRecon.Contract syncContract = new SyncRecon.Contract(100, this.getAuthenticatedUserId(), this.transportClient, session.getPersistence(), baseCache, this, null);
                        SyncRecon.Results syncResults = new SyncRecon.Results();
                        sync.sync(syncContract, syncResults, true, true);
                    }
                }
            }
        }
    }

    @Override
    public LayerClient sendTypingIndicator(Conversation conversation, LayerTypingIndicatorListener.TypingIndicator indicator) {
        if (conversation == null) {
            throw new IllegalArgumentException("Cannot sent typing indicators null Conversation");
        } else {
            this.typingIndicatorManager.send(((ConversationImpl) conversation).getUuid(), indicator);
            return this;
        }
    }

    @Override
    public final void sendTypingIndicatorEvent(UUID conversationId, LayerTypingIndicatorListener.TypingIndicator indicator) {
        TransportEvent typingIndicatorEvent = new TransportEvent();
        typingIndicatorEvent.clientId = UUID.randomUUID().toString();
        typingIndicatorEvent.setConversationId(conversationId);
        typingIndicatorEvent.senderId = this.getAuthenticatedUserId();
        typingIndicatorEvent.type = EventType.APPLICATION;
        // The ephemeral flag routes this kind of event to the typing manager in onEvent instead of
        // into persistence.
        typingIndicatorEvent.ephemeral = true;
        typingIndicatorEvent.setEphemeralIsSet(true);
        typingIndicatorEvent.setSubtype((byte) 1);
        typingIndicatorEvent.mimeTypes = Arrays.asList(new String[]{"application/vnd.layer.messaging.typing-indicator; version=1.0"});
        typingIndicatorEvent.setBodies(Arrays.asList(new byte[][]{{(byte) indicator.getValue()}}));
        final List<TransportEvent> task = Arrays.asList(new TransportEvent[]{typingIndicatorEvent});
        this.taskExecutor.execute(new Runnable() { public void run() { transportClient.postEvents(task); } });
    }

    @Override
    public final void onTypingIndicator(final String senderUserId, UUID conversationId, final LayerTypingIndicatorListener.TypingIndicator indicator) {
        LayerSession session = this.getSession();
        if (session != null) {
            Conversation conversation = session.getPersistence().findConversation(conversationId);
            if (conversation == null) {
                return;
            }

            final Conversation conv = session.getCache().getConversation(conversation.getId());
            this.mainHandler.post(new Runnable() {
                public void run() {
                    for (LayerTypingIndicatorListener listener : typingIndicatorListeners) {
                        listener.onTypingIndicator(LayerClientImpl.this, conv, senderUserId, indicator);
                    }

                }
            });
        }

    }

    @Override
    public LayerClient registerTypingIndicator(LayerTypingIndicatorListener listener) {
        if (!this.typingIndicatorListeners.contains(listener)) {
            this.typingIndicatorListeners.add(listener);
        }

        return this;
    }

    @Override
    public LayerClient unregisterTypingIndicator(LayerTypingIndicatorListener listener) {
        this.typingIndicatorListeners.remove(listener);
        return this;
    }

    public final void beginPush() {
        // Push starts only if the connection does not already report it enabled; cancelPush below
        // has the mirror check.
        if (!this.isPushActive()) {
            BeginPushTask task = new BeginPushTask(new TaskQueue() {
                public void onComplete() {
                }

                public void onError(Throwable e) {
                }
            }, new BeginPushTask.Args(this.transportClient));
            this.taskExecutor.execute(task);
        }

    }

    public final void cancelPush() {
        if (this.isPushActive()) {
            CancelPushTask task = new CancelPushTask(new TaskQueue() {
                public void onComplete() {
                }

                public void onError(Throwable e) {
                }
            }, new CancelPushTask.Args(this.transportClient));
            this.taskExecutor.execute(task);
        }

    }

    private boolean isPushActive() {
        // Push counts as active only when the connection reports it enabled.
        return this.transportClient != null && this.transportClient.isPushEnabled();
    }

    @Override
    public final void onInitialized() {
    }

    @Override
    public final boolean shouldRetry(Throwable t) {
        return this.appStateMonitor.getState() == AppStateMonitor.State.FOREGROUND;
    }

    @Override
    public final void onEvent(String eventType, String user, final TransportEvent event) {
        if (getSession() != null) {
            if (event.ephemeral) {
                typingIndicatorManager.handleEvent(event);
            } else {
                final LayerSession session = getSession();
                if (session != null) {
                    runOffThread(new Runnable() {
                        public void run() {
                            SyncPersistence persistence = session.getPersistence();
                            // An event is stored only if persistence is open and already knows its
                            // conversation; events for unknown conversations are skipped.
                            if (persistence != null && persistence.isOpen() && persistence.lookupConversation(event.getConversationId()) != null) {
                                // Missing sequence numbers throw inside the queued task, so the
                                // exception surfaces on the background worker, not here.
                                if (event.isSetClientSeq()) {
                                    if (event.isSetSeq()) {
                                        session.getPersistence().insertEvents(Arrays.asList(new TransportEvent[]{event}));
                                    } else {
                                        throw new IllegalArgumentException("Push event with no seq encountered");
                                    }
                                } else {
                                    throw new IllegalArgumentException("Push event with no client seq encountered");
                                }
                            }

                        }
                    });
                }

                syncIfNeeded(true);
            }
        }

    }

    @Override
    public final void onException(Exception e) {
        e.printStackTrace();
    }

    /**
     * The push token is posted through a task, and the task's result callbacks are empty.
     */
    public final void postPushToken(String token) {
        PostPushTokenTask task = new PostPushTokenTask(new TaskQueue() {
            public void onComplete() {
            }

            public void onError(Throwable e) {
            }
        }, new PostPushTokenTask.Args(this, this.transportClient, token));
        this.taskExecutor.execute(task);
    }

    @Override
    public final void onStateChanged(AppStateMonitor.State state) {
        switch (state) {
            case BACKGROUND:
                if (this.repeater != null) {
                    this.repeater.stop();
                }

                if (this.oneshot != null) {
                    this.oneshot.schedule(15L);
                }
                break;
            case FOREGROUND:
                if (this.isConnected()) {
                    this.beginPush();
                } else if (this.connectionManager.isConnectRequested()) {
                    this.connect();
                }

                if (this.repeater != null) {
                    this.repeater.start(30000L);
                }

                if (this.oneshot != null) {
                    this.oneshot.cancel();
                }

                LayerClientImpl$LayerClientImplOptions currentOptions = this.options;
                this.syncIfNeeded(true);
        }

    }

    /**
     * Reports the app-state monitor's current state, the same test that shouldRetry uses.
     */
    public final boolean isForegrounded() {
        AppStateMonitor monitor = this.appStateMonitor;
        return this.appStateMonitor.getState() == AppStateMonitor.State.FOREGROUND;
    }

}
