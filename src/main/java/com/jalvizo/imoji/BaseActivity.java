/*
 * Base for the app's activities: applies the saved profile color theme before the window is built,
 * registers each window with ViewServer, and reports resume and pause both to ImojiApplication's
 * active flag and to the Facebook app events logger. It also records whether the activity is
 * currently resumed. On destroy it flushes Mixpanel, removes the window from ViewServer and
 * cancels pending Crouton messages. Subclasses keep their own theme by overriding
 * usesProfileTheme.
 */
package com.jalvizo.imoji;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.debug.hv.ViewServer;
import com.facebook.AppEventsLogger;
import com.jalvizo.imoji.util.SharedPreferenceManager;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import de.keyboardsurfer.android.widget.crouton.Crouton;

public class BaseActivity extends ActionBarActivity {

    protected final Handler handler = new Handler();
    private boolean resumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme has to run before super.onCreate so the theme is in place when the window and
        // views are created; with no saved profile color the lookup uses 0.
        if (usesProfileTheme()) {
            setTheme(ProfileUtils.getThemeResource(SharedPreferenceManager.getInt("PROFILE_COLOR_KEY", 0)));
        }
        super.onCreate(savedInstanceState);

        ViewServer.get((Context) this).addWindow(this);
    }

    @Override
    protected void onResume() {
        // Setting the flag before super.onResume cancels the delayed reset posted by the previous
        // activity's onPause, so moving from one screen to another keeps the app marked active.
        ImojiApplication.getInstance().setActive(true);
        super.onResume();
        resumed = true;
        ViewServer.get((Context) this).setFocusedWindow(this);

        AppEventsLogger.activateApp(this);
    }

    public boolean isActivityResumed() {
        return resumed;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        ImojiApplication.getInstance().setActive(false);
        AppEventsLogger.deactivateApp(this);
    }

    // Subclasses return false to keep their own theme instead of the profile color theme.
    public boolean usesProfileTheme() {
        return true;
    }

    protected void hideKeyboard() {
        // Check if no view has focus:
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocusedView = getCurrentFocus();
        if (currentFocusedView != null) {
            inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        MixpanelAPI mp = MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN");
        mp.flush();
        super.onDestroy();

        ViewServer.get((Context) this).removeWindow(this);

        Crouton.cancelAllCroutons();
    }

}
