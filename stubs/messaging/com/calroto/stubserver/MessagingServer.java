/*
 * Stand-in for the messaging SDK's server (JDK + Gson), on loopback. It speaks the JSON-over-HTTP
 * protocol of com.calroto.transport.client.Connection: nonce and identity-token sessions (the
 * token is the app server's JWT, signed with signingKey; its prn claim names the user, its nce
 * claim must be a nonce given here), conversations with participants and flat metadata, messages with per-conversation seqs
 * and per-user statuses, a change feed (GET /changes?since=cursor) and a long poll
 * (GET /events) that wakes on changes and relays typing indicators. State is in memory.
 *
 * Start: java -cp <the app's test class path> com.calroto.stubserver.MessagingServer [port]   (default 7470);
 * the client finds it through the system property calroto.messaging.url.
 */
package com.calroto.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

public class MessagingServer {
    static final class Conv {
        String id;
        Set<String> participants = new LinkedHashSet<>();
        Map<String, Object> metadata = new LinkedHashMap<>();
        Long deletedAt;
        long changedAt;
        long seq;
    }

    static final class Msg {
        String id;
        String conversationId;
        String sender;
        long seq;
        long sentAt;
        List<Object> parts;
        Map<String, Object> statuses = new LinkedHashMap<>();
        Long deletedAt;
        long changedAt;
    }

    static final List<String> ORDER = java.util.Arrays.asList("PENDING", "SENT", "DELIVERED", "READ");

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer server;
    private final Set<String> nonces = new HashSet<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> layerUserIds = new HashMap<>();
    private final Map<String, Conv> conversations = new LinkedHashMap<>();
    private final Map<String, Msg> messages = new LinkedHashMap<>();
    private final Map<String, List<Map<String, Object>>> ephemeral = new HashMap<>();
    private long counter;

    /**
     * The key the identity provider signs its tokens with (HS256): this server's own copy of the API
     * replacement's layerSigningKey in stubs/server/seed.json.
     */
    public volatile String signingKey = "layer-stand-in-key";

    public MessagingServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        MessagingServer s = new MessagingServer(args.length > 0 ? Integer.parseInt(args[0]) : 7470);
        s.start();
        System.out.println("[messaging stand-in] listening on http://127.0.0.1:" + s.getPort());
    }

    static final class HttpError extends RuntimeException {
        final int code;

        HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        Object out;
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String kv : raw.split("&")) {
                    int eq = kv.indexOf('=');
                    if (eq > 0) query.put(kv.substring(0, eq), java.net.URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
                }
            }
            String text = read(ex.getRequestBody());
            @SuppressWarnings("unchecked")
            Map<String, Object> body = text.trim().isEmpty() ? new HashMap<>() : GSON.fromJson(text, Map.class);
            out = route(method, path, query, body, ex.getRequestHeaders().getFirst("X-Session-Token"));
        } catch (HttpError e) {
            code = e.code;
            out = error(e.getMessage());
        } catch (RuntimeException e) {
            code = 500;
            out = error(String.valueOf(e));
        }
        byte[] bytes = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static Map<String, Object> error(String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("error", message);
        return m;
    }

    private Object route(String method, String path, Map<String, String> query, Map<String, Object> body, String token) {
        String[] seg = path.replaceAll("^/+|/+$", "").split("/");
        String key = method + " /" + seg[0];
        switch (key) {
            case "GET /ping":
            case "GET /config":
                return new LinkedHashMap<>();
            case "POST /nonces":
                return nonce();
            case "POST /sessions":
                return session((String) body.get("identity_token"));
            case "DELETE /sessions":
                synchronized (this) { sessions.remove(token); }
                return ok();
            case "GET /events":
                return events(user(token), Long.parseLong(query.getOrDefault("since", "-1")), Long.parseLong(query.getOrDefault("wait", "20")));
            case "POST /events":
                return relay(user(token), body);
            case "GET /changes":
                return changes(user(token), Long.parseLong(query.getOrDefault("since", "0")));
            default:
                break;
        }
        String user = user(token);
        if (key.equals("POST /devices") || key.equals("PUT /push")) return ok();
        if (seg.length >= 2 && seg[0].equals("conversations")) {
            if (method.equals("PUT")) return putConversation(user, seg[1], body);
            if (method.equals("DELETE")) return deleteConversation(user, seg[1]);
        }
        if (seg.length >= 2 && seg[0].equals("messages")) {
            if (method.equals("PUT") && seg.length == 2) return putMessage(user, seg[1], body);
            if (method.equals("POST") && seg.length == 3 && seg[2].equals("receipts")) return receipt(user, seg[1], (String) body.get("status"));
            if (method.equals("DELETE")) return deleteMessage(user, seg[1]);
        }
        throw new HttpError(404, "No route " + method + " " + path);
    }

    private static Map<String, Object> ok() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ok", true);
        return m;
    }

    // sessions

    private synchronized Object nonce() {
        String nonce = UUID.randomUUID().toString();
        nonces.add(nonce);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("nonce", nonce);
        return m;
    }

    @SuppressWarnings("unchecked")
    private synchronized Object session(String identityToken) {
        String[] parts = identityToken == null ? new String[0] : identityToken.split("\\.");
        if (parts.length != 3) throw new HttpError(401, "Malformed identity token");
        if (!parts[2].equals(sign(parts[0] + "." + parts[1]))) throw new HttpError(401, "Identity token not signed by the identity provider");
        Map<String, Object> claims = GSON.fromJson(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8), Map.class);
        String user = String.valueOf(claims.get("prn"));
        // Only the HMAC signature and the one-time nonce are checked here. The iat and exp claims
        // that authenticateLayerUser writes into the token are never read, so a token whose nonce
        // is still unused is accepted at any age.
        if (!nonces.remove(String.valueOf(claims.get("nce"))) || claims.get("prn") == null) {
            throw new HttpError(401, "Identity token does not answer a nonce given here");
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, user);
        layerUserIds.computeIfAbsent(user, u -> UUID.randomUUID().toString());
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("session_token", token);
        m.put("layer_user_id", layerUserIds.get(user));
        m.put("user_id", user);
        return m;
    }

    private String sign(String content) {
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            mac.init(new javax.crypto.spec.SecretKeySpec(signingKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized String user(String token) {
        String user = token == null ? null : sessions.get(token);
        if (user == null) throw new HttpError(401, "No session");
        return user;
    }

    // conversations and messages

    private long changed() {
        counter++;
        notifyAll();
        return counter;
    }

    @SuppressWarnings("unchecked")
    private synchronized Object putConversation(String user, String id, Map<String, Object> body) {
        Conv c = conversations.get(id);
        if (c == null) {
            c = new Conv();
            c.id = id;
            conversations.put(id, c);
        } else if (!c.participants.contains(user)) {
            throw new HttpError(403, "Not a participant");
        }
        c.participants = new LinkedHashSet<>();
        for (Object p : (List<Object>) body.get("participants")) c.participants.add(String.valueOf(p));
        c.participants.add(user);
        if (body.get("metadata") != null) c.metadata = new LinkedHashMap<>((Map<String, Object>) body.get("metadata"));
        c.changedAt = changed();
        return toJson(c);
    }

    private synchronized Object deleteConversation(String user, String id) {
        Conv c = visible(user, id);
        c.deletedAt = System.currentTimeMillis();
        c.changedAt = changed();
        return ok();
    }

    private Conv visible(String user, String conversationId) {
        Conv c = conversations.get(conversationId);
        if (c == null) throw new HttpError(404, "No conversation " + conversationId);
        if (!c.participants.contains(user)) throw new HttpError(403, "Not a participant");
        return c;
    }

    @SuppressWarnings("unchecked")
    private synchronized Object putMessage(String user, String id, Map<String, Object> body) {
        Msg m = messages.get(id);
        if (m != null) return toJson(m);
        Conv c = visible(user, String.valueOf(body.get("conversation_id")));
        m = new Msg();
        m.id = id;
        m.conversationId = c.id;
        m.sender = user;
        m.seq = ++c.seq;
        m.sentAt = System.currentTimeMillis();
        m.parts = (List<Object>) body.get("parts");
        for (String p : c.participants) m.statuses.put(p, p.equals(user) ? "READ" : "SENT");
        messages.put(id, m);
        m.changedAt = changed();
        return toJson(m);
    }

    private synchronized Object receipt(String user, String id, String status) {
        Msg m = messages.get(id);
        if (m == null) throw new HttpError(404, "No message " + id);
        visible(user, m.conversationId);
        if (ORDER.indexOf(status) > ORDER.indexOf(String.valueOf(m.statuses.get(user)))) {
            m.statuses.put(user, status);
            m.changedAt = changed();
        }
        return toJson(m);
    }

    private synchronized Object deleteMessage(String user, String id) {
        Msg m = messages.get(id);
        if (m == null) throw new HttpError(404, "No message " + id);
        visible(user, m.conversationId);
        m.deletedAt = System.currentTimeMillis();
        m.changedAt = changed();
        return ok();
    }

    /**
     * Everything of the user's conversations changed after since. Messages the user had as SENT
     * become DELIVERED first, so the senders see it on their next pull.
     */
    private synchronized Object changes(String user, long since) {
        for (Msg m : messages.values()) {
            Conv c = conversations.get(m.conversationId);
            if (c.participants.contains(user) && "SENT".equals(m.statuses.get(user))) {
                m.statuses.put(user, "DELIVERED");
                m.changedAt = changed();
            }
        }
        List<Object> convs = new ArrayList<>();
        for (Conv c : conversations.values()) {
            if (c.participants.contains(user) && c.changedAt > since) convs.add(toJson(c));
        }
        List<Msg> changedMessages = new ArrayList<>();
        for (Msg m : messages.values()) {
            if (conversations.get(m.conversationId).participants.contains(user) && m.changedAt > since) changedMessages.add(m);
        }
        changedMessages.sort(Comparator.comparingLong((Msg m) -> m.seq));
        List<Object> msgs = new ArrayList<>();
        for (Msg m : changedMessages) msgs.add(toJson(m));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("cursor", counter);
        out.put("conversations", convs);
        out.put("messages", msgs);
        return out;
    }

    // push: long poll and typing indicators

    private synchronized Object events(String user, long since, long waitSeconds) {
        long until = System.currentTimeMillis() + waitSeconds * 1000;
        List<Map<String, Object>> queue = ephemeral.computeIfAbsent(user, u -> new ArrayList<>());
        while (since >= 0 && counter <= since && queue.isEmpty() && System.currentTimeMillis() < until) {
            try {
                wait(Math.max(1, until - System.currentTimeMillis()));
            } catch (InterruptedException e) {
                break;
            }
        }
        List<Object> events = new ArrayList<>();
        if (since >= 0 && counter > since) {
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("type", "changed");
            events.add(e);
        }
        events.addAll(queue);
        queue.clear();
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("cursor", counter);
        out.put("events", events);
        return out;
    }

    private synchronized Object relay(String user, Map<String, Object> body) {
        Conv c = visible(user, String.valueOf(body.get("conversation_id")));
        for (String p : c.participants) {
            if (p.equals(user)) continue;
            Map<String, Object> e = new LinkedHashMap<>(body);
            e.put("type", "typing");
            e.put("ephemeral", true);
            e.put("sender_id", user);
            ephemeral.computeIfAbsent(p, u -> new ArrayList<>()).add(e);
        }
        notifyAll();
        return ok();
    }

    private static Map<String, Object> toJson(Conv c) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", c.id);
        m.put("participants", new ArrayList<>(c.participants));
        m.put("metadata", c.metadata);
        m.put("deleted_at", c.deletedAt);
        return m;
    }

    private static Map<String, Object> toJson(Msg msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", msg.id);
        m.put("conversation_id", msg.conversationId);
        m.put("sender_id", msg.sender);
        m.put("seq", msg.seq);
        m.put("sent_at", msg.sentAt);
        m.put("parts", msg.parts);
        m.put("statuses", msg.statuses);
        m.put("deleted_at", msg.deletedAt);
        return m;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }
}
