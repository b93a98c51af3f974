/*
 * Runs two messaging clients against a messaging server started once per JVM on a free loopback
 * port. Each client is built by LayerUtils.createLayerClient on its own Device context, just after
 * the shared API token under preference key "a" is set to that user's token. EventBus handlers,
 * registered before each test, collect the Layer events that the clients' routing posts, and every
 * client made is disconnected after each test. Tests wait on those events or on client state to
 * check four things: delivery, read receipts and offline reload; metadata that survives concurrent
 * syncs and stale objects; and failed authentication when the server's signing key differs.
 */
package com.jalvizo.imoji.messaging;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.Message;
import com.calroto.sdk.messaging.MessagePart;
import com.calroto.stubserver.MessagingServer;
import com.jalvizo.imoji.AppTestCase;
import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.networking.ImojiApi;
import com.jalvizo.imoji.util.LayerUtils;
import com.jalvizo.imoji.util.SharedPreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

/**
 * Two signed-in users, each with a client made by the app's LayerUtils.createLayerClient, talk
 * through the messaging server's replacement on loopback.
 */
public class MessagingTest extends AppTestCase {

    /**
     * Static so the one server outlives each test instance; the null check in startMessagingServer
     * keeps it from being started twice.
     */
    private static MessagingServer messagingServer;

    /**
     * One user's own device: its preferences (where the client keeps its session) apart from the
     * other user's; databases are named after the user already.
     */
    static class Device extends ContextWrapper {
        private final String name;

        Device(String name) {
            super(RuntimeEnvironment.getApplication());
            this.name = name;
        }

        @Override
        public Context getApplicationContext() {
            // Returning this keeps code that switches to the application context on the same
            // per-device preferences.
            return this;
        }

        @Override
        public SharedPreferences getSharedPreferences(String file, int mode) {
            // Prefixes each preferences file with the device name, so a file "x" becomes "b-x" for
            // device "b" and "a-x" for device "a", keeping the two users' client sessions apart.
            return super.getSharedPreferences(name + "-" + file, mode);
        }
    }

    /**
     * A copy-on-write list, so counting in received iterates a snapshot even if another thread
     * adds an event meanwhile.
     */
    private final List<Object> events = new CopyOnWriteArrayList<Object>();
    /**
     * Every client a test makes, so disconnect can close them all after it.
     */
    private final List<LayerClient> clients = new ArrayList<LayerClient>();

    @BeforeClass
    public static void startMessagingServer() throws Exception {
        if (messagingServer == null) {
            // Port 0 lets the system choose a free port; the chosen port is written into the
            // system property the client reads its server address from.
            messagingServer = new MessagingServer(0);
            messagingServer.start();
            System.setProperty("calroto.messaging.url", "http://127.0.0.1:" + messagingServer.getPort());
        }
    }

    @Before
    public void listen() {
        // A device has an ANDROID_ID; Robolectric's has none until one is set.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f1c2d3e4a5b6c7d");
        // Registers this test so its onEvent methods receive events posted on the default bus.
        EventBus.getDefault().register(this);
    }

    @After
    public void disconnect() {
        for (LayerClient client : clients) {
            client.disconnect();
        }
    }

    public void onEvent(Events.Layer.OnMessageReceived event) {
        events.add(event);
    }

    public void onEvent(Events.Layer.OnAuthFailed event) {
        events.add(event);
    }

    /** The user's app holds the API token; its client connects and answers the challenge. */
    private LayerClient signIn(String device, String accessToken) {
        // The token must be stored before the client is created and connects, since the client
        // answers the authentication challenge on behalf of the user holding it.
        SharedPreferenceManager.putString("a", accessToken);
        LayerClient client = LayerUtils.createLayerClient(new Device(device));
        clients.add(client);
        client.connect();
        return client;
    }

    private static String anonymousToken() {
        String token = ImojiApi.getApiAuthToken().access_token;
        // Signs up with the fresh token, so it belongs to a new anonymous user.
        ImojiApi.signupAnonymously(token);
        return token;
    }

    @Test
    public void aMessageGoesFromOneUserToAnotherAndComesBackRead() throws Exception {
        final LayerClient b = signIn("b", anonymousToken());
        // Each client is authenticated before the next one is made, because both read the same
        // shared token under "a".
        waitFor(b::isAuthenticated);
        final LayerClient a = signIn("a", ImojiApi.getAuthTokenSync("demo", "demo1234").access_token);
        waitFor(a::isAuthenticated);
        final String bId = b.getAuthenticatedUserId();

        Conversation conversation = Conversation.newInstance(Arrays.asList(bId));
        // The title is set on the new conversation object before the first message, so it travels
        // with the conversation's creation.
        a.putMetadataAtKeyPath(conversation, "title", "Lunch");
        final Message sent = Message.newInstance(conversation, Arrays.asList(
                MessagePart.newInstance(MimeType.PLAIN_TEXT, "hello".getBytes()),
                MessagePart.newInstance(MimeType.IMOJI_REF, "seed-red-circle".getBytes())));
        a.sendMessage(sent);

        // Each client's LayerRouter posts OnMessageReceived: A's as it stores it, B's as it arrives.
        waitFor(() -> received(sent) == 2);
        // Sending a message that has already been sent throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> a.sendMessage(sent));
        Message got = b.getMessage(sent.getId());
        // A signed in with the demo user's token, so the sender id is that user's.
        assertEquals("user-demo", got.getSentByUserId());
        assertEquals(MimeType.PLAIN_TEXT, got.getMessageParts().get(0).getMimeType());
        assertEquals("hello", new String(got.getMessageParts().get(0).getData()));
        assertEquals(MimeType.IMOJI_REF, got.getMessageParts().get(1).getMimeType());
        assertEquals("seed-red-circle", new String(got.getMessageParts().get(1).getData()));
        Conversation bConversation = b.getConversation(conversation.getId());
        // B has not read the message yet, so its unread count is 1.
        assertEquals(Integer.valueOf(1), b.getUnreadMessageCount(bConversation));
        assertEquals("Lunch", bConversation.getMetadata().get("title"));

        b.markMessageAsRead(got);
        // B marking the message read must show as READ for B on A's copy.
        waitFor(() -> a.getMessage(sent.getId()).getRecipientStatus(bId) == Message.RecipientStatus.READ);

        // A second message on the same new Conversation object goes out on the stored conversation.
        final Message second = Message.newInstance(conversation, Arrays.asList(MessagePart.newInstance(MimeType.PLAIN_TEXT, "again".getBytes())));
        // Reusing the first message's Conversation object must not create a second conversation;
        // the size check confirms A still has one.
        a.sendMessage(second);
        waitFor(() -> received(second) == 2);
        assertEquals(1, a.getConversations().size());
        b.markMessageAsRead(b.getMessage(second.getId()));
        waitFor(() -> a.getMessage(second.getId()).getRecipientStatus(bId) == Message.RecipientStatus.READ);

        // B's app starts again, offline: its client reads the conversation back from SQLite.
        b.disconnect();
        // A new client on device "b" reads the conversation back without connecting; the unread
        // count is 0 because both messages were marked read before the disconnect.
        LayerClient again = LayerUtils.createLayerClient(new Device("b"));
        clients.add(again);
        Conversation stored = again.getConversations().get(0);
        assertEquals(conversation.getId(), stored.getId());
        assertEquals("hello", new String(again.getMessages(stored).get(0).getMessageParts().get(0).getData()));
        assertEquals(Integer.valueOf(0), again.getUnreadMessageCount(stored));
    }

    @Test
    public void aConversationsLatestMetadataOutlastsSyncsAndOlderObjects() throws Exception {
        final LayerClient b = signIn("b", anonymousToken());
        waitFor(b::isAuthenticated);
        final LayerClient a = signIn("a", anonymousToken());
        waitFor(a::isAuthenticated);
        final String bId = b.getAuthenticatedUserId();

        // A renames each new conversation as soon as B has its first message, while its syncs run;
        // a few rounds, since the renames race those syncs.
        Conversation conversation = null;
        // Four rounds, each with a new conversation: the rename uses A's stored object as soon as
        // B has the first message, and both clients must end with the renamed title.
        for (int round = 1; round <= 4; round++) {
            conversation = Conversation.newInstance(Arrays.asList(bId));
            a.putMetadataAtKeyPath(conversation, "title", "Choir practice " + round + " at eight");
            final Message first = Message.newInstance(conversation, Arrays.asList(MessagePart.newInstance(MimeType.PLAIN_TEXT, "hi".getBytes())));
            a.sendMessage(first);
            waitFor(() -> b.getMessage(first.getId()) != null);
            a.putMetadataAtKeyPath(a.getConversation(conversation.getId()), "title", "Choir practice " + round + " moved to nine");
            waitForTitle(conversation.getId(), "Choir practice " + round + " moved to nine", a, b);
        }
        // The conversation of the last round, used for the rest of the test.
        final Uri id = conversation.getId();

        // B's key and reply go through the object it held before A's next rename, as the keyboard holds it.
        Conversation held = b.getConversation(id);
        a.putMetadataAtKeyPath(a.getConversation(id), "title", "Choir practice moved to ten");
        waitForTitle(id, "Choir practice moved to ten", b);
        // A per-user metadata key built from B's id, e.g. "imoji_users_<bId>_profileImojiId".
        final String key = "imoji_users_" + bId + "_profileImojiId";
        b.putMetadataAtKeyPath(held, key, "seed-red-circle");
        final Message reply = Message.newInstance(held, Arrays.asList(MessagePart.newInstance(MimeType.PLAIN_TEXT, "ok".getBytes())));
        b.sendMessage(reply);
        waitFor(() -> a.getMessage(reply.getId()) != null && "seed-red-circle".equals(a.getConversation(id).getMetadata().get(key)));
        // Sending through the older object must not bring back its stale title on either client.
        waitForTitle(id, "Choir practice moved to ten", a, b);

        // A's follow-up goes through the new-conversation object of its first message.
        b.putMetadataAtKeyPath(b.getConversation(id), "title", "Choir practice moved to eleven");
        waitForTitle(id, "Choir practice moved to eleven", a);
        // conversation is still the object from before any rename, yet A's follow-up through it
        // must leave the latest title on both sides.
        final Message followUp = Message.newInstance(conversation, Arrays.asList(MessagePart.newInstance(MimeType.PLAIN_TEXT, "see you".getBytes())));
        a.sendMessage(followUp);
        waitFor(() -> b.getMessage(followUp.getId()) != null);
        waitForTitle(id, "Choir practice moved to eleven", a, b);
    }

    /** Each client's stored conversation has the title once the syncs it started have run. */
    private static void waitForTitle(final Uri id, final String title, final LayerClient... clients) throws Exception {
        for (final LayerClient client : clients) {
            // Waits on each given client in turn until its stored conversation exists and carries
            // the title.
            waitFor(() -> client.getConversation(id) != null && title.equals(client.getConversation(id).getMetadata().get("title")));
        }
    }

    private int received(Message message) {
        int count = 0;
        for (Object event : events) {
            // Counts received-message events whose message id matches; both sender and receiver
            // post one, so a full delivery gives 2.
            if (event instanceof Events.Layer.OnMessageReceived
                    && ((Events.Layer.OnMessageReceived) event).message.getId().equals(message.getId())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void anIdentityTokenTheServerCannotVerifyFailsAuthentication() throws Exception {
        // A different signing key makes the server unable to verify the identity token, so
        // authentication fails and OnAuthFailed is posted.
        messagingServer.signingKey = "another-key";
        try {
            LayerClient client = signIn("c", ImojiApi.getAuthTokenSync("demo", "demo1234").access_token);
            waitFor(() -> events.stream().anyMatch(e -> e instanceof Events.Layer.OnAuthFailed));
            assertFalse(client.isAuthenticated());
        } finally {
            // Restores in finally the key the other tests depend on, since the server is shared by
            // every test in the class.
            messagingServer.signingKey = "layer-stand-in-key";
        }
    }
}
