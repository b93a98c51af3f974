/*
 * Stand-in for the app's API server (https://api.imoji.io/v2, networking/ApiV2), which can't be
 * had. A small working replacement on the JDK's HttpServer, bound to 127.0.0.1: it serves the ApiV2
 * paths under /v2 from the state in ServerState (seeded from seed.json), issues and checks OAuth
 * tokens, and stores and serves uploaded images under /images/. Every JSON answer has a "status":
 * "SUCCESS" or an upper-case error word. Account and content errors answer HTTP 200 with the error
 * word (the app reads the word from the body); /oauth/token errors answer 400/401, which the app
 * treats as a failed token request.
 *
 * Start: java -cp <the app's test class path> com.jalvizo.imoji.stubserver.ApiServer [port]
 * (default 8089; the seed directory is found by walking up from the working directory to
 * stubs/server, or given by -Dstubserver.dir=...).
 */
package com.jalvizo.imoji.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.jalvizo.imoji.stubserver.ServerState.Category;
import com.jalvizo.imoji.stubserver.ServerState.Group;
import com.jalvizo.imoji.stubserver.ServerState.Imoji;
import com.jalvizo.imoji.stubserver.ServerState.Link;
import com.jalvizo.imoji.stubserver.ServerState.Token;
import com.jalvizo.imoji.stubserver.ServerState.User;
import com.jalvizo.imoji.stubserver.ServerState.WebImage;

public class ApiServer {

    /** The user name OauthIntermediaryActivity sends for its legacy userId_md5(salt+userId+salt) grant. */
    static final String LEGACY_USERNAME = "CLIENT_ID_PLACEHOLDER";
    /** The user name AuthActivity sends with a JSON password {externalId, providerName, age, email}. */
    static final String EXTERNAL_USERNAME = "$externaluser";
    static final int FULL_RESIZE = 512;
    static final int THUMB_RESIZE = 150;
    static final int DEFAULT_PAGE = 20;

    private final ServerState state;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private HttpServer http;
    private String baseUrl;
    private static final int TOKEN_LIFETIME_SECONDS = 3600;

    public ApiServer() throws IOException {
        this(findSeedDir());
    }

    public ApiServer(Path seedDir) throws IOException {
        state = ServerState.load(seedDir);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        ApiServer server = new ApiServer().start(port);
        System.out.println("API stand-in listening on " + server.getApiUrl());
    }

    /** Binds 127.0.0.1:port (0 = any free port) and starts serving. */
    public ApiServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        return this;
    }

    public void stop() {
        if (http != null) http.stop(0);
        http = null;
    }

    /** Host part, e.g. http://127.0.0.1:8089; the app's API base is this plus "/v2". */
    public String getBaseUrl() {
        return baseUrl;
    }

    public String getApiUrl() {
        return baseUrl + "/v2";
    }

    public ServerState getState() {
        return state;
    }

    static Path findSeedDir() {
        String prop = System.getProperty("stubserver.dir");
        if (prop != null) return Paths.get(prop);
        for (Path p = Paths.get("").toAbsolutePath(); p != null; p = p.getParent()) {
            Path dir = p.resolve("stubs").resolve("server");
            if (Files.isRegularFile(dir.resolve("seed.json"))) return dir;
        }
        throw new IllegalStateException("stubs/server/seed.json not found above " + Paths.get("").toAbsolutePath());
    }

    // ---------------------------------------------------------------- HTTP plumbing

    /** An error answer: HTTP code plus the status word. */
    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        final String status;

        Fail(String status) {
            this(200, status);
        }

        Fail(int code, String status) {
            super(status);
            this.code = code;
            this.status = status;
        }
    }

    static class Req {
        final String method, path;
        final Map<String, List<String>> params;
        final Headers headers;

        Req(String method, String path, Map<String, List<String>> params, Headers headers) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.headers = headers;
        }

        String get(String key) {
            List<String> vs = params.get(key);
            String v = vs == null ? null : vs.get(0);
            return v == null || v.isEmpty() ? null : v;
        }

        /** Every value of a repeated field, e.g. phoneNumbers=a&phoneNumbers=b. */
        List<String> all(String key) {
            List<String> out = new ArrayList<>();
            for (String v : params.getOrDefault(key, new ArrayList<>())) {
                if (!v.isEmpty()) out.add(v);
            }
            return out;
        }

        String need(String key) {
            String v = get(key);
            if (v == null) throw new Fail("INVALID_PARAMETERS");
            return v;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/images/")) {
                image(ex, method, path, body);
                return;
            }
            Map<String, List<String>> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            Map<String, Object> answer;
            int code = 200;
            try {
                if (!path.startsWith("/v2/")) throw new Fail(404, "NOT_FOUND");
                answer = route(new Req(method, path.substring(3), params, ex.getRequestHeaders()));
                answer.putIfAbsent("status", "SUCCESS");
            } catch (Fail f) {
                code = f.code;
                answer = new LinkedHashMap<>();
                answer.put("status", f.status);
            }
            send(ex, code, "application/json; charset=UTF-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=UTF-8", "{\"status\":\"SERVER_ERROR\"}".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private Map<String, Object> route(Req r) {
        switch (r.method + " " + r.path) {
            case "POST /oauth/token": return oauthToken(r);
            case "POST /oauth/external/requestUserAccess": return grantExternalAccess(r);
            case "POST /user/session/start": return startSession(r);
            case "POST /user/signup": return signup(r);
            case "PUT /user/update": return updateUserName(r);
            case "POST /user/external/login": return externalLogin(r);
            case "POST /user/login": return login(r);
            case "POST /user/anonymous/signup": return anonymousSignup(r);
            case "POST /user/anonymous/update": return anonymousUpdate(r);
            case "POST /user/anonymous/externalUpdate": return anonymousExternalUpdate(r);
            case "POST /user/password/update": return updatePassword(r);
            case "POST /user/password/reset": return resetPassword(r);
            case "PUT /user/profile/update": return updateProfile(r);
            case "GET /imoji/categories/fetch": return categories(r);
            case "GET /image/search": return searchImages(r);
            case "GET /imoji/search": return searchImojis(r);
            case "GET /imoji/featured/fetch": return featured(r);
            case "POST /imoji/fetchMultiple": return fetchMultiple(r);
            case "POST /imoji/group/create": return createGroup(r);
            case "PUT /imoji/group/update": return updateGroup(r);
            case "POST /imoji/create": return createImoji(r);
            case "POST /imoji/ackImageUpload": return ackImageUpload(r);
            case "DELETE /imoji/remove": return removeImoji(r);
            case "GET /analytics/imoji/sent": return sendHit(r);
            case "POST /share/url": return shareUrl(r);
            case "POST /device/add": return addDevice(r);
            case "POST /authenticateLayerUser": return authenticateLayerUser(r);
            case "POST /user/phone": return registerPhone(r);
            case "POST /user/phone/verify": return verifyPhone(r);
            case "POST /prospectiveUsers": return registerProspectiveUsers(r);
            case "POST /messaging/send": return sendTextMessage(r);
            default: throw new Fail(404, "NOT_FOUND");
        }
    }

    /** GET serves a seed or uploaded image; PUT or POST stores the bytes at an upload URL. */
    private void image(HttpExchange ex, String method, String path, byte[] body) throws IOException {
        if (method.equals("GET") || method.equals("HEAD")) {
            byte[] png = state.images.get(path);
            if (png == null) {
                send(ex, 404, "application/json", "{\"status\":\"NOT_FOUND\"}".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "image/png", method.equals("HEAD") ? null : png);
            }
        } else if ((method.equals("PUT") || method.equals("POST")) && state.uploadSlots.contains(path)) {
            if (body.length == 0) {
                send(ex, 400, "application/json", "{\"status\":\"EMPTY_BODY\"}".getBytes(StandardCharsets.UTF_8));
            } else {
                state.images.put(path, body);
                send(ex, 200, "application/json", "{\"status\":\"SUCCESS\"}".getBytes(StandardCharsets.UTF_8));
            }
        } else {
            send(ex, 404, "application/json", "{\"status\":\"NOT_FOUND\"}".getBytes(StandardCharsets.UTF_8));
        }
        ex.close();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String raw, Map<String, List<String>> out) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.computeIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), key -> new ArrayList<>())
                    .add(URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------- tokens and users

    /** The access token of the request, known and not expired. */
    private Token token(Req r) {
        String value = r.get("access_token");
        Token t = value == null ? null : state.accessTokens.get(value);
        if (t == null) throw new Fail("INVALID_TOKEN");
        if (System.currentTimeMillis() >= t.expiresAtMillis) throw new Fail("EXPIRED_TOKEN");
        return t;
    }

    /** The user the request's access token belongs to; a bare client token has none. */
    private User user(Req r) {
        Token t = token(r);
        User u = t.userId == null ? null : state.users.get(t.userId);
        if (u == null) throw new Fail("USER_NOT_FOUND");
        return u;
    }

    private Map<String, Object> issueTokens(String userId) {
        Token access = new Token();
        access.value = ServerState.newSecret();
        access.userId = userId;
        access.expiresAtMillis = System.currentTimeMillis() + TOKEN_LIFETIME_SECONDS * 1000L;
        Token refresh = new Token();
        refresh.value = ServerState.newSecret();
        refresh.userId = userId;
        refresh.expiresAtMillis = Long.MAX_VALUE;
        access.refreshValue = refresh.value;
        state.accessTokens.put(access.value, access);
        state.refreshTokens.put(refresh.value, refresh);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("access_token", access.value);
        out.put("refresh_token", refresh.value);
        out.put("expires_in", TOKEN_LIFETIME_SECONDS);
        return out;
    }

    /** Ties an access token (and the refresh token issued with it) to a user. */
    private void bindToken(Token access, String userId) {
        access.userId = userId;
        Token refresh = access.refreshValue == null ? null : state.refreshTokens.get(access.refreshValue);
        if (refresh != null) refresh.userId = userId;
    }

    private Map<String, Object> oauthToken(Req r) {
        String auth = r.headers.getFirst("Authorization");
        String expected = state.clientId + ":" + state.clientSecret;
        String sent = null;
        if (auth != null && auth.startsWith("Basic ")) {
            try {
                sent = new String(Base64.getUrlDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException notBase64Url) {
                sent = null;
            }
        }
        if (!expected.equals(sent)) throw new Fail(401, "INVALID_CLIENT");

        String grant = r.get("grant_type");
        if ("client_credentials".equals(grant)) {
            return issueTokens(null);
        } else if ("password".equals(grant)) {
            return issueTokens(passwordUser(r.get("username"), r.get("password")).userId);
        } else if ("refresh_token".equals(grant)) {
            String value = r.get("refresh_token");
            Token refresh = value == null ? null : state.refreshTokens.remove(value);
            if (refresh == null) throw new Fail(401, "INVALID_TOKEN");
            return issueTokens(refresh.userId);
        }
        throw new Fail(400, "UNSUPPORTED_GRANT_TYPE");
    }

    /** The user named by a password grant: an account login, an external user, or a legacy id. */
    private User passwordUser(String username, String password) {
        if (username == null || password == null) throw new Fail(400, "INVALID_PARAMETERS");
        if (EXTERNAL_USERNAME.equals(username)) {
            JsonObject o;
            try {
                o = new JsonParser().parse(password).getAsJsonObject();
            } catch (RuntimeException notJson) {
                throw new Fail(400, "INVALID_PARAMETERS");
            }
            String externalId = o.has("externalId") && !o.get("externalId").isJsonNull() ? o.get("externalId").getAsString() : null;
            String provider = o.has("providerName") && !o.get("providerName").isJsonNull() ? o.get("providerName").getAsString() : null;
            User u = state.findUserByExternal(externalId, provider);
            if (u == null) throw new Fail(401, "USER_NOT_FOUND");
            return u;
        }
        if (LEGACY_USERNAME.equals(username)) {
            int cut = password.lastIndexOf('_');
            String userId = cut < 0 ? password : password.substring(0, cut);
            User u = state.users.get(userId);
            if (u == null) throw new Fail(401, "USER_NOT_FOUND");
            if (cut < 0 || !md5(state.authSalt + userId + state.authSalt).equals(password.substring(cut + 1))) {
                throw new Fail(401, "WRONG_PASSWORD");
            }
            return u;
        }
        User u = state.findUserByLogin(username);
        if (u == null) throw new Fail(401, "USER_NOT_FOUND");
        if (!password.equals(u.password)) throw new Fail(401, "WRONG_PASSWORD");
        return u;
    }

    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int parseInt(String s, int dflt) {
        if (s == null) return dflt;
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private User newUser() {
        User u = new User();
        u.userId = state.newId("user");
        state.users.put(u.userId, u);
        return u;
    }

    private void checkLoginFree(String login, User self) {
        User other = state.findUserByLogin(login);
        if (other != null && other != self) throw new Fail("USER_EXISTS");
    }

    // ---------------------------------------------------------------- accounts

    private Map<String, Object> anonymousSignup(Req r) {
        Token t = token(r);
        if (t.userId != null) throw new Fail("USER_EXISTS");
        User u = newUser();
        u.anonymous = true;
        bindToken(t, u.userId);
        return new LinkedHashMap<>();
    }

    private Map<String, Object> anonymousUpdate(Req r) {
        User u = user(r);
        if (!u.anonymous) throw new Fail("USER_NOT_ANONYMOUS");
        String email = r.need("email");
        String password = r.need("password");
        checkLoginFree(email, u);
        u.email = email;
        u.password = password;
        u.anonymous = false;
        return new LinkedHashMap<>();
    }

    private Map<String, Object> anonymousExternalUpdate(Req r) {
        User u = user(r);
        String externalId = r.need("externalId");
        String provider = r.need("provider");
        User other = state.findUserByExternal(externalId, provider);
        if (other != null && other != u) throw new Fail("USER_EXISTS");
        if (!u.anonymous) throw new Fail("USER_NOT_ANONYMOUS");
        String email = r.get("email");
        if (email != null) checkLoginFree(email, u);
        u.externalId = externalId;
        u.provider = provider;
        if (email != null) u.email = email;
        u.age = parseInt(r.get("age"), u.age);
        u.anonymous = false;
        return new LinkedHashMap<>();
    }

    private Map<String, Object> signup(Req r) {
        String email = r.need("email");
        String password = r.need("password");
        checkLoginFree(email, null);
        User u = newUser();
        u.email = email;
        u.password = password;
        u.age = parseInt(r.get("age"), 0);
        return new LinkedHashMap<>();
    }

    private Map<String, Object> updateUserName(Req r) {
        User u = user(r);
        String name = r.need("userName");
        checkLoginFree(name, u);
        u.userName = name;
        u.age = parseInt(r.get("age"), u.age);
        return new LinkedHashMap<>();
    }

    private Map<String, Object> externalLogin(Req r) {
        User u = state.findUserByExternal(r.need("externalId"), r.need("providerName"));
        if (u == null) throw new Fail("USER_NOT_FOUND");
        return new LinkedHashMap<>();
    }

    private Map<String, Object> login(Req r) {
        User u = state.findUserByLogin(r.need("userName"));
        if (u == null) throw new Fail("USER_NOT_FOUND");
        if (!r.need("password").equals(u.password)) throw new Fail("WRONG_PASSWORD");
        return new LinkedHashMap<>();
    }

    private Map<String, Object> resetPassword(Req r) {
        if (state.findUserByLogin(r.need("userName")) == null) throw new Fail("USER_NOT_FOUND");
        return new LinkedHashMap<>();
    }

    private Map<String, Object> updatePassword(Req r) {
        user(r).password = r.need("password");
        return new LinkedHashMap<>();
    }

    private Map<String, Object> updateProfile(Req r) {
        User u = user(r);
        String imojiId = r.get("profileImojiId");
        if (imojiId != null && !state.imojis.containsKey(imojiId)) throw new Fail("IMOJI_NOT_FOUND");
        if (imojiId != null) u.profileImojiId = imojiId;
        u.profileThemeColor = parseInt(r.get("profileThemeColor"), u.profileThemeColor);
        return new LinkedHashMap<>();
    }

    private Map<String, Object> startSession(Req r) {
        User u = user(r);
        Map<String, Object> groups = new LinkedHashMap<>();
        for (String id : u.groupIds) {
            Group g = state.groups.get(id);
            if (g != null) groups.put(g.id, groupJson(g));
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("user", userJson(u));
        out.put("groups", groups);
        return out;
    }

    private Map<String, Object> addDevice(Req r) {
        user(r);
        r.need("token");
        return new LinkedHashMap<>();
    }

    /** Lets another app's access token (the payload) act as this user. */
    private Map<String, Object> grantExternalAccess(Req r) {
        User u = user(r);
        String payload = r.need("payload");
        Token external = state.accessTokens.get(payload);
        if (external == null || System.currentTimeMillis() >= external.expiresAtMillis) throw new Fail("INVALID_PAYLOAD");
        if (external.userId != null && !external.userId.equals(u.userId)) throw new Fail("USER_EXISTS");
        bindToken(external, u.userId);
        return new LinkedHashMap<>();
    }

    // ---------------------------------------------------------------- messaging: identity, phones, invitations

    /**
     * Trades the messaging SDK's nonce for an identity token: a JWT (HS256 with the seed's
     * layerSigningKey) whose claims carry the user id (prn) and the nonce (nce).
     */
    private Map<String, Object> authenticateLayerUser(Req r) {
        User u = user(r);
        String nonce = r.need("nonce");
        long now = System.currentTimeMillis() / 1000;
        Map<String, Object> header = new LinkedHashMap<>();
        header.put("typ", "JWT");
        header.put("alg", "HS256");
        header.put("cty", "layer-eit;v=1");
        Map<String, Object> claims = new LinkedHashMap<>();
        claims.put("iss", "imoji-stub");
        claims.put("prn", u.userId);
        claims.put("iat", now);
        claims.put("exp", now + 600);
        claims.put("nce", nonce);
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String signed = b64.encodeToString(gson.toJson(header).getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(gson.toJson(claims).getBytes(StandardCharsets.UTF_8));
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            mac.init(new javax.crypto.spec.SecretKeySpec(state.layerSigningKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            signed += "." + b64.encodeToString(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("signature", signed);
        return out;
    }

    /** Records the user's phone as unverified and makes a code the user must send back. */
    private Map<String, Object> registerPhone(Req r) {
        User u = user(r);
        String phone = r.need("phoneNumber");
        if (!phone.equals(u.phone) || !"verified".equals(u.phoneVerificationStatus)) {
            u.phone = phone;
            u.phoneId = state.newId("phone");
            u.phoneVerificationStatus = "unverified";
            u.phoneVerificationCode = String.format("%04d", new java.util.Random().nextInt(10000));
            System.out.println("[api stand-in] SMS to " + phone + ": verification code " + u.phoneVerificationCode);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("phoneId", u.phoneId);
        out.put("phoneStatus", u.phoneVerificationStatus);
        return out;
    }

    /**
     * Checks the code sent for the registered phone. When someone had already invited that number
     * (a prospective user), this user takes over the prospective user's id: convertedUserId.
     */
    private Map<String, Object> verifyPhone(Req r) {
        User u = user(r);
        String phone = r.need("phoneNumber");
        String code = r.need("verificationCode");
        if (!phone.equals(u.phone)) throw new Fail("PHONE_NOT_FOUND");
        Map<String, Object> out = new LinkedHashMap<>();
        if (!"verified".equals(u.phoneVerificationStatus)) {
            if (!code.equals(u.phoneVerificationCode)) {
                out.put("status", "WRONG_CODE");
                out.put("verificationStatus", u.phoneVerificationStatus);
                return out;
            }
            u.phoneVerificationStatus = "verified";
            u.phoneVerificationCode = null;
            for (User p : new ArrayList<>(state.users.values())) {
                if (p != u && p.prospective && phone.equals(p.phone)) {
                    state.users.remove(p.userId);
                    renameUser(u, p.userId);
                    out.put("convertedUserId", u.userId);
                    break;
                }
            }
        }
        out.put("verificationStatus", u.phoneVerificationStatus);
        return out;
    }

    private void renameUser(User u, String newId) {
        String oldId = u.userId;
        state.users.remove(oldId);
        u.userId = newId;
        state.users.put(newId, u);
        for (Token t : state.accessTokens.values()) if (oldId.equals(t.userId)) t.userId = newId;
        for (Token t : state.refreshTokens.values()) if (oldId.equals(t.userId)) t.userId = newId;
        for (Group g : state.groups.values()) if (oldId.equals(g.ownerId)) g.ownerId = newId;
        for (Imoji im : state.imojis.values()) if (oldId.equals(im.author)) im.author = newId;
    }

    /** Gives each invited phone number a user id: its verified owner's, or a new prospective user's. */
    private Map<String, Object> registerProspectiveUsers(Req r) {
        user(r);
        List<String> phones = r.all("phoneNumbers");
        if (phones.isEmpty()) throw new Fail("INVALID_PARAMETERS");
        List<Object> users = new ArrayList<>();
        for (String phone : phones) {
            User owner = null;
            for (User p : state.users.values()) {
                if (phone.equals(p.phone) && (p.prospective || "verified".equals(p.phoneVerificationStatus))) {
                    owner = p;
                    break;
                }
            }
            if (owner == null) {
                owner = newUser();
                owner.prospective = true;
                owner.phone = phone;
                owner.phoneId = state.newId("phone");
                owner.phoneVerificationStatus = "invited";
            }
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("userId", owner.userId);
            o.put("phoneNumber", phone);
            o.put("phoneId", owner.phoneId);
            users.add(o);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("users", users);
        return out;
    }

    /** Logs the invitation text for each number (the SMS the real server would send). */
    private Map<String, Object> sendTextMessage(Req r) {
        user(r);
        List<String> phones = r.all("phoneNumbers");
        String message = r.need("message");
        if (phones.isEmpty()) throw new Fail("INVALID_PARAMETERS");
        for (String phone : phones) {
            System.out.println("[api stand-in] SMS to " + phone + ": " + message);
        }
        return new LinkedHashMap<>();
    }

    // ---------------------------------------------------------------- content

    private Map<String, Object> categories(Req r) {
        token(r);
        String classification = r.get("classification");
        List<Object> list = new ArrayList<>();
        for (Category c : state.categories) {
            Imoji im = state.imojis.get(c.imojiId);
            if (im == null || (classification != null && !classification.equals(c.classification))) continue;
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("id", c.id);
            o.put("title", c.title);
            o.put("imoji", imojiJson(im));
            list.add(o);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("categories", list);
        return out;
    }

    private Map<String, Object> searchImages(Req r) {
        token(r);
        String[] words = r.need("query").toLowerCase(Locale.ROOT).trim().split("\\s+");
        List<Object> list = new ArrayList<>();
        for (WebImage w : state.webImages) {
            String title = w.title.toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String word : words) all &= title.contains(word);
            if (!all) continue;
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("url", baseUrl + w.path);
            info.put("width", String.valueOf(w.width));
            info.put("height", String.valueOf(w.height));
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("title", w.title);
            o.put("fullImage", info);
            o.put("thumbnailImage", info);
            list.add(o);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("results", list);
        return out;
    }

    private Map<String, Object> searchImojis(Req r) {
        token(r);
        String query = r.need("query");
        // A category's id (what the category grids search for) stands for the category's title.
        for (Category c : state.categories) {
            if (c.id.equals(query)) query = c.title;
        }
        String[] words = query.toLowerCase(Locale.ROOT).trim().split("[\\s,]+");
        List<Imoji> hits = new ArrayList<>();
        for (Imoji im : state.imojis.values()) {
            if (!im.ready) continue;
            boolean all = true;
            for (String word : words) {
                boolean any = false;
                for (String tag : im.tags) any |= tag.toLowerCase(Locale.ROOT).startsWith(word);
                all &= any;
            }
            if (all) hits.add(im);
        }
        return page(r, hits);
    }

    private Map<String, Object> featured(Req r) {
        token(r);
        List<Imoji> hits = new ArrayList<>();
        for (Imoji im : state.imojis.values()) {
            if (im.ready && im.featured) hits.add(im);
        }
        return page(r, hits);
    }

    /** The app sends offset as a page number counted from 1 (0 too is the first page). */
    private Map<String, Object> page(Req r, List<Imoji> hits) {
        int count = Math.max(0, parseInt(r.get("numResults"), DEFAULT_PAGE));
        int offset = Math.max(0, parseInt(r.get("offset"), 0) - 1) * count;
        List<Object> list = new ArrayList<>();
        for (int i = offset; i < hits.size() && i < offset + count; i++) list.add(imojiJson(hits.get(i)));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("results", list);
        return out;
    }

    private Map<String, Object> fetchMultiple(Req r) {
        token(r);
        Map<String, Object> results = new LinkedHashMap<>();
        for (String id : r.need("ids").split(",")) {
            Imoji im = state.imojis.get(id.trim());
            if (im != null) results.put(im.id, imojiJson(im));
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("results", results);
        return out;
    }

    private Map<String, Object> sendHit(Req r) {
        token(r);
        Imoji im = state.imojis.get(r.need("imojiId"));
        if (im == null) throw new Fail("IMOJI_NOT_FOUND");
        im.sendCount++;
        return new LinkedHashMap<>();
    }

    private Map<String, Object> shareUrl(Req r) {
        token(r);
        String url = r.need("url");
        Map<String, Object> out = new LinkedHashMap<>();
        for (Link l : state.links) {
            if (l.url.equals(url)) {
                out.put("title", l.title);
                out.put("description", l.description);
                if (l.imagePath != null) out.put("image", imageInfo(baseUrl + l.imagePath, l.width, l.height));
                return out;
            }
        }
        if (url.startsWith(baseUrl + "/images/")) {
            for (Imoji im : state.imojis.values()) {
                if (url.equals(baseUrl + im.fullPath) || url.equals(baseUrl + im.thumbPath)) {
                    out.put("title", String.join(" ", im.tags));
                    out.put("description", "Imoji " + im.id);
                    out.put("image", imageInfo(baseUrl + im.thumbPath, im.thumbWidth, im.thumbHeight));
                    return out;
                }
            }
        }
        // A page it doesn't know: just the host as the title.
        String host = null;
        try {
            host = URI.create(url).getHost();
        } catch (IllegalArgumentException notAUri) {
            host = null;
        }
        out.put("title", host != null ? host : url);
        return out;
    }

    // ---------------------------------------------------------------- the user's groups and imojis

    private Group ownGroup(User u, String groupId) {
        Group g = groupId == null ? null : state.groups.get(groupId);
        if (g == null || !u.userId.equals(g.ownerId)) throw new Fail("GROUP_NOT_FOUND");
        return g;
    }

    private Imoji ownImoji(User u, String imojiId) {
        Imoji im = state.imojis.get(imojiId);
        if (im == null) throw new Fail("IMOJI_NOT_FOUND");
        if (!u.userId.equals(im.author)) throw new Fail("NOT_OWNER");
        return im;
    }

    private Map<String, Object> createGroup(Req r) {
        User u = user(r);
        Group g = new Group();
        g.id = state.newId("group");
        g.ownerId = u.userId;
        g.title = r.need("groupTitle");
        g.groupType = r.get("groupType") != null ? r.get("groupType") : "unspecified";
        g.creationTimestamp = System.currentTimeMillis();
        state.groups.put(g.id, g);
        u.groupIds.add(g.id);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("groupId", g.id);
        return out;
    }

    private Map<String, Object> updateGroup(Req r) {
        User u = user(r);
        Group g = ownGroup(u, r.need("groupId"));
        if (r.get("groupTitle") != null) g.title = r.get("groupTitle");
        g.color = parseInt(r.get("groupColor"), g.color);
        if (r.get("profileIdentifier") != null) g.profileIdentifier = r.get("profileIdentifier");
        return new LinkedHashMap<>();
    }

    /**
     * A child of an existing imoji shares its parent's images; any other new imoji gets upload URLs
     * on this server and is found by search once ackImageUpload confirms its images.
     */
    private Map<String, Object> createImoji(Req r) {
        User u = user(r);
        Group g = ownGroup(u, r.need("groupId"));
        String parentId = r.get("parentId");
        if ("null".equals(parentId)) parentId = null;
        Imoji parent = null;
        if (parentId != null) {
            parent = state.imojis.get(parentId);
            if (parent == null || !parent.ready) throw new Fail("IMOJI_NOT_FOUND");
        }
        Imoji im = new Imoji();
        im.id = state.newId("imoji");
        im.author = u.userId;
        im.created = System.currentTimeMillis();
        im.originalImageUrl = r.get("originalImageUrl");
        String tags = r.get("tags");
        if (tags != null) {
            for (String t : tags.split(",")) {
                if (!t.trim().isEmpty()) im.tags.add(t.trim());
            }
        }
        int fullResize = FULL_RESIZE, thumbResize = THUMB_RESIZE;
        if (parent != null) {
            im.parentId = parent.id;
            if (im.tags.isEmpty()) im.tags.addAll(parent.tags);
            im.fullPath = parent.fullPath;
            im.thumbPath = parent.thumbPath;
            im.width = parent.width;
            im.height = parent.height;
            im.thumbWidth = parent.thumbWidth;
            im.thumbHeight = parent.thumbHeight;
            im.ready = true;
            fullResize = parent.width;
            thumbResize = parent.thumbWidth;
        } else {
            im.fullPath = "/images/u/" + im.id + "/full.png";
            im.thumbPath = "/images/u/" + im.id + "/thumb.png";
            state.uploadSlots.add(im.fullPath);
            state.uploadSlots.add(im.thumbPath);
        }
        state.imojis.put(im.id, im);
        g.imojiIds.add(im.id);

        Map<String, Object> out = new LinkedHashMap<>();
        out.put("imojiId", im.id);
        out.put("fullImageUrl", baseUrl + im.fullPath);
        out.put("thumbImageUrl", baseUrl + im.thumbPath);
        out.put("originalImageUrl", im.originalImageUrl);
        out.put("fullImageResizeWidth", fullResize);
        out.put("fullImageResizeHeight", fullResize);
        out.put("resizeWidth", thumbResize);
        out.put("resizeHeight", thumbResize);
        return out;
    }

    private static boolean truthy(String v) {
        return v != null && (v.equals("1") || v.equalsIgnoreCase("true"));
    }

    private Map<String, Object> ackImageUpload(Req r) {
        User u = user(r);
        Imoji im = ownImoji(u, r.need("imojiId"));
        boolean thumb = truthy(r.get("hasThumbnailImage"));
        // The full image is what the imoji shows, so it must be there whatever the flags say.
        if (!state.images.containsKey(im.fullPath) || (thumb && !state.images.containsKey(im.thumbPath))) {
            throw new Fail("IMAGE_NOT_UPLOADED");
        }
        int[] size = ServerState.pngSize(state.images.get(im.fullPath));
        im.width = size[0];
        im.height = size[1];
        int[] thumbSize = ServerState.pngSize(state.images.get(im.thumbPath));
        im.thumbWidth = thumbSize[0];
        im.thumbHeight = thumbSize[1];
        im.ready = true;
        state.uploadSlots.remove(im.fullPath);
        state.uploadSlots.remove(im.thumbPath);
        return new LinkedHashMap<>();
    }

    private Map<String, Object> removeImoji(Req r) {
        User u = user(r);
        Imoji im = ownImoji(u, r.need("imojiId"));
        state.imojis.remove(im.id);
        for (Group g : state.groups.values()) g.imojiIds.remove(im.id);
        if (im.parentId == null) {
            state.images.remove(im.fullPath);
            state.images.remove(im.thumbPath);
            state.uploadSlots.remove(im.fullPath);
            state.uploadSlots.remove(im.thumbPath);
        }
        return new LinkedHashMap<>();
    }

    // ---------------------------------------------------------------- JSON shapes (keys = the app's field names)

    private Map<String, Object> imojiJson(Imoji im) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("imojiId", im.id);
        if (im.parentId != null) o.put("parentId", im.parentId);
        o.put("tags", im.tags);
        o.put("author", im.author);
        o.put("url", baseUrl + im.fullPath);
        o.put("thumbImageUrl", baseUrl + im.thumbPath);
        o.put("originalWidth", im.width);
        o.put("originalHeight", im.height);
        o.put("thumbWidth", im.thumbWidth);
        o.put("thumbHeight", im.thumbHeight);
        if (im.originalImageUrl != null) o.put("originalWebUrl", im.originalImageUrl);
        return o;
    }

    private Map<String, Object> groupJson(Group g) {
        Map<String, Object> imojis = new LinkedHashMap<>();
        for (String id : g.imojiIds) {
            Imoji im = state.imojis.get(id);
            if (im != null) imojis.put(id, imojiJson(im));
        }
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("id", g.id);
        o.put("title", g.title);
        o.put("groupType", g.groupType);
        o.put("color", g.color);
        if (g.profileIdentifier != null) o.put("profileIdentifier", g.profileIdentifier);
        o.put("creationTimestamp", g.creationTimestamp);
        o.put("totalSendCount", g.totalSendCount);
        o.put("imojis", imojis);
        return o;
    }

    private Map<String, Object> userJson(User u) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("userId", u.userId);
        if (u.userName != null) o.put("userName", u.userName);
        if (u.email != null) o.put("email", u.email);
        o.put("age", u.age);
        if (u.profileImojiId != null) o.put("profileImojiId", u.profileImojiId);
        o.put("profileThemeColor", String.valueOf(u.profileThemeColor));
        if (u.phone != null) {
            o.put("phone", u.phone);
            o.put("phoneId", u.phoneId);
            o.put("phoneVerificationStatus", u.phoneVerificationStatus);
            o.put("isVerified", "verified".equals(u.phoneVerificationStatus));
        }
        return o;
    }

    private static Map<String, Object> imageInfo(String url, int width, int height) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("url", url);
        o.put("width", width);
        o.put("height", height);
        return o;
    }
}
