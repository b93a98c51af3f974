package com.jalvizo.imoji;

import android.os.AsyncTask;
import android.os.Looper;

import com.jalvizo.imoji.models.ImojiGroup;
import com.jalvizo.imoji.stubserver.ApiServer;
import com.jalvizo.imoji.util.Utils;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test in the app as ImojiApplication starts it, with the API pointed at the stand-in
 * server on loopback (started once for the whole run), and resets the libraries' singletons
 * that the application installs at each start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @BeforeClass
    public static void startServer() throws Exception {
        if (System.getProperty("imoji.api.url") == null) {
            System.setProperty("imoji.api.url", new ApiServer().start(0).getBaseUrl());
        }
    }

    /**
     * The application starts ClearTransactingTask on a pool thread; a test's own transactions wait
     * for it, as ProcessSafeDbTransaction's file lock can't be taken twice in one process.
     */
    private static int starts;

    @Before
    public void waitForStartTasks() throws Exception {
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        starts++;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pool.getCompletedTaskCount() >= starts && pool.getActiveCount() == 0;
            }
        });
    }

    @After
    public void resetSingletons() throws Exception {
        clearStatic(Picasso.class, "singleton");
        clearStatic(EventBus.class, "defaultInstance");
        ImojiGroup.clearGroups();
        Utils.clearCurrentUser();
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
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
