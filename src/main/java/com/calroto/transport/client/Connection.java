/*
 * Sends JSON requests over HttpURLConnection to the base URL in the current ConfigState, with the
 * stored session token attached. HTTP status codes are turned into TransportExceptions whose
 * ErrorType says how to retry. connect() pings the server, marks the connection connected and
 * starts one daemon thread that long-polls /events with a cursor, turning each pushed item into a
 * TransportEvent for the TransportCallback. disconnect() clears the state and interrupts that
 * thread, and every public call goes through request().
 */
package com.calroto.transport.client;

import android.util.Base64;
import android.util.Log;

import com.calroto.transport.auth.Authentication;
import com.calroto.transport.config.ConfigState;
import com.calroto.transport.thrift.sync.EventType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The client side of the messaging transport: JSON over HTTP to the messaging server named by the
 * config's SYNC_URL. connect() checks the server answers and starts a long-poll thread that hands
 * the server's pushes (new changes, typing indicators) to the TransportCallback; the auth, push and
 * sync calls are plain requests carrying the session token.
 */
public class Connection {
    private static final String TAG = Connection.class.getSimpleName();
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTED = 1;

    /**
     * Told each time the connection state changes.
     */
    public interface StateListener {
        void onStateChanged(Connection connection, int state);
    }

    private final TransportContext context;
    private final Authentication authentication;
    private final int retries;
    private final int timeoutSeconds;
    private final TransportCallback callback;
    private final ConcurrentLinkedQueue<StateListener> stateListeners = new ConcurrentLinkedQueue<StateListener>();
    /**
     * Counts request() calls in flight, including those inside their retry loop. It is raised on
     * entry and lowered in finally, so it returns to zero even when a call throws.
     */
    private final AtomicInteger pending = new AtomicInteger(0);
    /**
     * applyConfig can replace this while requests are running. Each send reads it again through
     * baseUrl, so a changed SYNC_URL takes effect on the next attempt.
     */
    private volatile ConfigState config;
    private volatile IOErrorListener listener;
    private volatile int state = STATE_DISCONNECTED;
    private volatile boolean pushEnabled;
    /**
     * The current polling thread. poll() compares itself against it to learn whether it has been
     * superseded.
     */
    private volatile Thread poller;

    public Connection(TransportContext context, ConfigState config, Authentication authentication, int retries, int timeoutSeconds, TransportCallback callback) {
        this.context = context;
        this.config = config;
        this.authentication = authentication;
        this.retries = retries;
        this.timeoutSeconds = timeoutSeconds;
        this.callback = callback;
    }

    public void addStateListener(StateListener stateListener) {
        stateListeners.add(stateListener);
    }

    public void setListener(IOErrorListener listener) {
        this.listener = listener;
    }

    public Integer getConnectionState() {
        return state;
    }

    public Integer getPendingCount() {
        return pending.get();
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }

    /**
     * Takes the new settings and, with a session, tells the server about this device.
     */
    public void applyConfig(ConfigState config) throws TransportException, IOException, JSONException {
        // The config is swapped before the device request, so that request already goes to the new
        // SYNC_URL. Without a session nothing is sent.
        this.config = config;
        if (authentication.hasSession()) {
            JSONObject body = new JSONObject();
            body.put("device_id", context.getDeviceId());
            body.put("user_agent", context.getUserAgent());
            body.put("sdk_version", context.getSdkVersion());
            request("POST", "/devices", body);
        }
    }

    public void connect() throws TransportException, IOException, JSONException {
        // The ping runs outside the lock and before any state change. An unreachable server makes
        // connect throw while the connection stays disconnected.
        request("GET", "/ping", null);
        synchronized (this) {
            // This check runs under the lock, so two concurrent connect calls cannot start two
            // pollers. The second call returns without calling onInitialized or the listeners.
            if (state == STATE_CONNECTED) {
                return;
            }
            state = STATE_CONNECTED;
            poller = new Thread(new Runnable() {
                public void run() {
                    poll();
                }
            }, "calroto-poll");
            poller.setDaemon(true);
            poller.start();
        }
        callback.onInitialized();
        notifyState(STATE_CONNECTED);
    }

    public void disconnect() {
        Thread thread;
        synchronized (this) {
            if (state == STATE_DISCONNECTED) {
                return;
            }
            // The state is cleared before the interrupt. The poll loop and its error handler both
            // check it, so a request that fails because of the disconnect ends the loop without
            // being reported.
            state = STATE_DISCONNECTED;
            thread = poller;
            poller = null;
        }
        if (thread != null) {
            thread.interrupt();
        }
        notifyState(STATE_DISCONNECTED);
    }

    private void notifyState(int newState) {
        for (StateListener stateListener : stateListeners) {
            stateListener.onStateChanged(this, newState);
        }
    }

    // auth

    /**
     * A nonce the app's identity provider must sign.
     */
    public String requestNonce() throws TransportException {
        try {
            return request("POST", "/nonces", new JSONObject()).getString("nonce");
        } catch (JSONException e) {
            throw new TransportException(ErrorType.UNRECOVERABLE, "Bad nonce response", e);
        }
    }

    /**
     * Trades a signed identity token for a session, which is stored in the Authentication.
     */
    public void authenticate(String identityToken) throws TransportException {
        try {
            JSONObject body = new JSONObject();
            body.put("identity_token", identityToken);
            body.put("app_id", String.valueOf(context.getAppId()));
            body.put("device_id", context.getDeviceId());
            body.put("client_key", authentication.getClientKey());
            JSONObject session = request("POST", "/sessions", body);
            // All three fields are read before setSession runs, so a reply missing any of them
            // raises JSONException and nothing is written.
            authentication.setSession(session.getString("session_token"), UUID.fromString(session.getString("layer_user_id")), session.getString("user_id"));
        } catch (JSONException e) {
            throw new TransportException(ErrorType.UNRECOVERABLE, "Bad session response", e);
        }
    }

    /**
     * Ends the session on the server (best effort) and forgets it here.
     */
    public void deauthenticate() {
        try {
            if (authentication.hasSession()) {
                request("DELETE", "/sessions", null);
            }
        } catch (TransportException e) {
            Log.d(TAG, "Could not end session: " + e.getMessage());
        } finally {
            // This runs even when the server call fails, so the local session is forgotten and
            // later sends carry no token.
            authentication.clearSession();
        }
    }

    // push

    public void beginPush() throws TransportException, JSONException {
        request("PUT", "/push", new JSONObject().put("enabled", true));
        pushEnabled = true;
    }

    public void cancelPush() throws TransportException, JSONException {
        request("PUT", "/push", new JSONObject().put("enabled", false));
        pushEnabled = false;
    }

    public boolean postPushToken(String token) throws TransportException, JSONException {
        JSONObject body = new JSONObject();
        body.put("device_id", context.getDeviceId());
        body.put("push_token", token);
        // Returns the reply's "ok" field. It is false when the field is absent, and an empty reply
        // body also counts as absent.
        return request("POST", "/devices", body).optBoolean("ok", false);
    }

    // events

    /**
     * Sends events the server relays without storing (typing indicators).
     */
    public void postEvents(List<TransportEvent> events) {
        // Each event is posted in its own request. A failure goes to callback.onException and the
        // loop moves on to the next event, so the caller gets no exception from a failed post.
        for (TransportEvent event : events) {
            try {
                JSONObject body = new JSONObject();
                body.put("client_id", event.clientId);
                body.put("conversation_id", String.valueOf(event.getConversationId()));
                body.put("ephemeral", event.ephemeral);
                // An unset subtype is sent as 0 and unset MIME types as an empty array.
                body.put("subtype", event.getSubtype() == null ? 0 : event.getSubtype().intValue());
                body.put("mime_types", new JSONArray(event.mimeTypes == null ? new ArrayList<String>() : event.mimeTypes));
                JSONArray bodies = new JSONArray();
                if (event.getBodies() != null) {
                    for (byte[] b : event.getBodies()) {
                        bodies.put(Base64.encodeToString(b, Base64.NO_WRAP));
                    }
                }
                body.put("bodies", bodies);
                request("POST", "/events", body);
            } catch (Exception e) {
                callback.onException(e);
            }
        }
    }

    private void poll() {
        long cursor = -1;
        while (state == STATE_CONNECTED && !Thread.currentThread().isInterrupted()) {
            try {
                if (!authentication.hasSession()) {
                    // With no session the loop waits in 250 ms steps instead of polling. It starts
                    // polling once authenticate stores a session, with no reconnect needed.
                    Thread.sleep(250);
                    continue;
                }
                // wait=20 asks the server to hold the request. The read timeout passed to the
                // constructor limits how long send waits for the reply.
                JSONObject result = request("GET", "/events?since=" + cursor + "&wait=20", null);
                if (poller != Thread.currentThread()) {
                    // Disconnected while the request was out: the answer is no longer wanted.
                    return;
                }
                // The cursor is read before any event is dispatched. A reply without a cursor
                // therefore fails the whole round, and none of its events is delivered.
                long next = result.getLong("cursor");
                JSONArray events = result.optJSONArray("events");
                for (int i = 0; events != null && i < events.length(); i++) {
                    JSONObject e = events.getJSONObject(i);
                    TransportEvent event = new TransportEvent();
                    event.senderId = e.optString("sender_id", null);
                    if (!e.isNull("conversation_id") && e.has("conversation_id")) {
                        event.setConversationId(UUID.fromString(e.getString("conversation_id")));
                    }
                    // Ephemeral items become APPLICATION events carrying a subtype and decoded
                    // bodies. Any other item becomes a MESSAGE event with only the sender and
                    // conversation set.
                    if (e.optBoolean("ephemeral", false)) {
                        event.ephemeral = true;
                        event.setEphemeralIsSet(true);
                        event.type = EventType.APPLICATION;
                        // The cast keeps only the low eight bits, so a subtype of 200 arrives as
                        // -56.
                        event.setSubtype((byte) e.optInt("subtype", 0));
                        List<byte[]> bodies = new ArrayList<byte[]>();
                        JSONArray b = e.optJSONArray("bodies");
                        for (int j = 0; b != null && j < b.length(); j++) {
                            bodies.add(Base64.decode(b.getString(j), Base64.NO_WRAP));
                        }
                        event.setBodies(bodies);
                    } else {
                        event.type = EventType.MESSAGE;
                    }
                    callback.onEvent(e.optString("type", "changed"), event.senderId, event);
                }
                // The cursor advances only after every event in the round was dispatched. If
                // parsing or a callback throws partway through, the same cursor is requested again
                // after the 1 s pause, and the earlier events of that round are delivered again.
                cursor = next;
            } catch (InterruptedException e) {
                return;
            } catch (Exception e) {
                // An error after disconnect is treated as part of shutting down and ends the
                // thread without a report.
                if (state != STATE_CONNECTED) {
                    return;
                }
                callback.onException(e);
                try {
                    // The pause keeps a failing server from being polled in a tight loop.
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {
                    return;
                }
            }
        }
    }

    // requests

    /**
     * One JSON request to the server; retried on I/O errors as many times as the constructor said.
     * A 401 is RETRYABLE_CHALLENGE, other 4xx UNRECOVERABLE, I/O errors and 5xx RETRYABLE_UNKNOWN.
     */
    public JSONObject request(String method, String path, JSONObject body) throws TransportException {
        pending.incrementAndGet();
        try {
            IOException last = null;
            // retries counts extra attempts: with retries = 2 there are up to three sends. Only
            // IOExceptions loop, so a TransportException from send, such as a 401 or 500 reply,
            // leaves at once.
            for (int attempt = 0; attempt <= retries; attempt++) {
                try {
                    return send(method, path, body);
                } catch (IOException e) {
                    last = e;
                    IOErrorListener l = listener;
                    if (l != null && state == STATE_CONNECTED) {
                        l.onIOException(e);
                    }
                    // The callback can stop retrying early. The last IOException then becomes the
                    // cause of the thrown exception.
                    if (!callback.shouldRetry(e)) {
                        break;
                    }
                }
            }
            throw new TransportException(ErrorType.RETRYABLE_UNKNOWN, "Cannot reach " + baseUrl(), last);
        } finally {
            pending.decrementAndGet();
        }
    }

    private String baseUrl() {
        // Without a config or a SYNC_URL the base is empty and the URL is the bare path. new URL
        // then throws MalformedURLException, an IOException that request() handles like any other
        // I/O failure.
        String url = config == null ? null : config.get(ConfigState.SYNC_URL);
        return url == null ? "" : url;
    }

    private JSONObject send(String method, String path, JSONObject body) throws IOException, TransportException {
        HttpURLConnection http = (HttpURLConnection) new URL(baseUrl() + path).openConnection();
        try {
            http.setRequestMethod(method);
            // The connect timeout is fixed at 10 s. The read timeout comes from the constructor,
            // so 30 seconds gives 30000 ms.
            http.setConnectTimeout(10000);
            http.setReadTimeout(timeoutSeconds * 1000);
            http.setRequestProperty("Accept", "application/json");
            http.setRequestProperty("User-Agent", String.valueOf(context.getUserAgent()));
            String token = authentication.getSessionToken();
            if (token != null) {
                http.setRequestProperty("X-Session-Token", token);
            }
            if (body != null) {
                byte[] bytes = body.toString().getBytes("UTF-8");
                http.setDoOutput(true);
                http.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = http.getOutputStream();
                out.write(bytes);
                out.close();
            }
            int code = http.getResponseCode();
            InputStream in = code >= 400 ? http.getErrorStream() : http.getInputStream();
            String text = read(in);
            // 401 is checked first so it is reported as a challenge rather than a generic 4xx
            // error.
            if (code == 401) {
                throw new TransportException(ErrorType.RETRYABLE_CHALLENGE, method + " " + path + ": " + text);
            } else if (code >= 500) {
                throw new TransportException(ErrorType.RETRYABLE_UNKNOWN, method + " " + path + ": " + code + " " + text);
            } else if (code >= 400) {
                throw new TransportException(ErrorType.UNRECOVERABLE, method + " " + path + ": " + code + " " + text);
            }
            try {
                // An empty reply body counts as an empty object, so callers that use opt methods
                // get their defaults.
                return text.length() == 0 ? new JSONObject() : new JSONObject(text);
            } catch (JSONException e) {
                throw new TransportException(ErrorType.UNRECOVERABLE, "Bad response to " + method + " " + path, e);
            }
        } finally {
            http.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        // getErrorStream can return null when there is no body, and that case reads as empty text.
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        // The bytes are gathered first and decoded once, so a multi-byte UTF-8 character split
        // across two reads is not broken.
        return out.toString("UTF-8");
    }
}
