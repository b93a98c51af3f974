/*
 * Process-wide application object: on create it stores itself as the static instance, then sets up
 * crash reporting, a 90-minute in-memory cache, the default EventBus, analytics, preferences, the
 * ActiveAndroid database, a Picasso singleton with WebP support, the image service and an HTTP
 * client. After that it clears stale transacting flags in the background and binds the messaging
 * client. Other classes reach these through getInstance and the getters. setActive and
 * ActiveResetRunnable together keep an activityActive flag that stays true across activity
 * switches.
 */
package com.jalvizo.imoji;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Handler;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.crashlytics.android.Crashlytics;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.jalvizo.imoji.analytics.ImojiAnalytics;
import com.jalvizo.imoji.services.ImojiImageService;
import com.jalvizo.imoji.util.PicassoWebpRequestHandler;
import com.jalvizo.imoji.util.SharedPreferenceManager;
import com.jalvizo.imoji.util.Utils;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import io.fabric.sdk.android.Fabric;

import java.util.concurrent.TimeUnit;

public class ImojiApplication extends Application {

    static final String TAG = ImojiApplication.class.getSimpleName();
    private static ImojiApplication instance;
    private static OkHttpClient httpClient;

    private final Handler handler = new Handler();
    /**
     * A single runnable instance, so setActive can cancel a pending reset with removeCallbacks.
     */
    Runnable activeResetTask = new ActiveResetRunnable(this);
    boolean activityActive;

    private Cache<String, Object> cache;
    private ImojiAnalytics analytics;
    private ImojiImageService imageService;
    private final Navigation navigation = new Navigation();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        initLibraries();
    }

    private void initLibraries() {
        Crashlytics crashlytics = new Crashlytics();
        Fabric.with(this, crashlytics);

        // Entries expire 90 minutes after they are written, whether or not they are read in
        // between.
        cache = CacheBuilder.newBuilder()
                .expireAfterWrite(90L, TimeUnit.MINUTES)
                .build();

        EventBus.builder()
                .logNoSubscriberMessages(false)
                .sendNoSubscriberEvent(false)
                .installDefaultEventBus();

        analytics = new ImojiAnalytics();
        SharedPreferenceManager.init();

        Configuration dbConfig = new Configuration.Builder(this).setCacheSize(5 * 1024).create();
        ActiveAndroid.initialize(dbConfig, false);

        Picasso.Builder picassoBuilder = new Picasso.Builder(this);
        picassoBuilder.addRequestHandler(new PicassoWebpRequestHandler());
        Picasso.setSingletonInstance(picassoBuilder.build());
        imageService = new ImojiImageService();
        httpClient = new OkHttpClient();
        // Runs after ActiveAndroid.initialize because the background task writes to the database.
        revertTransactingState();
        // A verified user who comes back gets the messaging client again.
        Utils.bindLayerClient(this);
    }

    private void revertTransactingState() {
        new ClearTransactingTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static ImojiApplication getInstance() {
        return instance;
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        ActiveAndroid.dispose();
    }

    public ImojiAnalytics getAnalytics() {
        return analytics;
    }

    // Going inactive is delayed so that switching between activities does not reset the flag.
    public void setActive(boolean active) {
        // Cancelling first means only the latest call counts: a pause at 0 ms followed by a resume
        // at 300 ms removes the pending reset, so the flag never drops; with no resume, it clears
        // after 1000 ms.
        handler.removeCallbacks(activeResetTask);
        if (active) {
            activityActive = true;
        } else {
            handler.postDelayed(activeResetTask, 1000L);
        }
    }

    public Cache<String, Object> getCache() {
        return cache;
    }

    public Navigation getNavigation() {
        return navigation;
    }

    /**
     * Keeps which screen the user is on; each move to another screen is tracked as a screen view.
     */
    public static class Navigation {
        private String currentScreen;

        public synchronized void navigateTo(String screenTag) {
            // A repeat move to the screen already shown is ignored, so each screen is tracked once
            // per visit; a null tag throws here.
            if (screenTag.equals(currentScreen)) {
                return;
            }
            currentScreen = screenTag;
            ImojiApplication.getInstance().getAnalytics().trackScreen(screenTag);
        }
    }
}
