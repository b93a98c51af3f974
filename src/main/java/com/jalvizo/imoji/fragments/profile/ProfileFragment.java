/*
 * Runs the settings page, which shows the signed-in user's name and avatar, links for feedback,
 * support and legal pages, logout, and an edit mode for picking a new profile color or imoji. Edit
 * mode shows the color grid and slides a child imoji tab fragment up from below the screen. An
 * imoji chosen there arrives as a tagged bus event and is held in pendingImoji, while the grid's
 * color choice is held in pendingProfileColor. Done saves both, and if the color changed, the hide
 * animation's end relaunches MainActivity on the settings page. Cancel and the expand button
 * discard the pending choices instead.
 */
package com.jalvizo.imoji.fragments.profile;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.jalvizo.imoji.MainActivity;
import com.jalvizo.imoji.ProfileUtils;
import com.jalvizo.imoji.database.ProcessSafeDbTransaction;
import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.fragments.BaseFragment;
import com.jalvizo.imoji.fragments.messaging.ImojiTabManagerFragment;
import com.jalvizo.imoji.models.Imoji;
import com.jalvizo.imoji.models.ImojiContact;
import com.jalvizo.imoji.models.ImojiGroup;
import com.jalvizo.imoji.models.User;
import com.jalvizo.imoji.services.ImojiImageService;
import com.jalvizo.imoji.util.LayerUtils;
import com.jalvizo.imoji.util.SendMessageCallback;
import com.jalvizo.imoji.util.SharedPreferenceManager;
import com.jalvizo.imoji.util.SharingUtils;
import com.jalvizo.imoji.util.ToolbarUtils;
import com.jalvizo.imoji.util.Utils;
import com.jalvizo.imoji.widget.CustomEditText;
import com.jalvizo.imoji.widget.CustomTextView;

import de.greenrobot.event.EventBus;

public class ProfileFragment extends BaseFragment {
    /**
     * Used as a tag in both directions: the child tab fragment is created with it, and the
     * InsertImoji and search-mode handlers act only on events whose tag equals it, so events meant
     * for other screens are ignored.
     */
    public static final String FRAGMENT_NAME = ProfileFragment.class.getSimpleName();
    static final String logTag = ProfileFragment.class.getSimpleName();

    /**
     * Static, so these indices are shared by all instances and outlive any single fragment.
     */
    static int lastColorIndex = -1;
    static int previousColorIndex = -1;

    private ColorGridAdapter colorGridAdapter;
    RecyclerView colorGridRecyclerView;

    ImageButton cancelEditButton;
    CustomEditText searchBox;

    FrameLayout imojiTabContainer;
    RelativeLayout profileParentView;
    Toolbar toolbar;
    CustomTextView logoutButton;
    CustomTextView whatYouThinkButton;
    CustomTextView contactSupportButton;
    CustomTextView privacyPolicyButton;
    CustomTextView termsOfServiceButton;
    CustomTextView copyRightButton;
    CustomTextView usernameTextView;
    CustomTextView shareAppTextView;

    CustomTextView doneTextView;
    View visibleContainer;
    View settingsContainer;
    ImageView profileImageView;
    LinearLayout expandSettingsButton;
    CustomTextView editButton;

    int lastScrollY = -1;
    private int savedSearchState = -1;
    /**
     * Stays -1 until onViewCreated sets it to the screen height in pixels; hideImojiTabs animates
     * the tab container back to this offset.
     */
    private int hiddenTranslationY = -1;
    private boolean isProfileSelected;
    /**
     * -1 means no color is waiting to be saved; the expand button, cancel (with an empty search)
     * and saveProfileChanges all reset it to -1.
     */
    int pendingProfileColor = -1;
    int profileColor;
    /**
     * Set only by saveProfileChanges when a color was saved, and read when the hide animation ends
     * to decide whether to restart the activity.
     */
    boolean openSettingsOnExit = false;

    /**
     * When true, closing the navigation drawer acts like pressing the cancel button.
     */
    boolean cancelEditOnDrawerClose;

    /**
     * The argument bundle is empty; it is attached so later code can rely on getArguments() being
     * non-null.
     */
    public static ProfileFragment newInstance() {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        // Binds the view fields from this layout; onDestroyView resets them, so every view access
        // below assumes a live view.
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // apply an avatar that was set while the view did not exist
        if(pendingAvatarBitmap != null) {
            // The static bitmap is used once and then cleared, so later view creations fall back
            // to loading the current user's image.
            profileImageView.setImageBitmap(pendingAvatarBitmap);
            pendingAvatarBitmap = null;
        } else {
            ProfileUtils.showProfileImage(Utils.getCurrentUser(), this);
        }
        // The tab container starts a screen's height down: wholly below the page, out of the rows' way.
        hiddenTranslationY = getResources().getDisplayMetrics().heightPixels;
        if(hiddenTranslationY != -1) {
            imojiTabContainer.setTranslationY(hiddenTranslationY);
        }

        // The adapter receives this fragment, which lets it reach the fragment's state; the layout
        // manager lays the colors out six to a row, top to bottom.
        colorGridAdapter = new ColorGridAdapter(ProfileFragment.this, getActivity());
        GridLayoutManager linearLayoutManager;
        linearLayoutManager = new GridLayoutManager(getActivity(), 6, GridLayoutManager.VERTICAL, false);

        colorGridRecyclerView.setLayoutManager(linearLayoutManager);
        colorGridRecyclerView.setAdapter(colorGridAdapter);

        // Reads the theme's colorPrimary as the current profile color, falling back to
        // profile_color_1 if the theme does not define it; the TypedArray must be recycled after
        // use.
        TypedArray typedArray = getActivity().getTheme().obtainStyledAttributes(new int[] {
                R.attr.colorPrimary });
        profileColor = typedArray.getColor(0, getResources().getColor(R.color.profile_color_1));
        typedArray.recycle();

        ToolbarUtils.setCustomTitle(getActivity(), toolbar, getString(R.string.settings_camel),17);
        toolbar.setNavigationIcon(R.drawable.navigation_settings_back);
        // Back navigation leaves settings by switching MainActivity to the explore page rather
        // than popping a back stack.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).selectPage(MainActivity.PAGE.EXPLORE);
            }
        });

        // Each of these buttons gets a background that turns primaryDark only while pressed.
        editButton
                .setBackgroundDrawable(Utils.createStateListDrawable(new int[] { android.R.attr.state_pressed },
                        new int[] { getResources().getColor(R.color.primaryDark) }));

        whatYouThinkButton
                .setBackgroundDrawable(Utils.createStateListDrawable(new int[] { android.R.attr.state_pressed },
                        new int[] { getResources().getColor(R.color.primaryDark) }));

        shareAppTextView
                .setBackgroundDrawable(Utils.createStateListDrawable(new int[] { android.R.attr.state_pressed },
                        new int[] { getResources().getColor(R.color.primaryDark) }));
        setupListeners();
    }

    /**
     * Runs from onViewCreated, after view binding, so every bound view is non-null here.
     */
    protected void setupListeners() {
        usernameTextView.setText(Utils.getCurrentUser().username);

        // Leaves edit mode without saving, so only the pending color is dropped; a pending imoji
        // stays set until Done or cancel clears it.
        expandSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // we clicked whithout selecting a profile pic. so reset the color
                pendingProfileColor = -1;
                hideImojiTabs();
            }
        });

        // Enters edit mode: fades in the color grid, shows Done, hides the settings areas, redraws
        // the grid and slides the tabs up. Setting a null listener drops any end-listener left
        // from an earlier fade.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorGridRecyclerView.animate().alpha(1).setListener(null).start();
                colorGridRecyclerView.setVisibility(View.VISIBLE);
                doneTextView.setVisibility(View.VISIBLE);
                expandSettingsButton.setVisibility(View.GONE);
                settingsContainer.setVisibility(View.GONE);
                visibleContainer.setVisibility(View.GONE);

                colorGridAdapter.notifyDataSetChanged();
                showImojiTabs();
            }
        });

        // Saving must come first, because the hide animation's end-listener reads
        // openSettingsOnExit, which saveProfileChanges sets.
        doneTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProfileChanges();
                hideImojiTabs();
            }
        });

        // Works in two stages: with text in the search box, a press only clears the search and
        // hides the keyboard; with an empty box it also drops the pending imoji and color and
        // closes the tabs. In both cases the colors are reset and the saved avatar is shown again
        // first.
        cancelEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Reset profile image to current one
                colorGridAdapter.resetColours();
                ProfileUtils.showProfileImage(Utils.getCurrentUser(), ProfileFragment.this);

                // close the color grid and hide the imoji container
                if (TextUtils.isEmpty(searchBox.getText().toString())) {
                    pendingImoji = null;
                    pendingProfileColor = -1;
                    hideImojiTabs();
                } else {
                    hideKeyboard();
                    // clear the serachbox
                    searchBox.setText("");
                }
            }
        });

        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // IME search and done actions come with a null KeyEvent, so the key check guards
                // against null; hardware Enter counts only on key-down, which avoids sending a
                // request twice per press.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE ||
                        keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    String query = textView.getText().toString().trim();
                    // A query that is empty or only whitespace returns false, so the keyboard
                    // handles the action as it normally would and no request is posted.
                    if (query.length() > 0) {
                        Events.Search.ImojiSearchRequest request = new Events.Search.ImojiSearchRequest();
                        request.query = query;
                        EventBus.getDefault().post(request);
                        hideKeyboard();
                        return true;
                    }
                }
                return false;
            }
        });

        searchBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus) {
                    showKeyboard();
                } else {
                    hideKeyboard();
                }
            }
        });

        searchBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyboard();
            }
        });

        shareAppTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The invite text and link are joined with no separator, so any spacing between
                // them must come from the string resources.
                StringBuilder shareSb = new StringBuilder();
                shareSb.append(getString(R.string.invite_to_imoji));
                shareSb.append(getString(R.string.share_invite_link));
                SharingUtils.shareText(getActivity(), shareSb.toString(), getString(R.string.download_imoji));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Fades the grid and hides the tab and settings areas, then switches the window to resize mode
     * before showing the keyboard.
     */
    final void hideProfileEditor() {
        colorGridRecyclerView.animate().alpha(0);
        imojiTabContainer.setVisibility(View.GONE);
        settingsContainer.setVisibility(View.GONE);
        visibleContainer.setVisibility(View.GONE);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        showKeyboard();
    }

    /**
     * The imoji is copied to a local and the field cleared before the async save starts, so a
     * second save cannot submit it again. The color is stored as the resource returned by
     * getProfileColorResource, while profileColor keeps the raw pending value.
     */
    final void saveProfileChanges() {
        if (pendingImoji != null) {
            Imoji tempPendingImoji = pendingImoji;
            pendingImoji = null;
            ProfileUtils.saveProfileImojiAsync(tempPendingImoji);
        }
        // store the newly picked profile color
        if (pendingProfileColor != -1) {
            SharedPreferenceManager.putInt("PROFILE_COLOR_KEY",
                    ProfileUtils.getProfileColorResource(pendingProfileColor));
            profileColor = pendingProfileColor;
            pendingProfileColor = -1;
            openSettingsOnExit = true;
        }
    }

    /**
     * A listener set on a ViewPropertyAnimator stays on it for later animations. Clearing it here
     * stops a leftover hide listener from showing the settings areas or restarting the activity
     * when this slide-up ends.
     */
    final void showImojiTabs() {
        cancelEditButton.setVisibility(View.VISIBLE);
        imojiTabContainer.animate().setListener(null);
        imojiTabContainer.animate().translationY(0).start();
    }

    /**
     * The animation is not started explicitly; a ViewPropertyAnimator starts on its own at the
     * next frame. The settings areas come back only when the slide-down ends.
     */
    final void hideImojiTabs() {
        cancelEditButton.setVisibility(View.GONE);
        hideKeyboard();
        searchBox.setVisibility(View.GONE);
        imojiTabContainer.animate().translationY(hiddenTranslationY)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        settingsContainer.setVisibility(View.VISIBLE);
                        visibleContainer.setVisibility(View.VISIBLE);
                        // restart on the settings page so the new color is applied
                        if (openSettingsOnExit) {
                            // Finishing and relaunching with the settings page index makes the
                            // activity recreate with the saved color applied.
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), MainActivity.class);
                            intent.putExtra("LANDING_PAGE_BUNDLE_ARG_KEY", MainActivity.PAGE.SETTINGS.getPageIndex());
                            getActivity().startActivity(intent);
                            getActivity().finish();
                        }
                    }
                });
    }

    /**
     * Two ids lead to the same feedback email; any other id is ignored.
     */
    public void onActionClick(View actionView) {
        switch (actionView.getId()) {
            case R.id.tv_tell_us_what_you_think:
            case R.id.bt_what_you_think:
                sendSupportEmail();
                break;
            case R.id.bt_contact_support:
                contactSupport();
                break;
            case R.id.bt_privacy_policy:
                openPrivacyPolicy();
                break;
            case R.id.bt_tos:
                openTermsOfUse();
                break;
            case R.id.bt_copyright:
                openCopyrightNotice();
                break;
            case R.id.bt_logout:
                logout();
                break;
        }
    }

    /**
     * Only reacts if cancelEditOnDrawerClose is set, and then reuses the cancel button's full
     * behavior through performClick.
     */
    public void onEventMainThread(Events.NavigationDrawer.Closed e) {
        if(cancelEditOnDrawerClose) {
            cancelEditButton.performClick();
        }
    }

    /**
     * Each link opener fires a plain view or sendto intent, and any installed browser or mail app
     * can handle it.
     */
    private void openCopyrightNotice() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://www.app.example/copyrightnotice"));
        startActivity(intent);
    }

    private void openPrivacyPolicy() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://www.app.example/privacypolicy/"));
        startActivity(intent);
    }

    private void contactSupport() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:support@app.example"));
        startActivity(intent);
    }


    /**
     * Builds the body from app version, user id, OS release, manufacturer and model, each on its
     * own line, followed by a dashed separator. If the package lookup fails, the mail still goes
     * out with subject and address but no body.
     */
    private void sendSupportEmail() {
        Intent intent;
        StringBuilder emailBody = new StringBuilder();
        intent = new Intent();
        intent.setAction(Intent.ACTION_SENDTO);
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            emailBody.append("app version: ")
                    .append(pInfo.versionName).append("\n")
                    .append("userId: ").append(Utils.getCurrentUser().userId).append("\n")
                    .append("android version: ").append(Build.VERSION.RELEASE).append("\n")
                    .append("device: ").append(Build.MANUFACTURER).append(" ")
                    .append(Build.MODEL).append(" ").append("\n")
                    .append("-------------------------").append("\n");

            intent.putExtra(Intent.EXTRA_TEXT, emailBody.toString());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        intent.putExtra(Intent.EXTRA_SUBJECT, "Android Support for Messenger");
        intent.setData(Uri.parse("mailto:support@app.example"));
        startActivity(intent);
    }

    private void openTermsOfUse() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://www.app.example/termsofuse/"));
        startActivity(intent);
    }

    /**
     * Runs on the shared thread pool so the deletes stay off the main thread.
     */
    private void logout() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                ProcessSafeDbTransaction.executeTransaction(new ProcessSafeDbTransaction() {
                    @Override
                    public void run() {
                        // All four tables are deleted in one transaction; endTransaction in
                        // finally commits only if setTransactionSuccessful was reached, otherwise
                        // it rolls back. The cache is cleared either way so stale models are not
                        // served.
                        ActiveAndroid.beginTransaction();
                        try {
                            //remove all the local data
                            new Delete().from(User.class).execute();
                            new Delete().from(Imoji.class).execute();
                            new Delete().from(ImojiGroup.class).execute();
                            new Delete().from(ImojiContact.class).execute();
                            ActiveAndroid.setTransactionSuccessful();
                        } finally {
                            ActiveAndroid.endTransaction();
                            ActiveAndroid.clearCache();
                        }
                    }
                });
                // Runs after the database work, so the current user, preferences and stored images
                // are cleared only once the tables are handled; OnLogout is posted last, from the
                // background thread.
                Utils.clearCurrentUser();

                SharedPreferenceManager.clearAll();
                ImojiImageService.deleteAll();
                EventBus.getDefault().post(new Events.OnLogout());
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Static, so an avatar can be held while no view exists; onViewCreated consumes it.
     */
    static Bitmap pendingAvatarBitmap;

    public void onEventMainThread(Events.Profile.ImojiDownloaded e) {
    }

    /**
     * Adds the tab fragment only when the profile page is selected and the container does not
     * already hold one, which prevents stacking duplicates.
     */
    public void onEventMainThread(Events.NavigationDrawer.Opened e) {
        if(isProfileSelected) {
            if (getChildFragmentManager().findFragmentById(R.id.imoji_tab_container) == null) {
                ImojiTabManagerFragment imojiTabManagerFragment =
                        ImojiTabManagerFragment.newInstance(true, ProfileFragment.FRAGMENT_NAME);
                getChildFragmentManager().beginTransaction().add(R.id.imoji_tab_container,
                        imojiTabManagerFragment, ImojiTabManagerFragment.TAG).commit();
            }
        }
    }

    /**
     * Set by a tagged InsertImoji event and cleared by save or by cancel with an empty search.
     */
    Imoji pendingImoji;

    public void onEventMainThread(Events.MessagingKeyboardEvent.InsertImoji e) {
        // The imoji is kept as pending, and the preview animation runs, only for inserts tagged
        // with this fragment's name.
        if(FRAGMENT_NAME.equals(e.tag)) {
            pendingImoji = e.imoji;
            final Events.MessagingKeyboardEvent.InsertImoji event = e;
            // The avatar shrinks to half size and half opacity, then grows back and loads the
            // picked imoji as a preview. The grow animation clears the listener so its own end
            // does not trigger the load again.
            profileImageView.animate().alpha(0.5f).scaleX(0.5f).scaleY(0.5f).setInterpolator(null)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            profileImageView.animate().alpha(1).scaleY(1).scaleX(1).setInterpolator(null).setListener(null).start();
                            ProfileUtils.loadProfileImoji(event.imoji, ProfileFragment.this);
                        }
                    }).start();
        }
    }

    /**
     * Requesting focus fires the focus listener, which opens the keyboard.
     */
    public void onEventMainThread(Events.MessagingKeyboardEvent.EnterSearchMode event) {
        if(FRAGMENT_NAME.equals(event.tag)) {
            searchBox.setVisibility(View.VISIBLE);
            settingsContainer.setVisibility(View.GONE);
            visibleContainer.setVisibility(View.GONE);
            searchBox.requestFocus();
        }
    }

    public void onEventMainThread(Events.MessagingKeyboardEvent.ExitSearhcMode event) {
        if(FRAGMENT_NAME.equals(event.tag)) {
            settingsContainer.setVisibility(View.VISIBLE);
            visibleContainer.setVisibility(View.VISIBLE);
            searchBox.setVisibility(View.GONE);
            searchBox.clearFocus();
            hideKeyboard();
        }
    }

    /**
     * isProfileSelected records whether this fragment is the selected page, which the
     * drawer-opened handler checks; selecting the page also creates the tab fragment once.
     */
    public void onEvent(Events.OnMainActivityPageSelected e) {
        if(this == e.fragment) {
            isProfileSelected = true;
            Log.d(logTag, "profile selected");
            if (getChildFragmentManager().findFragmentById(R.id.imoji_tab_container) == null) {
                ImojiTabManagerFragment imojiTabManagerFragment =
                        ImojiTabManagerFragment.newInstance(true, ProfileFragment.FRAGMENT_NAME);
                getChildFragmentManager().beginTransaction().add(R.id.imoji_tab_container,
                        imojiTabManagerFragment, ImojiTabManagerFragment.TAG).commit();
            }
        } else {
            isProfileSelected = false;
        }
    }

    /**
     * Only shows a notification when no messaging fragment is on top, the fragment is attached,
     * and the conversation has unread messages.
     */
    public void onEvent(final Events.Layer.OnMessageReceived e) {
        // if there is no message fragment on top visible
        if (getFragmentManager().findFragmentById(R.id.top_level_messaging_container) == null
                && isAdded()) {
            Integer unreadCount = Utils.getLayerClient().getUnreadMessageCount(e.message
                    .getConversation());
            if (unreadCount > 0) {
                Utils.showMessageNotification(getActivity(), e.message, profileParentView
                        , R.id.profile_parent_view, new SendMessageCallback() {
                    @Override
                    public void onMessageSent() {
                        // Posted to the view so the follow-up runs on the UI thread. A pending
                        // color takes priority and closes the editor; otherwise a forwarded imoji
                        // from the conversation metadata becomes the avatar preview; if neither
                        // exists, the tabs slide up.
                        profileParentView.post(new Runnable() {
                            @Override
                            public void run() {
                                Imoji imoji = (Imoji) e.message.getConversation()
                                        .getMetadata().get(LayerUtils.FORWARD_IMOJI_KEY);
                                if (pendingProfileColor != -1) {
                                    hideProfileEditor();
                                    ProfileUtils.getProfileColorResource(pendingProfileColor);
                                } else if (imoji != null) {
                                    ProfileUtils.loadProfileImoji(imoji, ProfileFragment.this);
                                } else {
                                    showImojiTabs();
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    public void onEvent(Events.Profile.RefreshAvatarRequest e) {
        // Skipped when detached, because loading the avatar needs the fragment's views and
        // context.
        if (isAdded()) {
            ProfileUtils.showProfileImage(Utils.getCurrentUser(), this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the parent's teardown and clears the bound view references so they are not
        // held past the view's life.
        ButterKnife.reset(this);
    }

    /**
     * Supplies the class's simple name as the tag for log output.
     */
    @Override
    protected String getLogTag() {
        return logTag;
    }
}
