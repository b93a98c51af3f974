/*
 * The start command: Robolectric stands in for the device. It starts the API replacement on loopback
 * and points the app at it, lets Robolectric create the application from the manifest, launches the
 * launcher activity, follows each activity that one starts, and for each prints its name and writes
 * a PNG of its screen. Then, as a user's taps, it touches the middle of each view named in the second
 * argument (comma-separated id names, e.g. ib_profile) where the last activity draws it, and writes
 * its screen again.
 * Arguments: the folder for the PNGs (default start-screens), the taps (optional).
 */
package com.jalvizo.imoji.host;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.jalvizo.imoji.AppTestCase;
import com.jalvizo.imoji.stubserver.ApiServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private static final int MAX_ACTIVITIES = 8;
    private static final long WAIT_MS = 15000;

    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("start.dir", new File(args.length > 0 ? args[0] : "start-screens").getAbsolutePath());
        System.setProperty("start.taps", args.length > 1 ? args[1] : "");
        ApiServer server = new ApiServer().start(0);
        System.setProperty("imoji.api.url", server.getBaseUrl());
        System.out.println("API replacement at " + server.getApiUrl());
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        File dir = new File(System.getProperty("start.dir", "start-screens"));
        dir.mkdirs();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        Intent next = launch.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        Activity activity = null;
        int i = 1;
        for (; next != null && i <= MAX_ACTIVITIES; i++) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(loadClass(next), next).setup();
            activity = controller.get();
            System.out.println(i + ". " + activity.getClass().getName());
            next = waitForNextActivity(activity, WAIT_MS);
            File png = new File(dir, i + "-" + activity.getClass().getSimpleName() + ".png");
            writeScreen(activity, png);
            System.out.println("   screen: " + png);
            if (next != null) {
                // The next activity covers this one; a finished one goes, as Android does.
                controller.pause().stop();
                if (activity.isFinishing()) controller.destroy();
            }
        }
        for (String tap : System.getProperty("start.taps", "").split(",")) {
            if (tap.isEmpty()) continue;
            int id = activity.getResources().getIdentifier(tap, "id", activity.getPackageName());
            AppTestCase.touch(activity, activity.findViewById(id));
            System.out.println("   tap: " + tap);
            waitForNextActivity(activity, 3000);
            File png = new File(dir, (i++) + "-" + activity.getClass().getSimpleName() + "-" + tap + ".png");
            writeScreen(activity, png);
            System.out.println("   screen: " + png);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> loadClass(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /**
     * Runs the main looper, where the app's callbacks arrive, with its clock following real time,
     * until the activity starts another or time is up.
     */
    private static Intent waitForNextActivity(Activity activity, long waitMs) throws InterruptedException {
        long end = System.currentTimeMillis() + waitMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(50);
        }
        return null;
    }

    private static void writeScreen(Activity activity, File png) throws Exception {
        View view = activity.getWindow().getDecorView();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        view.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
