/*
 * Stand-in for the app's API server (https://api.imoji.io/v2), which can't be had: the in-memory
 * state of the small working replacement in ApiServer. Users, OAuth tokens, imojis, groups,
 * categories, web images, known links and uploaded image bytes, loaded from seed.json and the PNGs
 * in images/ beside it. ApiServer's handlers change it on its single dispatcher thread; tests read
 * it.
 */
package com.jalvizo.imoji.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalvizo.imoji.util.Utils;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ServerState {

    public static class User {
        public String userId;
        public String userName;
        public String email;
        public String password;
        public int age;
        public boolean anonymous;
        public String externalId;
        public String provider;
        public String profileImojiId;
        public int profileThemeColor;
        public String phone, phoneId, phoneVerificationStatus, phoneVerificationCode;
        /** A user made by /prospectiveUsers for an invited phone number, with no account yet. */
        public boolean prospective;
        public final List<String> groupIds = new ArrayList<>();
    }

    public static class Group {
        public String id;
        public String ownerId;
        public String title;
        public String groupType;
        public int color;
        public String profileIdentifier;
        public long creationTimestamp;
        public int totalSendCount;
        public final List<String> imojiIds = new ArrayList<>();
    }

    public static class Imoji {
        public String id;
        public String parentId;
        public String author;
        public List<String> tags = new ArrayList<>();
        /** Server paths (no host) of the full and thumbnail image, e.g. /images/seed/circle.png. */
        public String fullPath;
        public String thumbPath;
        public int width, height, thumbWidth, thumbHeight;
        public String originalImageUrl;
        public boolean featured;
        /** Seed imojis and children are ready; an uploaded imoji becomes ready on ackImageUpload. */
        public boolean ready;
        public long created;
        public long sendCount;
    }

    public static class Category {
        public String id, title, classification, imojiId;
    }

    public static class WebImage {
        public String title, path;
        public int width, height;
    }

    public static class Link {
        public String url, title, description, imagePath;
        public int width, height;
    }

    public static class Token {
        public String value;
        /** Null for a client_credentials token that no user has claimed yet. */
        public String userId;
        public long expiresAtMillis;
        /** For an access token: the refresh token issued with it. */
        public String refreshValue;
    }

    public String clientId = "CLIENT_ID";
    public String clientSecret = "CLIENT_SECRET";
    /** The legacy grant's salt: the app's own, read from its Utils at run time. */
    public String authSalt = Utils.joinParts();
    public String layerSigningKey = "layer-stand-in-key";

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Group> groups = new LinkedHashMap<>();
    public final Map<String, Imoji> imojis = new LinkedHashMap<>();
    public final List<Category> categories = new ArrayList<>();
    public final List<WebImage> webImages = new ArrayList<>();
    public final List<Link> links = new ArrayList<>();
    public final Map<String, Token> accessTokens = new HashMap<>();
    public final Map<String, Token> refreshTokens = new HashMap<>();
    /** Image bytes by server path: the seed PNGs and whatever the app uploaded. */
    public final Map<String, byte[]> images = new HashMap<>();
    /** Paths handed out by /imoji/create that accept a PUT or POST of image bytes. */
    public final Set<String> uploadSlots = new LinkedHashSet<>();

    private int nextId = 1;

    public String newId(String prefix) {
        return prefix + "-" + (nextId++);
    }

    public static String newSecret() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public User findUserByLogin(String login) {
        if (login == null) return null;
        for (User u : users.values()) {
            if (login.equalsIgnoreCase(u.userName) || login.equalsIgnoreCase(u.email)) return u;
        }
        return null;
    }

    public User findUserByExternal(String externalId, String provider) {
        if (externalId == null) return null;
        for (User u : users.values()) {
            if (externalId.equals(u.externalId) && (provider == null || provider.equalsIgnoreCase(u.provider))) {
                return u;
            }
        }
        return null;
    }

    /** Reads seed.json and the images it names from the given directory. */
    public static ServerState load(Path dir) throws IOException {
        ServerState s = new ServerState();
        JsonObject seed;
        try (Reader r = Files.newBufferedReader(dir.resolve("seed.json"), StandardCharsets.UTF_8)) {
            seed = new JsonParser().parse(r).getAsJsonObject();
        }
        s.clientId = str(seed, "clientId", s.clientId);
        s.clientSecret = str(seed, "clientSecret", s.clientSecret);
        s.layerSigningKey = str(seed, "layerSigningKey", s.layerSigningKey);

        for (JsonElement e : arr(seed, "imojis")) {
            JsonObject o = e.getAsJsonObject();
            Imoji im = new Imoji();
            im.id = o.get("id").getAsString();
            for (JsonElement t : arr(o, "tags")) im.tags.add(t.getAsString());
            String path = s.loadImage(dir, o.get("image").getAsString());
            int[] size = pngSize(s.images.get(path));
            im.fullPath = im.thumbPath = path;
            im.width = im.thumbWidth = size[0];
            im.height = im.thumbHeight = size[1];
            im.featured = o.has("featured") && o.get("featured").getAsBoolean();
            im.ready = true;
            im.author = "imoji";
            s.imojis.put(im.id, im);
        }
        for (JsonElement e : arr(seed, "categories")) {
            JsonObject o = e.getAsJsonObject();
            Category c = new Category();
            c.id = str(o, "id", null);
            c.title = str(o, "title", null);
            c.classification = str(o, "classification", null);
            c.imojiId = str(o, "imoji", null);
            s.categories.add(c);
        }
        for (JsonElement e : arr(seed, "webImages")) {
            JsonObject o = e.getAsJsonObject();
            WebImage w = new WebImage();
            w.title = str(o, "title", null);
            w.path = s.loadImage(dir, o.get("image").getAsString());
            int[] size = pngSize(s.images.get(w.path));
            w.width = size[0];
            w.height = size[1];
            s.webImages.add(w);
        }
        for (JsonElement e : arr(seed, "links")) {
            JsonObject o = e.getAsJsonObject();
            Link l = new Link();
            l.url = str(o, "url", null);
            l.title = str(o, "title", null);
            l.description = str(o, "description", null);
            if (o.has("image")) {
                l.imagePath = s.loadImage(dir, o.get("image").getAsString());
                int[] size = pngSize(s.images.get(l.imagePath));
                l.width = size[0];
                l.height = size[1];
            }
            s.links.add(l);
        }
        for (JsonElement e : arr(seed, "users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.userId = str(o, "userId", s.newId("user"));
            u.userName = str(o, "userName", null);
            u.email = str(o, "email", null);
            u.password = str(o, "password", null);
            u.age = o.has("age") ? o.get("age").getAsInt() : 0;
            u.profileImojiId = str(o, "profileImojiId", null);
            u.profileThemeColor = o.has("profileThemeColor") ? o.get("profileThemeColor").getAsInt() : 0;
            u.anonymous = u.userName == null && u.email == null;
            s.users.put(u.userId, u);
            for (JsonElement ge : arr(o, "groups")) {
                JsonObject go = ge.getAsJsonObject();
                Group g = new Group();
                g.id = str(go, "id", s.newId("group"));
                g.ownerId = u.userId;
                g.title = str(go, "title", null);
                g.groupType = str(go, "groupType", "unspecified");
                g.color = go.has("color") ? go.get("color").getAsInt() : 0;
                g.creationTimestamp = System.currentTimeMillis();
                for (JsonElement ie : arr(go, "imojis")) g.imojiIds.add(ie.getAsString());
                s.groups.put(g.id, g);
                u.groupIds.add(g.id);
            }
        }
        return s;
    }

    private String loadImage(Path dir, String file) throws IOException {
        String path = "/images/seed/" + file;
        if (!images.containsKey(path)) images.put(path, Files.readAllBytes(dir.resolve("images").resolve(file)));
        return path;
    }

    /** Width and height from a PNG's IHDR chunk; {0, 0} when the bytes are no PNG. */
    public static int[] pngSize(byte[] png) {
        if (png == null || png.length < 24 || png[1] != 'P' || png[2] != 'N' || png[3] != 'G') return new int[] {0, 0};
        return new int[] {readInt(png, 16), readInt(png, 20)};
    }

    private static int readInt(byte[] b, int at) {
        return ((b[at] & 0xff) << 24) | ((b[at + 1] & 0xff) << 16) | ((b[at + 2] & 0xff) << 8) | (b[at + 3] & 0xff);
    }

    private static JsonArray arr(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static String str(JsonObject o, String key, String dflt) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : dflt;
    }
}
