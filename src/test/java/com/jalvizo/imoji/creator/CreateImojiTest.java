/*
 * Follows one imoji from the camera tab to the server and back. A red disc on white is written
 * into the photo file, then cropped, erased, undone, trimmed, tagged and saved in the editor. Each
 * step is checked by drawing views into bitmaps and reading pixels. The sync service is then run
 * on a worker thread until the imoji is synced, the uploaded image and the server's group are
 * checked, and the main screen's tab must show it. The static helpers are also used by
 * CameraTabRulesTest and CreatorSourcesTest.
 */
package com.jalvizo.imoji.creator;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.support.v4.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.graphics.BitmapFactory;
import android.widget.EditText;
import android.widget.ImageView;
import android.view.MotionEvent;
import android.view.View;

import com.jalvizo.imoji.AppTestCase;
import com.jalvizo.imoji.ImojiCreatorActivity;
import com.jalvizo.imoji.MainActivity;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.fragments.explore.ExploreCollectionFragment;
import com.jalvizo.imoji.models.Imoji;
import com.jalvizo.imoji.models.ImojiGroup;
import com.jalvizo.imoji.services.ImojiSyncService;
import com.jalvizo.imoji.util.BitmapContourFinder;
import com.jalvizo.imoji.util.Utils;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user makes an imoji from the camera tab: photo, crop, erase, trim, tags, save. */
public class CreateImojiTest extends AppTestCase {

    @Before
    public void backCamera() {
        // Registers camera 0 as back-facing before every test in this class; the other classes
        // that use these helpers register their own cameras or none.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    @Test
    public void photoIsCroppedErasedTrimmedTaggedAndUploaded() throws Exception {
        final ActivityController<MainActivity> main = openCameraTab();
        main.get().findViewById(R.id.ib_take_photo).performClick();
        Intent creator = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        // PHOTO_FILE is the action a camera shot hands the creator, and the photo's file URI
        // travels in its own extra.
        assertEquals("PHOTO_FILE", creator.getStringExtra("ACTION_BUNDLE_ARG_KEY"));
        // Robolectric's camera hands over an empty JPEG: the scene is put into the file it saved.
        writePhoto(new File(creator.<android.net.Uri>getParcelableExtra("PHOTO_FILE_URI_BUNDLE_ARG_KEY").getPath()));
        // The main screen stays stopped while the creator covers it, and is resumed at the end
        // after it receives the result.
        main.pause().stop();

        final ActivityController<ImojiCreatorActivity> editor = Robolectric.buildActivity(ImojiCreatorActivity.class, creator).setup();
        final View editorView = editor.get().findViewById(R.id.imoji_editor);
        // Polls until the editor's center pixel is red, which happens once the photo has been
        // loaded and drawn.
        waitRunning(new Callable<Boolean>() {
            public Boolean call() {
                return isRed(screenPixel(editorView, editorView.getWidth() / 2, editorView.getHeight() / 2));
            }
        });

        // Crop: the oval keeps the photo, the corners go.
        editor.get().findViewById(R.id.bt_action_center).performClick();
        // (2, 2) is fully transparent. Undo is shown but disabled, and scissors are disabled,
        // since nothing has been erased yet.
        assertEquals(0, Color.alpha(screenPixel(editorView, 2, 2)));
        View undo = editor.get().findViewById(R.id.bt_action_left);
        View scissors = editor.get().findViewById(R.id.bt_action_right);
        assertTrue(undo.isShown() && !undo.isEnabled() && !scissors.isEnabled());

        // Two strokes across the photo (the eraser works 40 px above the finger), the second undone.
        erase(editorView, 140);
        erase(editorView, 290);
        idle();
        // (160, 250) lies on the second stroke's path, so it is clear before undo and red after.
        // (160, 100) stays clear because undo removes only the last stroke.
        assertEquals(0, Color.alpha(screenPixel(editorView, 160, 250)));
        undo.performClick();
        idle();
        assertTrue(isRed(screenPixel(editorView, 160, 250)));
        assertEquals(0, Color.alpha(screenPixel(editorView, 160, 100)));
        // With one stroke left, both undo and trim become enabled.
        assertTrue(undo.isEnabled() && scissors.isEnabled());

        // Trim: what the stroke cut off goes, the part under it stays.
        scissors.performClick();
        idle();
        // After trimming, (160, 80), above the stroke at 100, is clear, and (160, 213), below it,
        // stays red; trim is disabled again.
        assertEquals(0, Color.alpha(screenPixel(editorView, 160, 80)));
        assertTrue(isRed(screenPixel(editorView, 160, 213)));
        assertTrue(!scissors.isEnabled());

        editor.get().findViewById(R.id.bt_action_center).performClick();
        idle();
        EditText tags = (EditText) editor.get().findViewById(R.id.et_tags);
        // Typed with a capital and a comma; the tags check after the sync shows how they are
        // stored.
        tags.setText("Red, ball");
        // The tag screen covers the editor with its own light background.
        View screen = editor.get().getWindow().getDecorView();
        // Sampled 4 px in from the bottom-left corner of the whole window, not of the editor view.
        assertEquals(editor.get().getResources().getColor(R.color.window_background),
                screenPixel(screen, 4, screen.getHeight() - 4));
        editor.get().findViewById(R.id.bt_done).performClick();
        // Done finishes the creator with RESULT_OK and an intent holding the new imoji's id.
        assertTrue(editor.get().isFinishing());
        Intent result = shadowOf(editor.get()).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(editor.get()).getResultCode());
        editor.pause().stop().destroy();

        // The imoji's images are written and the sync service started, which uploads them.
        final Imoji created = Imoji.load(Imoji.class, result.getLongExtra("CREATED_IMOJI_ID_BUNDLE_ARG_KEY", -1));
        // Runs sync intents until the imoji has a local thumbnail file and state SYNCED. The row
        // is re-read on each check because the service updates it from another thread.
        runStartedServices(new Callable<Boolean>() {
            public Boolean call() {
                Imoji imoji = Imoji.load(Imoji.class, created.getId());
                return imoji.localThumbFilename != null && "SYNCED".equals(imoji.state);
            }
        });
        Imoji synced = Imoji.load(Imoji.class, created.getId());
        // "Red, ball" is stored as red and ball: lowercased, split at the comma and trimmed.
        assertEquals(Arrays.asList("red", "ball"), synced.tags);
        assertEquals(ImojiGroup.getDownloadGroup().getId(), synced.imojiGroup.getId());

        // On the server: the image, and the imoji in the user's group.
        Response image = Utils.getHttpClient().newCall(new Request.Builder().url(synced.url).build()).execute();
        Bitmap uploaded = BitmapFactory.decodeStream(image.body().byteStream());
        assertTrue(isRed(uploaded.getPixel(uploaded.getWidth() / 2, uploaded.getHeight() / 2)));
        assertEquals(0, Color.alpha(uploaded.getPixel(0, 0)));
        // The server state's group with the download group's id must list the new imoji's id.
        assertTrue(server.getState().groups.get(ImojiGroup.getDownloadGroup().id).imojiIds.contains(synced.getImojiId()));

        // Back on the main screen, the favorites tab shows it.
        shadowOf(main.get()).receiveResult(creator, Activity.RESULT_OK, result);
        main.start().resume();
        // Passes once tab_container holds an ExploreCollectionFragment with a view whose first
        // iv_imoji cell has an image.
        waitRunning(new Callable<Boolean>() {
            public Boolean call() {
                Fragment tab = main.get().getSupportFragmentManager().findFragmentById(R.id.tab_container);
                ImageView cell = tab instanceof ExploreCollectionFragment && tab.getView() != null
                        ? (ImageView) tab.getView().findViewById(R.id.iv_imoji) : null;
                return cell != null && cell.getDrawable() != null;
            }
        });
    }

    /** Signs in and opens the main screen's camera tab. */
    @Test(timeout = 10000)
    public void trimTracesALonePixelAndAShapeOnTheBorder() {
        // Traces a rectangle around one black pixel, then a fully black bitmap whose shape touches
        // every border. Each must return a contour, and the 10 s timeout fails the test if tracing
        // never ends.
        Bitmap lone = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        lone.setPixel(20, 20, Color.BLACK);
        assertNotNull(new BitmapContourFinder(lone, new Rect(10, 10, 30, 30)).traceContour());
        Bitmap filled = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        filled.eraseColor(Color.BLACK);
        assertNotNull(new BitmapContourFinder(filled, new Rect(0, 0, 10, 10)).traceContour());
    }

    static ActivityController<MainActivity> openCameraTab() throws Exception {
        // Logs in as demo, builds the main screen and waits until the download group exists and
        // poolIdle reports true, then switches to the create tab.
        logIn("demo", "demo1234");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> ImojiGroup.getDownloadGroup() != null && poolIdle().call());
        main.get().findViewById(R.id.tab_create).performClick();
        idle();
        return main;
    }

    /** Signs in, opens the camera tab and taps one of its buttons: the creator it starts. */
    static ActivityController<ImojiCreatorActivity> openCreator(int button) throws Exception {
        ActivityController<MainActivity> main = openCameraTab();
        main.get().findViewById(button).performClick();
        idle(); // ButterKnife takes clicks again once the main looper has run
        // The button starts the creator for a result. That intent is built into a new creator
        // activity while the main screen is stopped.
        Intent intent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        main.pause().stop();
        return Robolectric.buildActivity(ImojiCreatorActivity.class, intent).setup();
    }

    static void idle() {
        // Runs the tasks queued on the main looper, such as posted clicks and fragment commits,
        // before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger drawn across the editor at height y, left to right. */
    static void erase(View view, float y) {
        // All events share the down time, and x also serves as the milliseconds since down, so the
        // gesture spans 340 ms.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, y, 0));
        // Sixteen moves from x 20 to 320 in 20 px steps, after a down at x 0.
        for (int x = 20; x <= 320; x += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 340, MotionEvent.ACTION_UP, 320, y, 0));
    }

    /**
     * Runs the ImojiSyncService intents the app starts, as Android would, until the condition
     * holds; other started services are dropped.
     */
    static void runStartedServices(final Callable<Boolean> condition) throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                Intent service;
                // getNextStartedService removes each intent it returns, so every started service
                // is seen once; intents for other services are skipped.
                while ((service = shadowOf(app).getNextStartedService()) != null) {
                    if (service.getComponent().getClassName().equals(ImojiSyncService.class.getName())) {
                        // Handled on a worker thread, as IntentService does (Robolectric's runs it on the main one).
                        final ImojiSyncService sync = Robolectric.buildIntentService(ImojiSyncService.class, service).create().get();
                        // onHandleIntent is protected on IntentService, so it is invoked by
                        // reflection on the created service.
                        final Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                        handle.setAccessible(true);
                        final Intent intent = service;
                        Thread worker = new Thread(new Runnable() {
                            public void run() {
                                try {
                                    handle.invoke(sync, intent);
                                } catch (Exception e) {
                                    throw new IllegalStateException(e);
                                }
                            }
                        });
                        worker.start();
                        // Waits up to 10 s for each intent. An exception on the worker is thrown
                        // there and does not reach this thread.
                        worker.join(10000);
                    }
                }
                // Checked after the queue is drained. If it is false, a later call picks up any
                // intents the service started itself.
                return condition.call();
            }
        });
    }

    /** A red disc on white, as a JPEG. */
    static void writePhoto(File file) throws Exception {
        // A 240 by 320 photo with a red disc of radius 90 centred at (120, 160).
        Bitmap photo = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(photo).drawCircle(120, 160, 90, red);
        FileOutputStream out = new FileOutputStream(file);
        // JPEG quality 95 keeps the disc within isRed's thresholds after decoding.
        photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
    }

    /** Red as a JPEG keeps it. */
    static boolean isRed(int color) {
        // JPEG shifts colours slightly, so red means opaque with red above 200 and green and blue
        // below 80.
        return Color.alpha(color) == 255 && Color.red(color) > 200 && Color.green(color) < 80 && Color.blue(color) < 80;
    }

    static int screenPixel(View view, int x, int y) {
        // Draws the whole view into a new bitmap of its size and reads one pixel, so a cleared
        // area shows alpha 0; x and y must lie inside the view.
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        return screen.getPixel(x, y);
    }
}
