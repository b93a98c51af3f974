package com.jalvizo.imoji;

import android.app.Activity;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.jalvizo.imoji.database.ProcessSafeDbTransaction;
import com.jalvizo.imoji.models.ImojiGroup;
import com.jalvizo.imoji.networking.ImojiApi;
import com.jalvizo.imoji.networking.response.GetAuthTokenResponse;
import com.jalvizo.imoji.networking.response.StartSessionResponse;
import com.jalvizo.imoji.util.SharedPreferenceManager;
import com.jalvizo.imoji.stubserver.ApiServer;
import com.jalvizo.imoji.util.Utils;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import de.greenrobot.event.EventBus;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test in the app as ImojiApplication starts it, with the API pointed at the stand-in
 * server on loopback (started once for the whole run), and resets the singletons that the
 * application installs at each start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTestCase.TestApplication.class)
public abstract class AppTestCase {

    /**
     * Starts the app as ImojiApplication does, with the singletons it installs cleared first, as
     * threads of an earlier test (Picasso's, Retrofit's) may still reach them after it ends, and
     * with the support FileProvider's cache of roots (an earlier test's folders) emptied.
     */
    public static class TestApplication extends ImojiApplication {
        @Override
        public void onCreate() {
            try {
                clearStatic(Picasso.class, "singleton");
                clearStatic(EventBus.class, "defaultInstance");
                Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
                roots.setAccessible(true);
                ((Map<?, ?>) roots.get(null)).clear();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    /** The API replacement the tests run against, for reading what the app left on the server. */
    protected static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (System.getProperty("imoji.api.url") == null) {
            server = new ApiServer().start(0);
            System.setProperty("imoji.api.url", server.getBaseUrl());
        }
    }

    private static final ThreadPoolExecutor POOL = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
    private static long completedBefore;

    /**
     * The application starts ClearTransactingTask on the pool; the test waits for it, so that it
     * doesn't rewrite the rows the test leaves transacting.
     */
    @Before
    public void waitForStartTask() throws Exception {
        // ProcessSafeDbTransaction keeps the lock file path of the first test's files folder, which
        // Robolectric deletes after that test: the folder is made again for this one.
        Field lockFile = ProcessSafeDbTransaction.class.getDeclaredField("LOCK_FILE");
        lockFile.setAccessible(true);
        new File((String) lockFile.get(null)).getParentFile().mkdirs();
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return POOL.getCompletedTaskCount() > completedBefore && poolIdle().call();
            }
        });
    }

    @After
    public void resetSingletons() throws Exception {
        waitFor(poolIdle());
        completedBefore = POOL.getCompletedTaskCount();
        ImojiGroup.clearGroups();
        Utils.clearCurrentUser();
    }

    /** True once every task handed to the pool, the app's AsyncTasks among them, has run. */
    protected static Callable<Boolean> poolIdle() {
        return new Callable<Boolean>() {
            public Boolean call() {
                return POOL.getActiveCount() == 0 && POOL.getQueue().isEmpty()
                        && POOL.getCompletedTaskCount() == POOL.getTaskCount();
            }
        };
    }

    /** Stores the account's token where the API reads it, as AuthActivity.saveAuthToken does. */
    protected static void logIn(String username, String password) {
        GetAuthTokenResponse token = ImojiApi.getAuthTokenSync(username, password);
        SharedPreferenceManager.putString("a", token.access_token);
    }

    /** The session the server answers for the stored token, on the main looper as the app gets it. */
    protected static StartSessionResponse startSession() throws Exception {
        final StartSessionResponse[] session = new StartSessionResponse[1];
        ImojiApi.startSession(new Callback<StartSessionResponse>() {
            public void success(StartSessionResponse r, Response response) {
                session[0] = r;
            }

            public void failure(RetrofitError error) {
                throw error;
            }
        });
        waitFor(() -> session[0] != null);
        return session[0];
    }

    /**
     * Like waitFor, with the clock let run: Picasso hands its results over in batches, after a
     * delay on its own thread's clock.
     */
    protected static void waitRunning(final Callable<Boolean> condition) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                return condition.call();
            }
        });
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** A finger down and up on the middle of the view, scrolled into sight, where it is drawn. */
    public static void touch(Activity activity, View view) {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View screen = activity.getWindow().getDecorView();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, where Retrofit delivers its callbacks, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
