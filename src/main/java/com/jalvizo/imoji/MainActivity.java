/*
 * Main screen that runs only for a signed-in user: with no stored token it sends the user to the
 * entry flow and finishes. Otherwise it builds the search toolbar with its swapping profile and
 * clear buttons, reads Messenger app-link extras to detect a reply, loads or creates the imoji
 * groups on a background thread before starting the sync service, and adds the bottom bar on first
 * creation. It subscribes to the event bus from onCreate until onDestroy. On a session success it
 * saves newly seen imojis in one database transaction and waits for their image downloads. On a
 * session failure it posts the cached categories and prefetches outlined thumbnails. Fragment
 * screens are stacked over the pager and popped through the back stack.
 */
package com.jalvizo.imoji;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.flurry.android.FlurryAgent;
import com.jalvizo.imoji.analytics.ImojiAnalytics;
import com.jalvizo.imoji.database.ProcessSafeDbTransaction;
import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.fragments.BottomBarFragment;
import com.jalvizo.imoji.fragments.CameraFragment;
import com.jalvizo.imoji.fragments.SearchFragment;
import com.jalvizo.imoji.fragments.profile.ProfileFragment;
import com.jalvizo.imoji.models.Imoji;
import com.jalvizo.imoji.models.ImojiCategory;
import com.jalvizo.imoji.models.ImojiGroup;
import com.jalvizo.imoji.networking.ImojiApi;
import com.jalvizo.imoji.networking.response.FetchImojisResponse;
import com.jalvizo.imoji.receivers.OauthRefresherReceiver;
import com.jalvizo.imoji.renderscript.ImojiOutline;
import com.jalvizo.imoji.services.ImojiImageService;
import com.jalvizo.imoji.services.ImojiSyncService;
import com.jalvizo.imoji.util.GcmUtils;
import com.jalvizo.imoji.util.SharedPreferenceManager;
import com.jalvizo.imoji.util.Utils;
import com.jalvizo.imoji.view.CustomViewPager;
import com.jalvizo.imoji.widget.CustomEditText;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoUtils;
import com.squareup.picasso.Transformation;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class MainActivity extends BaseActivity {

    static final String TAG = MainActivity.class.getSimpleName();

    @InjectView(android.R.id.content)
    View contentView;
    @InjectView(R.id.pager)
    CustomViewPager pager;

    @InjectView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * These toolbar views come from the inflated search toolbar, not from injection, so they are
     * set only on the signed-in branch of onCreate.
     */
    ImageButton profileButton;
    ImageButton clearButton;
    CustomEditText searchEditText;

    /**
     * Assigned on a background thread in configureGroups.
     */
    List<ImojiGroup> groups;


    /**
     * Set from Messenger extras; a non-null token alone marks the launch as a reply.
     */
    private String threadToken;

    /**
     * Filled by loadCategoryImojis on an event-bus background thread and handed out by getImojis;
     * null until a fetch succeeds.
     */
    private LinkedHashMap<String, Imoji> imojis;

    /**
     * Stays -1 unless restored from saved state in onCreate, and is written back in
     * onSaveInstanceState.
     */
    private int tabContainerId = -1;
    private String searchQuery;
    private boolean isReply;

    /**
     * resetPageStack indexes PAGE.values() by currentPage, so each pageIndex must equal its
     * constant's position (0, 1, 2 here).
     */
    public enum PAGE {
        CAMERA(0), EXPLORE(1), SETTINGS(2);

        final int pageIndex;

        PAGE(int index) {
            this.pageIndex = index;
        }

        public int getPageIndex() {
            return pageIndex;
        }
    }

    private boolean isCompose;
    int currentPage;
    private Stack<Integer> pageStack;
    /**
     * Set in onActivityResult and consumed once in onResumeFragments.
     */
    private boolean pendingFavoritesTab;

    /**
     * True when Messenger flagged a reply or supplied a thread token.
     */
    public boolean isReply() {
        return isReply;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before the auth check means a redirected, finished instance is also
        // registered; onDestroy unregisters it in both cases.
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_main);
        // Must follow setContentView, because the views are looked up in the layout it inflates.
        ButterKnife.inject(this);

        if (SharedPreferenceManager.getString("a", null) == null) {
            // the user has no auth token, send them to EntryActivity
            Log.w(TAG, "user is not authenticated, redirecting to auth flow");
            Intent launchFlow = new Intent();
            launchFlow.setClass(this, EntryActivity.class);
            startActivity(launchFlow);
            // Finishing here skips the rest of the setup, so the toolbar fields stay null for this
            // instance.
            finish();
        } else {

            // Inflated without attaching and then added by hand, so the buttons below are looked
            // up inside the toolbar.
            View tbView = LayoutInflater.from(this).inflate(R.layout.search_toolbar, toolbar, false);
            toolbar.addView(tbView);

            profileButton = (ImageButton) ButterKnife.findById(toolbar, R.id.ib_profile);
            profileButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Committing a fragment transaction after the state is saved throws, so clicks
                    // are ignored while the activity is not resumed.
                    if (isResumed()) {
                        // Popping first makes the profile replace any stacked screen rather than
                        // pile on top of it.
                        popAllFragments();

                        final ProfileFragment fragment = ProfileFragment.newInstance();
                        getSupportFragmentManager().beginTransaction()
                                .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left,
                                        R.anim.slide_out_to_right).add(R.id.container, fragment).addToBackStack((String) null)
                                .commit();
                        // The settings page is now the selected one: tell the fragment, once it is
                        // created, so it adds its imoji tabs.
                        getSupportFragmentManager().executePendingTransactions();
                        Events.OnMainActivityPageSelected pageSelected = new Events.OnMainActivityPageSelected();
                        pageSelected.fragment = fragment;
                        EventBus.getDefault().post(pageSelected);
                    }
                }
            });

            clearButton = (ImageButton) ButterKnife.findById(toolbar, R.id.ib_clear);
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (searchEditText != null) {
                        searchEditText.getText().clear();
                    }
                }
            });

            searchEditText = (CustomEditText) ButterKnife.findById(toolbar, R.id.et_search);
            searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    // IME_NULL covers the Enter key from a hardware keyboard, so it also starts a
                    // search.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {

                        final String text = textView.getText().toString();
                        if (text != null && isResumed()) {
                            // Clearing focus fires the focus listener below, which brings the
                            // profile button back.
                            textView.clearFocus();
                            ((View) textView.getParent()).findFocus();
                            popAllFragments();
                            hideKeyboard();

                            // show search results
                            final SearchFragment fragment = SearchFragment.newInstance(text.trim(), text.trim());
                            getSupportFragmentManager().beginTransaction()
                                    .setCustomAnimations(R.anim.fade_in, -1, -1, R.anim.fade_out).add(R.id.search_container, fragment)
                                    .addToBackStack((String) null).commit();
                        }
                        // Search actions are consumed even when the guard skips the search; any
                        // other action returns false so default handling runs.
                        return true;
                    }
                    return false;
                }
            });

            searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    // Focus on the search field swaps the profile button for the clear button, and
                    // losing focus swaps them back.
                    if (hasFocus) {
                        showClearButton();
                    } else {
                        showProfileButton();
                    }
                }
            });

            Intent messengerIntent = getIntent();
            if (messengerIntent != null && messengerIntent.getBundleExtra("al_applink_data") != null) {
                // May finish the activity, but onCreate still runs its remaining setup.
                handleMessengerIntent(messengerIntent);
            }

            // The refresh is scheduled only on a fresh start; after recreation only the tab
            // container id is restored.
            if (savedInstanceState == null) {
                scheduleOauthRefresh();
            } else {
                tabContainerId = savedInstanceState.getInt("IMOJI_TAB_CONTAINER_ID_BUNDLE_ARG_KEY");
            }

            // Runs on every creation, recreations included.
            new GcmUtils().register(this);

            // setup our groups and start synching them in
            configureGroups();
            if (savedInstanceState == null) {
                // Tracked only on a fresh start, so a recreation is not counted as a new session.
                ImojiAnalytics.getMixpanel().track("sessionActivated", null);
                hideKeyboard();
            }

            if (messengerIntent.getStringExtra("SEARCH_QUERY_BUNDLE_ARG_KEY") != null) {
                Log.d(TAG, "search query: " + messengerIntent.getStringExtra("SEARCH_QUERY_BUNDLE_ARG_KEY"));
                searchQuery = messengerIntent.getStringExtra("SEARCH_QUERY_BUNDLE_ARG_KEY");
            }


            if (getIntent() != null && getIntent().hasExtra("LANDING_PAGE_BUNDLE_ARG_KEY")) {
                // With LANDING_PAGE 0 (CAMERA), currentPage is 0, and resetPageStack then pushes
                // EXPLORE (1) beneath it.
                currentPage = getIntent().getIntExtra("LANDING_PAGE_BUNDLE_ARG_KEY", PAGE.EXPLORE.pageIndex);
            } else {
                currentPage = PAGE.EXPLORE.pageIndex;
            }

            final int pageIndex = currentPage;
            // Must follow the currentPage assignment above, because the stack is built from it.
            resetPageStack();

            // After recreation the fragment manager restores the bottom bar itself, so adding it
            // again would give two.
            if (savedInstanceState == null) {
                // open the create tab when landing on the camera page, else the reactions tab
                int initialTabId = R.id.tab_reactions;
                if (getIntent().hasExtra("LANDING_PAGE_BUNDLE_ARG_KEY") &&
                        getIntent().getIntExtra("LANDING_PAGE_BUNDLE_ARG_KEY", -1) == 0) {
                    initialTabId = R.id.tab_create;
                }

                final BottomBarFragment bottomBarFragment = BottomBarFragment.newInstance(initialTabId);
                // The tag lets onResumeFragments find this fragment later.
                getSupportFragmentManager().beginTransaction().add(R.id.container, bottomBarFragment, BottomBarFragment.TAG).commit();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A session is started on every resume, not only on creation.
        ImojiApi.startSession(false);
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED open.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void onDestroy() {
        // Without this the bus would keep a reference to the destroyed activity and keep
        // delivering events to it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * setListener(null) removes the hide listener left by showClearButton; otherwise a pending
     * fade-out end could make the button invisible after it has faded back in.
     */
    final void showProfileButton() {
        profileButton.setAlpha(0f);
        profileButton.setVisibility(View.VISIBLE);
        profileButton.animate().alpha(1f).setListener(null).start();

        clearButton.animate().alpha(0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                clearButton.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Mirror of showProfileButton, with the two buttons' roles swapped.
     */
    final void showClearButton() {
        clearButton.setAlpha(0f);
        clearButton.setVisibility(View.VISIBLE);
        clearButton.animate().alpha(1f).setListener(null).start();

        profileButton.animate().alpha(0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                profileButton.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * popBackStack is asynchronous, so the count is read once and one pop is queued per entry: 3
     * entries queue 3 pops. The bottom bar was added without a back stack entry and is not popped.
     */
    final void popAllFragments() {
        final int numFragments = getSupportFragmentManager().getBackStackEntryCount();
        for (int i = 0; i < numFragments; i++) {
            getSupportFragmentManager().popBackStack();
        }
    }

    public void clearSearchText() {
        // Only a non-empty field is cleared, so an empty one gets no text change.
        if (searchEditText != null && searchEditText.getText().length() > 0) {
            searchEditText.getText().clear();
        }
    }

    private void scheduleOauthRefresh() {
        if (!OauthRefresherReceiver.hasPendingRefresh(this)) {
            // With no stored expiry the default is now, so refreshTime lands 10 minutes in the
            // past. An expiry at T schedules the refresh for T minus 600000 ms.
            final long expires = SharedPreferenceManager.getLong("e", System.currentTimeMillis());
            // refresh 10 minutes before the token expires
            final long refreshTime = expires - DateUtils.MINUTE_IN_MILLIS * 10;
            OauthRefresherReceiver.scheduleRefresh(Utils.getContext(), refreshTime);
        }
    }

    /**
     * Reads the reply, compose and thread-token extras nested under "extras" in the app-link
     * bundle. If the launch is a reply and no user or token is stored, the activity returns
     * RESULT_CANCELED to the caller and hands off to the entry flow.
     */
    private void handleMessengerIntent(final Intent messengerIntent) {
        final Bundle appLinksData = messengerIntent.getBundleExtra("al_applink_data");
        final Bundle nestedData = appLinksData.getBundle("extras");
        isCompose = nestedData.getBoolean("com.facebook.orca.extra.IS_COMPOSE", false);
        isReply = nestedData.getBoolean("com.facebook.orca.extra.IS_REPLY", false);
        threadToken = nestedData.getString("com.facebook.orca.extra.THREAD_TOKEN");

        if (isReply || threadToken != null) {
            isReply = true;
            Log.d(TAG, "this is a reply");
            final String oauthToken = SharedPreferenceManager.getString("a", null);
            if (Utils.getCurrentUser() == null || oauthToken == null) {
                // redirect to our entry flow
                Log.d(TAG, "canceling fb because not authed");
                Intent launchFlow = new Intent();
                launchFlow.setClass(this, EntryActivity.class);
                startActivity(launchFlow);
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }
    }


    /**
     * CAMERA (0) and SETTINGS (2) each get EXPLORE (1) pushed; EXPLORE leaves the stack empty. A
     * currentPage outside 0 to 2 throws when indexing PAGE.values().
     */
    final void resetPageStack() {
        pageStack = new Stack<>();

        switch (PAGE.values()[currentPage]) {
            case CAMERA:
                pageStack.push(PAGE.EXPLORE.getPageIndex());
                break;
            case SETTINGS:
                pageStack.push(PAGE.EXPLORE.getPageIndex());
                break;
        }
    }


    private void configureGroups() {
        Log.d(TAG, "about to configure groups");
        // Run on the thread pool executor so it does not wait behind other AsyncTasks on the
        // default serial executor.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                loadGroups();
                return null;
            }

            // Runs on the main thread after doInBackground, so the sync service starts only once
            // the groups have been loaded.
            protected void onPostExecute(Void result) {
                startGroupSync(result);
            }

            protected void loadGroups(final Void... voids) {
                Utils.getCurrentUser();
                groups = new Select().from(ImojiGroup.class).execute();
                // Existing groups get any of the three built-in groups that the lookups report
                // missing. A new built-in group is only added to this in-memory list here.
                if (groups != null && !groups.isEmpty()) {
                    if (ImojiGroup.getCreatedGroup() == null) {
                        ImojiGroup ownedGroup = ImojiGroup.instantiate("Created Imojis", "user_generated", true,
                                getResources().getColor(R.color.keyboard_gray_bg));
                        groups.add(ownedGroup);
                    }

                    if (ImojiGroup.getDownloadGroup() == null) {
                        ImojiGroup downloadedGroup = ImojiGroup.instantiate("Downloaded Imojis", "downloaded", true,
                                getResources().getColor(R.color.keyboard_gray_bg));
                        groups.add(downloadedGroup);
                    }

                    if (ImojiGroup.getRecentsGroup() == null) {
                        ImojiGroup recentGroup = ImojiGroup.instantiate("Recent Imojis", "unspecified", false,
                                getResources().getColor(R.color.keyboard_gray_bg));
                        groups.add(recentGroup);
                    }

                    Log.d(TAG, "groups on system now are: " + groups.size());

                    // Only in-memory state is changed here. For example, a syncable, idle group in
                    // state "SYNCED" becomes "PENDING_SYNC", while one in "NEW_PENDING_SYNC" keeps
                    // its state.
                    for (ImojiGroup group : groups) {
                        if (!group.isTransacting && group.isSyncable && !"NEW_PENDING_SYNC".equals(group.state)) {
                            group.state = "PENDING_SYNC";
                        } else if (!group.isSyncable) {
                            Log.w(TAG, "group is already transacting: " + group.title);
                        }
                    }
                } else {
                    //just create the groups
                    Log.d(TAG, "no imoji groups found");
                    // A null query result is replaced with an empty list before the three built-in
                    // groups are added.
                    if (groups == null) {
                        groups = new ArrayList<>();
                    }
                    groups.add(ImojiGroup.instantiate("Created Imojis", "user_generated", true,
                            getResources().getColor(R.color.keyboard_gray_bg)));
                    groups.add(ImojiGroup.instantiate("Downloaded Imojis", "downloaded", true,
                            getResources().getColor(R.color.keyboard_gray_bg)));
                    groups.add(ImojiGroup.instantiate("Recent Imojis", "unspecified", false,
                            getResources().getColor(R.color.keyboard_gray_bg)));

                }
            }


            // The service is started with the activity as its context.
            protected void startGroupSync(Void result) {
                // start a sync with activity context
                final Intent syncIntent = new Intent(MainActivity.this, ImojiSyncService.class);
                startService(syncIntent);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    public CustomViewPager getPager() {
        return pager;
    }

    public void showCameraFragment() {
        // The tag check makes a second call do nothing while a camera screen is already shown.
        if (getSupportFragmentManager().findFragmentByTag(CameraFragment.TAG) == null) {
            CameraFragment fragment = CameraFragment.newInstance();
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_from_bottom, -1, -1, R.anim.slide_out_to_bottom)
                    .add(R.id.container, fragment, CameraFragment.TAG).addToBackStack((String) null).commit();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        Log.d(TAG, "onactivityresult: " + requestCode + " resultCode: " + resultCode);

        // Request 102 posts the media-taken event for every result code, with no data attached
        // even on success.
        if (requestCode == 102) {
            final Events.MessagingKeyboardEvent.OnMediaTaken mediaTakenEvent = new Events.MessagingKeyboardEvent.OnMediaTaken();
            if (resultCode == Activity.RESULT_OK) {
                Log.d(TAG, "got successful gallery image, TODO: Insert into keyboard");
            }
            EventBus.getDefault().post(mediaTakenEvent);
        } else if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                // The flag is consumed in onResumeFragments(). The event work is posted so that it runs after this
                // callback returns. A missing created id arrives as -1.
                pendingFavoritesTab = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        final long createdImojiId = intent.getLongExtra("CREATED_IMOJI_ID_BUNDLE_ARG_KEY", -1L);
                        final Events.ImojiEvent.OnUserImojiCreated imojiCreatedEvent = new Events.ImojiEvent.OnUserImojiCreated(createdImojiId);
                        EventBus.getDefault().post(imojiCreatedEvent);
                        // After a creation, the pager returns to EXPLORE with an empty page stack,
                        // and at most the top stacked screen is popped.
                        currentPage = PAGE.EXPLORE.pageIndex;
                        resetPageStack();
                        pager.setCurrentItem(currentPage);
                        Log.d(TAG, "successful creation");
                        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                            getSupportFragmentManager().popBackStack();
                        }
                    }
                });
            }
        }

        // The super call lets FragmentActivity route results to fragments that started the
        // request.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (pendingFavoritesTab) {
            // The flag is cleared before acting, so a result switches tabs once; if the bottom bar
            // is absent, the switch is dropped.
            pendingFavoritesTab = false;
            final BottomBarFragment bottomBarFragment = (BottomBarFragment) getSupportFragmentManager().findFragmentByTag(BottomBarFragment.TAG);
            if (bottomBarFragment != null) {
                bottomBarFragment.clickTab(R.id.tab_favorites);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The container id saved here is the one onCreate reads back on recreation.
        outState.putInt("IMOJI_TAB_CONTAINER_ID_BUNDLE_ARG_KEY", tabContainerId);
        outState.putBoolean("IS_SWIPE_ENABLED_BUNDLE_ARG_KEY", getPager().isSwipeEnabled());
        super.onSaveInstanceState(outState);
    }

    /**
     * Logout replaces this screen with the entry flow, flagged as coming from a logout.
     */
    public void onEventMainThread(Events.OnLogout logoutEvent) {
        final Intent intent = new Intent(MainActivity.this, EntryActivity.class);
        intent.putExtra("FROM_LOG_OUT_BUNDLE_ARG_KEY", true);
        startActivity(intent);
        finish();
    }

    public void onEventMainThread(Events.ImeKeyEvent.OnBackPressed event) {
        // Reacts only when the event's keyCode equals the search field's id; clearing focus then
        // brings the profile button back through the focus listener.
        if (searchEditText != null && event.keyCode == searchEditText.getId()) {
            searchEditText.clearFocus();
        }
    }

    /**
     * Runs on an event-bus background thread, so the blocking database work and Future.get calls
     * stay off the main thread.
     */
    public void onEventAsync(final Events.StartSession.OnSuccess event) {
        if (event.response.groups != null) {
            final List<Future<ImojiImageService.SaveStatus>> savingImojis = new ArrayList<Future<ImojiImageService.SaveStatus>>();
            ProcessSafeDbTransaction.executeTransaction(new ProcessSafeDbTransaction() {
                @Override
                public void run() {
                    ImojiGroup savedGroup;
                    Imoji existingImoji;
                    Log.d(TAG, "sync groups in mainactivity");
                    // If the loop throws, setTransactionSuccessful is skipped and endTransaction
                    // in the finally block rolls back everything saved in it.
                    ActiveAndroid.beginTransaction();
                    try {
                        for (ImojiGroup importedGroup : event.response.groups.values()) {
                            savedGroup = new Select().from(ImojiGroup.class).where("group_id=?", importedGroup.id).executeSingle();
                            // A missing saved group is only logged; its imojis are still processed
                            // with a null group.
                            if (savedGroup == null) {
                                Log.w(TAG, "group " + importedGroup.id + " must exist on system!");
                                FlurryAgent.logEvent("group id " + importedGroup.id + " should be saved but isn't!");
                            }
                            for (String imojiId : importedGroup.imojis.keySet()) {
                                final Imoji imoji = importedGroup.imojis.get(imojiId);
                                imoji.imojiGroup = savedGroup;
                                imoji.updatedAt = System.currentTimeMillis();
                                imoji.setImojiId(imojiId);
                                imoji.state = "SYNCED";
                                existingImoji = new Select().from(Imoji.class).where("imoji_id=?", imoji.getImojiId()).executeSingle();
                                // only new imojis are saved and have their images downloaded
                                if (existingImoji == null) {
                                    imoji.save();
                                    savingImojis.add(ImojiImageService.saveImojiImageAsync(imoji));
                                }
                            }

                        }
                        ActiveAndroid.setTransactionSuccessful();
                    } finally {
                        ActiveAndroid.endTransaction();
                    }
                }
            });
            boolean refreshGroup = false;
            try {
                if (!savingImojis.isEmpty()) {
                    // Every future is waited on, even after one reports SAVED. With 3 downloads of
                    // which 1 is SAVED, a single group-synched event is posted.
                    for (Future<ImojiImageService.SaveStatus> e : savingImojis) {
                        if (e.get() == ImojiImageService.SaveStatus.SAVED) {
                            Log.d(TAG, "refresh group");
                            refreshGroup = true;
                        }
                    }
                    if (refreshGroup) {
                        final Events.OnImojiGroupSynchedEvent postSynchedEvent = new Events.OnImojiGroupSynchedEvent(ImojiGroup.getDownloadGroup().getId());
                        // notify that the download group was updated
                        EventBus.getDefault().post(postSynchedEvent);
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
    }

    public void onEventAsync(final Events.StartSession.OnFailure event) {
        Log.d(TAG, "set stick catagory from failure");
        final List<ImojiCategory> imojiCategories = new Select().from(ImojiCategory.class).execute();

        // Posted sticky, so subscribers that register later still receive the cached categories.
        EventBus.getDefault().postSticky(new Events.OnImojiCategoriesLoaded(imojiCategories));
        if (imojiCategories != null) loadCategoryImojis(imojiCategories);
    }

    /**
     * Collects one imoji id per category, duplicates kept, and fetches them in a blocking call,
     * which is why it runs on the async event thread. Each result's thumbnail is fetched into
     * Picasso's cache at 48dp with an outline, and no target receives it.
     */
    private void loadCategoryImojis(List<ImojiCategory> imojiCategories) {
        if (imojiCategories != null) {
            List<String> imojiIds = new ArrayList<>();
            for (ImojiCategory category : imojiCategories) {
                imojiIds.add(category.imoji_id);
            }
            final FetchImojisResponse fetchImojisResponse = ImojiApi.fetchImojis(imojiIds);
            if (fetchImojisResponse != null && fetchImojisResponse.isSuccess()) {
                imojis = fetchImojisResponse.results;
                for (Imoji imoji : fetchImojisResponse.results.values()) {
                    Picasso.with(this)
                            .load(imoji.thumbImageUrl)
                            .stableKey(imoji.getAnImojiId())
                            .resize(Constants.dimen48dp, Constants.dimen48dp)
                            .centerInside()
                            .transform(new Transformation() {
                                @Override
                                public Bitmap transform(Bitmap bitmap) {
                                    final Bitmap outlineBitmap = new ImojiOutline(MainActivity.this, bitmap, -16777216).createOutline();
                                    // Picasso requires the source bitmap to be recycled when a
                                    // transformation returns a new one.
                                    bitmap.recycle();
                                    return outlineBitmap;
                                }

                                @Override
                                public String key() {
                                    // The key identifies the transformed result in the cache, so
                                    // it must change whenever the outline color argument changes.
                                    return "outline_-16777216";
                                }
                            })
                            .fetch();
                }
            }
        }
    }

    public void selectPage(MainActivity.PAGE page) {
        // Defaults to a smooth scroll.
        pager.setCurrentItem(page.pageIndex, true);
    }

    public void selectPage(MainActivity.PAGE page, boolean smoothScoll) {
        pager.setCurrentItem(page.pageIndex, smoothScoll);
    }

    /**
     * The drawer at the root of the window; the conversation info opens at its end edge.
     */
    public DrawerLayout getDrawerLayout() {
        return (DrawerLayout) findViewById(R.id.drawer_layout);
    }

    /**
     * What covers the pages: the drawer and the screens stacked over the pager (profile, camera,
     * search, a conversation).
     */
    public Panel getPanel() {
        // Each call returns a new, stateless Panel bound to this activity.
        return new Panel();
    }

    public class Panel {
        /**
         * Closes the drawer and pops every screen stacked over the pages, so the pager shows.
         */
        public void close() {
            getDrawerLayout().closeDrawers();
            popAllFragments();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // Trim levels increase with memory pressure, so this also fires for TRIM_MEMORY_BACKGROUND
        // and above, clearing Picasso's memory cache whenever the UI is hidden.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            PicassoUtils.getCache(Picasso.with(this)).clear();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }


    public LinkedHashMap<String, Imoji> getImojis() {
        // Returns the live map, or null before a category fetch has succeeded.
        return imojis;
    }
}
