/*
 * Tests two token paths. The refresh receiver starts OauthRefresherService. Run synchronously,
 * that service must replace the stored access token, move the "e" time past now and leave another
 * refresh pending. ExternalTokenReceiver starts ExternalTokenGranter, whose GRANT broadcast
 * carries a granted flag. The flag must be true for a live token and false for a made-up one.
 * grantFor drives one request through the receiver, the service and the broadcast, and returns
 * that flag.
 */
package com.jalvizo.imoji.services;

import android.app.Application;
import android.content.Intent;

import com.jalvizo.imoji.AppTestCase;
import com.jalvizo.imoji.networking.ImojiApi;
import com.jalvizo.imoji.networking.response.GetAuthTokenResponse;
import com.jalvizo.imoji.receivers.OauthRefresherReceiver;
import com.jalvizo.imoji.sdksupport.ExternalTokenGranter;
import com.jalvizo.imoji.sdksupport.ExternalTokenReceiver;
import com.jalvizo.imoji.util.SharedPreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TokenServicesTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void refreshAlarmRenewsTheTokens() {
        GetAuthTokenResponse token = ImojiApi.getAuthTokenSync("demo", "demo1234");
        // A real token pair goes under the keys "a" and "r" before the alarm fires, so the refresh
        // starts from a working refresh token.
        SharedPreferenceManager.putString("a", token.access_token);
        SharedPreferenceManager.putString("r", token.refresh_token);

        // Called directly with an empty intent; the receiver only has to start the service, which
        // getNextStartedService returns.
        new OauthRefresherReceiver().onReceive(app, new Intent());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(OauthRefresherService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(OauthRefresherService.class, started).create().handleIntent();

        // Compared with the token stored before the refresh; a value left unchanged fails here.
        assertNotEquals(token.access_token, SharedPreferenceManager.getString("a", null));
        assertTrue(SharedPreferenceManager.getLong("e", 0) > System.currentTimeMillis());
        assertTrue(OauthRefresherReceiver.hasPendingRefresh(app));
    }

    private boolean grantFor(String externalToken) {
        Intent request = new Intent().putExtra("EXTERNAL_OAUTH_TOKEN_BUNDLE_ARG_KEY", externalToken);
        new ExternalTokenReceiver().onReceive(app, request);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ExternalTokenGranter.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(ExternalTokenGranter.class, started).create().handleIntent();

        // The shadow keeps every broadcast of the test, so the last one answers this request; the
        // second grantFor call reads its own answer.
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent grant = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.jalvizo.imoji.oauth.external.GRANT", grant.getAction());
        // A missing extra counts as not granted.
        return grant.getBooleanExtra("granted", false);
    }

    @Test
    public void externalAppGetsAccessOnlyForALiveToken() {
        logIn("demo", "demo1234");
        // The logged-in session's own token is offered as if another app held it.
        String otherAppsToken = ImojiApi.getApiAuthToken().access_token;
        assertTrue(grantFor(otherAppsToken));
        assertFalse(grantFor("not-a-token"));
    }
}
