package com.jalvizo.imoji;

import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.models.Imoji;
import com.jalvizo.imoji.models.ImojiGroup;
import com.jalvizo.imoji.networking.ImojiApi;
import com.jalvizo.imoji.networking.response.AnonymousSignupResponse;
import com.jalvizo.imoji.networking.response.GetAuthTokenResponse;
import com.jalvizo.imoji.networking.response.StartSessionResponse;
import com.jalvizo.imoji.util.SharedPreferenceManager;
import com.jalvizo.imoji.util.StartSessionResponseHelper;
import com.jalvizo.imoji.util.Utils;
import com.activeandroid.query.Select;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ImojiApiTest extends AppTestCase {

    /** Collects what the API posts on the bus, as the app's screens receive it. */
    public static class Subscriber {
        final List<Object> events = new ArrayList<Object>();

        public void onEvent(Events.StartSession.OnFailure event) {
            events.add(event);
        }

        public void onEvent(Events.OnImojiSearchComplete event) {
            events.add(event);
        }
    }

    private final Subscriber subscriber = new Subscriber();

    private Callable<Boolean> posted() {
        return new Callable<Boolean>() {
            public Boolean call() {
                return !subscriber.events.isEmpty();
            }
        };
    }

    @Test
    public void anonymousSignupStartsAStickySession() throws Exception {
        GetAuthTokenResponse token = ImojiApi.getApiAuthToken();
        assertTrue(token.isSuccess());
        SharedPreferenceManager.putString2("a", token.access_token);
        AnonymousSignupResponse signup = ImojiApi.signupAnonymously(token.access_token);
        assertTrue(signup.isSuccess());

        ImojiApi.startSession(true);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return EventBus.getDefault().getStickyEvent(Events.StartSession.OnSuccess.class) != null;
            }
        });
        StartSessionResponse session =
                EventBus.getDefault().getStickyEvent(Events.StartSession.OnSuccess.class).response;
        assertNotNull(session.user);
    }

    @Test
    public void loggedInSessionIsStoredAndReadBack() throws Exception {
        logIn("demo", "demo1234");
        final StartSessionResponse[] session = new StartSessionResponse[1];
        ImojiApi.startSession(new Callback<StartSessionResponse>() {
            public void success(StartSessionResponse response, Response raw) {
                session[0] = response;
            }

            public void failure(RetrofitError error) {
                throw error;
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return session[0] != null;
            }
        });

        StartSessionResponseHelper.storeUser(session[0]);
        StartSessionResponseHelper.saveGroups(session[0]);

        Utils.clearCurrentUser();
        assertEquals("demo", Utils.getCurrentUser().username);
        List<ImojiGroup> groups = new Select().from(ImojiGroup.class).execute();
        assertEquals(session[0].groups.size(), groups.size());
        ImojiGroup group = groups.get(0);
        ImojiGroup saved = new Select().from(ImojiGroup.class).where("group_id=?", group.id).executeSingle();
        assertEquals("SYNCED", saved.state);
        List<Imoji> imojis = new Select().from(Imoji.class).where("imoji_group=?", saved.getId()).execute();
        assertEquals(session[0].groups.get(group.id).imojis.size(), imojis.size());
    }

    @Test
    public void wrongPasswordGetsNoToken() {
        assertNull(ImojiApi.getAuthTokenSync("demo", "wrong"));
    }

    @Test
    public void unknownTokenFailsTheSession() throws Exception {
        EventBus.getDefault().register(subscriber);
        SharedPreferenceManager.putString2("a", "unknown-token");
        ImojiApi.startSession(false);
        waitFor(posted());
        Events.StartSession.OnFailure failure = (Events.StartSession.OnFailure) subscriber.events.get(0);
        assertFalse(failure.response.isSuccess());
    }

    @Test
    public void searchFindsImojisByTag() throws Exception {
        logIn("demo", "demo1234");
        EventBus.getDefault().register(subscriber);
        ImojiApi.searchImojis("happy", 0, 20);
        waitFor(posted());
        Events.OnImojiSearchComplete done = (Events.OnImojiSearchComplete) subscriber.events.get(0);
        assertEquals(2, done.response.results.size());
        assertTrue(done.response.results.get(0).tags.contains("happy"));
    }
}
