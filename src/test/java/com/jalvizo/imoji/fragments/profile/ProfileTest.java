/*
 * Drives the profile page of MainActivity under Robolectric. Each test first signs a user up or
 * in. It then builds MainActivity through start, which keeps the controller in main so a later
 * step can tear that activity down before the next start. The profile opens with a touch on its
 * toolbar button. The tests cover three flows: editing the theme colour, picking a profile imoji
 * through the tab bar's search, and the help rows and log out. Between touches they idle the main
 * looper or wait with AppTestCase's waitFor and waitRunning, mostly on poolIdle, so queued and
 * background work has run before anything is asserted.
 */
package com.jalvizo.imoji.fragments.profile;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.activeandroid.query.Select;
import com.jalvizo.imoji.AppTestCase;
import com.jalvizo.imoji.EntryActivity;
import com.jalvizo.imoji.MainActivity;
import com.jalvizo.imoji.SecretAuthActivity;
import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.models.Imoji;
import com.jalvizo.imoji.models.ImojiGroup;
import com.jalvizo.imoji.models.User;
import com.jalvizo.imoji.networking.ImojiApi;
import com.jalvizo.imoji.networking.response.GetAuthTokenResponse;
import com.jalvizo.imoji.services.ImojiImageService;
import com.jalvizo.imoji.util.SharedPreferenceManager;
import com.jalvizo.imoji.util.StartSessionResponseHelper;
import com.jalvizo.imoji.util.Utils;

import org.junit.Test;
import de.greenrobot.event.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings page that MainActivity's toolbar opens. */
public class ProfileTest extends AppTestCase {

    /** A new user signs up as the app's first start does. */
    private static void signUp() throws Exception {
        // Gets an API token and signs up anonymously with it. The token is stored under the
        // preference key "a", the same key the log-out test expects to be empty afterwards, and
        // the started session's user is stored so the main screen opens signed in.
        GetAuthTokenResponse token = ImojiApi.getApiAuthToken();
        ImojiApi.signupAnonymously(token.access_token);
        SharedPreferenceManager.putString("a", token.access_token);
        StartSessionResponseHelper.storeUser(startSession());
    }

    /**
     * Controller of the most recent start; tests call main.pause().stop().destroy() on it before
     * starting another activity, so the earlier one is torn down first.
     */
    private ActivityController<MainActivity> main;

    private MainActivity start(Intent intent) throws Exception {
        // setup() runs the activity through create, start and resume and makes it visible; the
        // wait on poolIdle lets the work that startup queues finish before the activity is
        // returned.
        main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        waitFor(poolIdle());
        return main.get();
    }

    /** A finger on Profile, drawn at the main screen's start. */
    private static ProfileFragment openProfile(MainActivity activity) {
        touch(activity, activity.findViewById(R.id.ib_profile));
        // The fragment now in the container is expected to be the profile; anything else there
        // makes the cast throw ClassCastException.
        return (ProfileFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Where the view is drawn in the window. */
    private static Rect drawn(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Converts the window position plus the view's size into a Rect, e.g. a 100×40 view at
        // (10, 200) gives Rect(10, 200, 110, 240), so tests can compare where views are laid out
        // relative to one another.
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** True once the page's avatar shows the gold diamond imoji. */
    private static Callable<Boolean> avatarIsGold(final ProfileFragment profile) {
        return new Callable<Boolean>() {
            public Boolean call() {
                Object avatar = ((ImageView) profile.getView().findViewById(R.id.iv_profile_photo)).getDrawable();
                // Until the image has loaded, the drawable is absent or not a bitmap, so the check
                // keeps returning false and the caller keeps waiting.
                if (!(avatar instanceof BitmapDrawable)) return false;
                Bitmap bitmap = ((BitmapDrawable) avatar).getBitmap();
                int middle = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                // Samples the centre pixel and treats it as gold when red exceeds blue by more
                // than 100 and green exceeds blue by more than 50, e.g. (255, 215, 0) passes while
                // a pure blue (0, 0, 255) fails.
                return Color.red(middle) > Color.blue(middle) + 100 && Color.green(middle) > Color.blue(middle) + 50;
            }
        };
    }

    private static int colorPrimary(MainActivity activity) {
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { R.attr.colorPrimary });
        // Resolves the theme's colorPrimary attribute, falling back to 0 if the theme lacks it;
        // recycle() must follow obtainStyledAttributes so the TypedArray goes back to its pool.
        int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }

    @Test
    public void pickedColourBecomesTheThemeAndStays() throws Exception {
        signUp();
        MainActivity activity = start(new Intent());
        View profile = openProfile(activity).getView();
        // Expected theme colour once the cell at adapter position 5, the sixth colour, is picked
        // and saved; the final assertions compare against it.
        int darkBlue = activity.getResources().getColor(R.color.profile_color_6);

        touch(activity, profile.findViewById(R.id.tv_edit));
        // The main looper is paused, so a second of idling lets the Edit transition's queued
        // frames run before positions and visibility are measured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Done covers Edit, opaque; the imoji panel lies below the colours.
        View done = profile.findViewById(R.id.tv_done);
        assertTrue(drawn(done).contains(drawn(profile.findViewById(R.id.tv_edit))));
        assertEquals(PixelFormat.OPAQUE, done.getBackground().getOpacity());
        RecyclerView grid = (RecyclerView) profile.findViewById(R.id.rv_color_grid);
        View panel = profile.findViewById(R.id.imoji_tab_container);
        assertTrue(drawn(panel).top >= drawn(grid).bottom);
        // Picks the sixth colour before Cancel, so the cancel step shows that a pending pick is
        // thrown away rather than kept.
        touch(activity, grid.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.ib_color));
        // Cancel drops the pick and slides the panel wholly out of the page.
        touch(activity, profile.findViewById(R.id.ib_cancel_edit));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, profile.findViewById(R.id.ib_cancel_edit).getVisibility());
        assertTrue(drawn(panel).top >= drawn(profile).bottom);
        touch(activity, done);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Done after a cancelled pick starts no activity: with nothing changed, there is no
        // restart.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // An imoji inserted in a chat is not a pick of the profile's.
        Events.MessagingKeyboardEvent.InsertImoji chat = new Events.MessagingKeyboardEvent.InsertImoji();
        chat.imoji = new Imoji(new ArrayList<String>());
        chat.imoji.setParentImojiId("seed-gold-diamond");
        chat.tag = "KeyboardFragment";
        // Posted on the default bus as a chat keyboard would post it; the null check further down
        // shows the profile takes no profile imoji from it.
        EventBus.getDefault().post(chat);
        touch(activity, grid.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.ib_color));
        touch(activity, done);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds of main-looper time plus an idle pool give any save time to reach the stored
        // user before its profileImojiId is checked.
        waitFor(poolIdle());
        assertNull(Utils.getCurrentUser().profileImojiId);

        // The page restarts in the new theme.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Destroys the finishing activity before starting the one the restart intent describes.
        main.pause().stop().destroy();
        MainActivity restarted = start(restart);
        assertEquals(darkBlue, colorPrimary(restarted));
        // The toolbar background, not only the theme attribute, takes the new colour.
        assertEquals(darkBlue, ((ColorDrawable) restarted.findViewById(R.id.toolbar).getBackground()).getColor());

        // and keeps it on the next start.
        main.pause().stop().destroy();
        // A fresh start with an empty intent still resolves the new colour, so the choice is
        // stored beyond the restart intent itself.
        assertEquals(darkBlue, colorPrimary(start(new Intent())));
    }

    @Test
    public void imojiPickedFromTheTabBarSearchIsKeptAndShown() throws Exception {
        signUp();
        MainActivity activity = start(new Intent());
        final ProfileFragment profile = openProfile(activity);
        touch(activity, profile.getView().findViewById(R.id.tv_edit));
        // Edit shows the imoji tabs; idling lets that run before the search tab is touched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(activity, profile.getView().findViewById(R.id.tab_search));

        EditText searchBox = (EditText) profile.getView().findViewById(R.id.et_inhouse_searchbox);
        assertEquals(View.VISIBLE, searchBox.getVisibility());
        searchBox.setText("shiny");
        // Calling onEditorAction with IME_ACTION_SEARCH runs the box's editor action handling as
        // the keyboard's search key would.
        searchBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A one-element array, because the anonymous Callable can only capture final locals; the
        // callable fills it so the grid is still reachable after the wait.
        final GridView[] grid = new GridView[1];
        waitRunning(new Callable<Boolean>() {
            public Boolean call() {
                Fragment tabs = profile.getChildFragmentManager().findFragmentById(R.id.imoji_tab_container);
                // The page sits two fragment managers deep: the tabs fragment is in the profile's
                // child manager under imoji_tab_container, and the page is in the tabs' own child
                // manager under the same id.
                Fragment page = tabs.getChildFragmentManager().findFragmentById(R.id.imoji_tab_container);
                grid[0] = (GridView) page.getView().findViewById(R.id.gv_imoji);
                // Waits until the first cell's image has a drawable, not merely until cells exist,
                // so the touch below lands on a loaded result.
                return grid[0].getChildCount() > 0
                        && ((ImageView) grid[0].getChildAt(0).findViewById(R.id.iv_imoji)).getDrawable() != null;
            }
        });
        assertEquals("seed-gold-diamond", ((Imoji) grid[0].getItemAtPosition(0)).getAnImojiId());
        // The diamond's cell is drawn in the page, below the search box.
        assertTrue(drawn(grid[0].getChildAt(0)).top >= drawn(searchBox).bottom);
        assertTrue(drawn(grid[0].getChildAt(0)).bottom <= drawn(profile.getView()).bottom);
        touch(activity, grid[0].getChildAt(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Done saves the pick; the pool wait lets the save finish before the stored user and the
        // server are checked.
        touch(activity, profile.getView().findViewById(R.id.tv_done));
        waitFor(poolIdle());

        assertEquals("seed-gold-diamond", Utils.getCurrentUser().profileImojiId);
        // A newly started session reads the id back from the server, so the pick is stored there
        // too and not only in the local user.
        assertEquals("seed-gold-diamond", startSession().user.profileImojiId);
        waitRunning(avatarIsGold(profile));
        // and shows again when the page opens anew.
        main.pause().stop().destroy();
        // Starts the activity anew and reopens the profile, which must load the same avatar again.
        waitRunning(avatarIsGold(openProfile(start(new Intent()))));
    }

    @Test
    public void logOutReturnsToTheFirstScreenWithTheLocalDataCleared() throws Exception {
        logIn("demo", "demo1234");
        // Logs in as the demo user and stores its session user, so this run has a session whose
        // imojis are downloaded.
        StartSessionResponseHelper.storeUser(startSession());
        MainActivity activity = start(new Intent());
        // The session's imojis come down with their images.
        final File thumb = new File(ImojiImageService.getThumbFilename("seed-blue-square"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return thumb.exists() && poolIdle().call();
            }
        });
        ProfileFragment profile = openProfile(activity);
        // Each row takes a touch where it is drawn, the edit panel out of its way.
        int[] rows = { R.id.tv_tell_us_what_you_think, R.id.tv_share_app, R.id.bt_contact_support,
                R.id.bt_privacy_policy, R.id.bt_tos, R.id.bt_copyright };
        // Parallel to rows: entry i is the intent action row i must start, e.g. index 1, the share
        // row, expects ACTION_CHOOSER.
        String[] actions = { Intent.ACTION_SENDTO, Intent.ACTION_CHOOSER, Intent.ACTION_SENDTO,
                Intent.ACTION_VIEW, Intent.ACTION_VIEW, Intent.ACTION_VIEW };
        for (int i = 0; i < rows.length; i++) {
            touch(activity, profile.getView().findViewById(rows[i]));
            // getNextStartedActivity removes the intent it returns, so each iteration reads the
            // intent its own touch started.
            assertEquals(actions[i], shadowOf(activity).getNextStartedActivity().getAction());
        }

        touch(activity, profile.getView().findViewById(R.id.bt_logout));
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Log out counts as finished only when the pool is idle and the thumbnail has been
                // deleted.
                return poolIdle().call() && !thumb.exists();
            }
        });
        // Runs whatever log out posted to the main looper, such as starting the next activity,
        // before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent first = shadowOf(activity).getNextStartedActivity();
        assertEquals(EntryActivity.class.getName(), first.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The stored API token is gone.
        assertNull(SharedPreferenceManager.getString("a", null));
        assertTrue(new Select().from(User.class).execute().isEmpty());
        assertTrue(new Select().from(Imoji.class).execute().isEmpty());
        // All three model tables are empty after log out.
        assertTrue(new Select().from(ImojiGroup.class).execute().isEmpty());
        // The folder the images and the database lock go in is there again for the next user.
        assertTrue(thumb.getParentFile().isDirectory());
        // With nothing stored, the first screen goes on to sign-up.
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class, first).setup().get();
        assertEquals(SecretAuthActivity.class.getName(),
                shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
    }
}
