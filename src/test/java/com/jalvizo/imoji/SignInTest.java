/*
 * Drives the sign-in screens as a user would, under Robolectric. The tests cover a first launch, a
 * launch with an older account row, login, sign-up by email and then username, and a forgotten
 * password. Each screen is reached by taking the intent the previous activity started and building
 * it with launch, which keeps the newest controller in top and pauses and stops the one it covers.
 * Waits poll for toasts, for activities finishing and for the fragment in the container. Results
 * are checked through stored preferences, the current user and a fresh session start, and the top
 * activity is torn down after each test.
 */
package com.jalvizo.imoji;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.fragments.welcome.LoginFragment;
import com.jalvizo.imoji.fragments.welcome.SignupUsernameFragment;
import com.jalvizo.imoji.models.User;
import com.jalvizo.imoji.util.SharedPreferenceManager;
import com.jalvizo.imoji.util.Utils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sign-in screens, driven as a user does against the API replacement. */
public class SignInTest extends AppTestCase {

    /**
     * Controller of the activity launched last. Launch pauses and stops it before replacing it,
     * and closeScreen ends it after the test.
     */
    private ActivityController<? extends Activity> top;

    @Test
    public void firstStartSignsUpAnonymouslyAndOpensTheMainScreen() throws Exception {
        // A fresh install goes from the entry activity to SecretAuthActivity and then to
        // MainActivity, each reached through the intent the previous one started.
        Activity secretAuth = next(launchApp());
        assertTrue(secretAuth instanceof SecretAuthActivity);
        Activity main = next(secretAuth);
        assertTrue(main instanceof MainActivity);
        assertTrue(main.findViewById(R.id.pager).isShown());

        assertTrue(SharedPreferenceManager.getBoolean("IS_ANONYMOUS", false));
        assertNotNull(Utils.getCurrentUser());
        // The anonymous account has no username in the session the API returns.
        assertNull(startSession().user.username);
    }

    @Test
    public void olderAccountWithoutATokenGetsOneForItsUserId() throws Exception {
        // A saved user with a user id and session id but nothing stored under the token key, as an
        // older account has.
        User legacy = new User();
        legacy.userId = "user-demo";
        legacy.sessionId = "old-session";
        legacy.save();

        Activity intermediary = next(launchApp());
        assertTrue(intermediary instanceof OauthIntermediaryActivity);
        assertTrue(next(intermediary) instanceof MainActivity);
        // The token obtained for user-demo opens a session whose user is demo.
        assertEquals("demo", startSession().user.username);
    }

    @Test
    public void loginWithUsernameAndPassword() throws Exception {
        Activity auth = auth(AuthActivity.Action.LOGIN);
        View form = auth.getWindow().getDecorView();
        type(form, R.id.et_email_or_username, "demo");
        type(form, R.id.et_password, "wrong");
        form.findViewById(R.id.bt_login).performClick();
        // The server refuses the grant with 401, which the login screen reports as a network error.
        waitForToast("Network Error");
        assertFalse(auth.isFinishing());
        // The failed attempt leaves nothing under preference key "a".
        assertNull(SharedPreferenceManager.getString("a", null));

        type(form, R.id.et_password, "demo1234");
        form.findViewById(R.id.bt_login).performClick();
        // Finishing with RESULT_OK and the restart extra set is how the login reports success to
        // whoever started it.
        waitFor(auth::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        assertTrue(shadowOf(auth).getResultIntent().getBooleanExtra("restart", false));
        assertEquals("demo", Utils.getCurrentUser().username);
        assertEquals("demo", startSession().user.username);
    }

    @Test
    public void emailSignupThenUsername() throws Exception {
        Activity auth = auth(AuthActivity.Action.EMAIL);
        View form = auth.getWindow().getDecorView();
        // Continuing with an empty form must put an error on the email field.
        form.findViewById(R.id.bt_continue).performClick();
        assertNotNull(((EditText) form.findViewById(R.id.et_email)).getError());

        type(form, R.id.et_email, "newcomer@example.com");
        type(form, R.id.et_password, "secret12");
        form.findViewById(R.id.bt_continue).performClick();
        // A valid email and password move the activity on to the username fragment in the
        // container.
        waitFor(() -> shown(auth) instanceof SignupUsernameFragment);

        View usernameForm = shown(auth).getView();
        type(usernameForm, R.id.et_username, "demo");
        usernameForm.findViewById(R.id.bt_continue).performClick();
        // "demo" is already taken, so the same fragment stays and shows a toast; the next name is
        // accepted.
        waitForToast(auth.getString(R.string.username_taken));

        type(usernameForm, R.id.et_username, "newcomer");
        usernameForm.findViewById(R.id.bt_continue).performClick();
        waitFor(auth::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        assertEquals("newcomer", Utils.getCurrentUser().username);
        assertEquals("newcomer@example.com", startSession().user.email);
    }

    @Test
    public void forgottenPasswordIsResetAndTheLoginIsPrefilled() throws Exception {
        Activity auth = auth(AuthActivity.Action.LOGIN);
        auth.findViewById(R.id.tv_forgot_pass).performClick();
        // The click replaces the fragment, and idling the main looper commits that transaction
        // before shown reads the container.
        shadowOf(Looper.getMainLooper()).idle();
        View form = shown(auth).getView();

        type(form, R.id.et_email_or_username, "nobody");
        form.findViewById(R.id.bt_continue).performClick();
        // An unknown name gets an error toast, and the form stays up for another try.
        waitForToast("There was a problem resetting your password. Make sure that the username or email is correct.");

        type(form, R.id.et_email_or_username, "demo");
        form.findViewById(R.id.bt_continue).performClick();
        // A known name returns to the login fragment with that name already in its field.
        waitFor(() -> shown(auth) instanceof LoginFragment);
        EditText login = (EditText) shown(auth).getView().findViewById(R.id.et_email_or_username);
        assertEquals("demo", login.getText().toString());
    }

    @After
    public void closeScreen() {
        // Ends the screen still on top. Screens it covered were left paused and stopped, or
        // destroyed if they had finished.
        if (top != null) top.pause().stop().destroy();
    }

    /** Starts the activity as the system does; the one it covers is paused and stopped. */
    @SuppressWarnings("unchecked")
    private Activity launch(Intent intent) throws Exception {
        if (top != null) {
            // The covered activity leaves the foreground, and is destroyed only when it had called
            // finish.
            top.pause().stop();
            if (top.get().isFinishing()) top.destroy();
        }
        // The intent names its target by class name, so the class is loaded by reflection; an
        // intent without a component fails here with a NullPointerException.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // Robolectric's setup runs create, start, postCreate, resume and visible, so the returned
        // activity is on screen.
        top = Robolectric.buildActivity(type, intent).setup();
        return top.get();
    }

    /** Waits until the activity starts the next screen, and launches that one. */
    private Activity next(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the intent is kept in the
        // one-element array, which the lambda can write to.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return launch(next[0]);
    }

    /** Launches the app as the launcher does. */
    private Activity launchApp() throws Exception {
        // The launcher intent comes from the manifest, so this also checks that EntryActivity is
        // the declared entry point.
        Activity entry = launch(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        assertTrue(entry instanceof EntryActivity);
        return entry;
    }

    private Activity auth(String action) throws Exception {
        // AuthActivity reads which form to show from this extra; the tests pass LOGIN or EMAIL.
        return launch(new Intent(RuntimeEnvironment.getApplication(), AuthActivity.class)
                .putExtra("ACTION_BUNDLE_ARG_KEY", action));
    }

    private static void type(View screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void waitForToast(final String text) throws Exception {
        // Compares against the newest toast only, so a matching text that a later toast replaced
        // is not found.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Fragment shown(Activity activity) {
        // The fragment currently in the container, or null if none is attached; the activity must
        // be a FragmentActivity.
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
