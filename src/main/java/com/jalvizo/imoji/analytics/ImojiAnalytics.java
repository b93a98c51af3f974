package com.jalvizo.imoji.analytics;

import com.jalvizo.imoji.ImojiApplication;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONObject;

/**
 * The app's analytics: events and screens go to Mixpanel under the token BaseActivity flushes.
 * Created once by ImojiApplication, which getInstance returns.
 */
public class ImojiAnalytics {

    private static final String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";
    private static ImojiAnalytics instance;

    public ImojiAnalytics() {
        instance = this;
    }

    public static ImojiAnalytics getInstance() {
        return instance;
    }

    public static MixpanelAPI getMixpanel() {
        return MixpanelAPI.getInstance(ImojiApplication.getInstance(), MIXPANEL_TOKEN);
    }

    public void trackEvent(String event, JSONObject properties) {
        getMixpanel().track(event, properties);
    }

    public void trackScreen(String screen) {
        trackEvent(screen, null);
    }
}
