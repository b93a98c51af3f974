/*
 * Signs the user in anonymously and opens the main screen. A headless SecretSignupWorkerFragment
 * does the signup and reports back through GrantStatus. On success the activity asks ImojiApi for
 * a session, whose outcome returns as a StartSession event on the event bus. A started session
 * stores the user and the login time, then replaces this screen with MainActivity. Either failure
 * hides the loading bar and shows a dialog: Retry repeats the failed step, and Cancel closes the
 * activity.
 */
package com.jalvizo.imoji;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.fragments.welcome.SecretSignupWorkerFragment;
import com.jalvizo.imoji.networking.ImojiApi;
import com.jalvizo.imoji.util.SharedPreferenceManager;
import com.jalvizo.imoji.util.StartSessionResponseHelper;
import com.jalvizo.imoji.util.Utils;

import de.greenrobot.event.EventBus;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

/**
 * An activity that uses headless fragments to do all the heavy lifting. It doesn't do much apart from
 * starting a session.
 */
public class SecretAuthActivity extends BaseActivity implements SecretSignupWorkerFragment.GrantStatus {

    private static final String logTag = SecretAuthActivity.class.getSimpleName();

    /**
     * Set by the view injector in onCreate. Both failure handlers hide progressBar, and their
     * Retry buttons show it again.
     */
    RelativeLayout splashScreen;
    CircularProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secret_auth);
        EventBus.getDefault().register(this);
        ButterKnife.inject(this);
        // Only a fresh start adds the worker, because after recreation the fragment manager
        // restores the one already added. A session that succeeded in the meantime is picked up
        // from the sticky event instead.
        if(savedInstanceState == null) {
            // do the anonymous signup flow
            addSignupWorkerFragment();
        } else {
            Events.StartSession.OnSuccess ev = EventBus.getDefault().getStickyEvent(Events.StartSession.OnSuccess.class);
            if (ev != null) {
                handleSessionStarted(ev);
            }
        }
    }

    /**
     * The worker is added by tag with no view, so the Retry path can find and remove it.
     */
    final void addSignupWorkerFragment() {
        SecretSignupWorkerFragment fragment = SecretSignupWorkerFragment.newInstance();
        getSupportFragmentManager().beginTransaction()
                .add(fragment, SecretSignupWorkerFragment.TAG)
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_secret_auth, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSignupSuccess() {
        Log.d(logTag, "anonymous grant success");
        ImojiApi.startSession(true);
    }

    /**
     * EventBus delivers this on a background thread because of the onEventAsync name, so the
     * navigation is posted through the handler in handleSessionStarted.
     */
    public void onEventAsync(Events.StartSession.OnSuccess ev) {
        handleSessionStarted(ev);
    }

    private void handleSessionStarted(Events.StartSession.OnSuccess ev) {
        // Removing the sticky event keeps a later recreation from handling the same session twice.
        EventBus.getDefault().removeStickyEvent(ev);
        StartSessionResponseHelper.storeUser(ev.response);
        SharedPreferenceManager.putLong("LOGIN_TIME", System.currentTimeMillis());
        Log.d(logTag, "start session complete");
        handler.post(new Utils.OnBlurredRunnable() {
            @Override
            public void run() {
                // With this check, the runnable and onDestroy can both unregister without
                // unregistering twice. Leaving here first stops further session events from
                // reaching a finishing activity.
                if (EventBus.getDefault().isRegistered(SecretAuthActivity.this)) EventBus.getDefault().unregister(SecretAuthActivity.this);
                Intent intent = new Intent(SecretAuthActivity.this, MainActivity.class);
                startActivity(intent);
                SecretAuthActivity.this.finish();
            }
        });
    }

    /**
     * No error object means the server answered but refused the session. Retry asks for a session
     * again without redoing the signup.
     */
    public void onEvent(Events.StartSession.OnFailure ev) {
        progressBar.setVisibility(View.GONE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Base_Theme_AppCompat_Light_Dialog);
        if (ev.error != null) {
            builder.setTitle(R.string.network_error);
            builder.setMessage(R.string.disconnected_internet_message);
        } else {
            builder.setTitle(R.string.error);
            builder.setMessage(R.string.problem_connecting_to_server);
        }
        builder.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                progressBar.setVisibility(View.VISIBLE);
                ImojiApi.startSession(true);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SecretAuthActivity.this.finish();
            }
        });
        builder.show();
    }
    @Override
    public void onSignupError(String error) {
        progressBar.setVisibility(View.GONE);
        Log.d(logTag, "anonymous grant failure: " + error);
        if("NETWORK_ERROR".equals(error)) {
            Log.w(logTag, "couldn't connect to network");
        } else {
            Log.w(logTag, "couldn't signup with error: " + error);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Base_Theme_AppCompat_Light_Dialog);
        if("NETWORK_ERROR".equals(error)) {
            builder.setTitle(R.string.network_error);
            builder.setMessage(R.string.disconnected_internet_message);
        } else {
            builder.setTitle(R.string.error);
            builder.setMessage(R.string.problem_connecting_to_server);
        }

        builder.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
            // One flag per dialog: after the first Retry click, later clicks on the same dialog
            // are ignored. Each new failure builds a new dialog with the flag cleared.
            private boolean busy = false;
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(!busy) {
                    progressBar.setVisibility(View.VISIBLE);
                    busy = true;
                    // The old worker is removed before a new one is added, so only one fragment
                    // holds the tag and the signup starts over.
                    Fragment existingSignupWorker = getSupportFragmentManager().findFragmentByTag(SecretSignupWorkerFragment.TAG);
                    if (existingSignupWorker != null) {
                        getSupportFragmentManager().beginTransaction()
                                .remove(existingSignupWorker)
                                .commit();
                    }
                    addSignupWorkerFragment();
                }
            }
        });

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SecretAuthActivity.this.finish();
            }
        });
        builder.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Same guard as in handleSessionStarted, which may already have unregistered this
        // activity.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }
}
