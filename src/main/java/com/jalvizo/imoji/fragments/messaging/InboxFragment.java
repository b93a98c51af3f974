/*
 * Shows the messaging inbox: a RecyclerView of Layer conversations with a splash screen, a loading
 * spinner, pull-to-refresh, a floating create button with three sub-buttons, and a new-chat
 * button. loadConversations fetches and sorts conversations off the main thread once the Layer
 * client is bound and authenticated, then fills the InboxAdapter. EventBus handlers call it again
 * on bind and auth, and they insert, remove or resort rows as conversations change.
 * pendingConversations holds conversations that arrive while there is no view, and they are merged
 * in on a later view creation or load. Tapping a row or the new-chat button adds an
 * ImojiMessagingManagerFragment over the inbox, and a back stack listener looks for a sticky
 * refresh request once that container is empty again.
 */
package com.jalvizo.imoji.fragments.messaging;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.baoyz.widget.PullRefreshLayout;
import com.jalvizo.imoji.Constants;
import com.jalvizo.imoji.MainActivity;
import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.fragments.BaseFragment;
import com.jalvizo.imoji.fragments.ImojiMessagingManagerFragment;
import com.jalvizo.imoji.messaging.MessageUtil;
import com.jalvizo.imoji.models.User;
import com.jalvizo.imoji.util.SharedPreferenceManager;
import com.jalvizo.imoji.util.ToolbarUtils;
import com.jalvizo.imoji.util.Utils;
import com.jalvizo.imoji.widget.CustomButton;
import com.jalvizo.imoji.widget.recyclerview.DividerItemDecoration;
import com.jalvizo.imoji.widget.recyclerview.RecyclerItemClickListener;
import com.calroto.sdk.messaging.Conversation;
import com.melnykov.fab.FloatingActionButton;

import de.greenrobot.event.EventBus;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InboxFragment extends BaseFragment {
    /**
     * TAG and LOG_TAG hold the same simple class name. getLogTag returns LOG_TAG.
     */
    public static final String TAG = InboxFragment.class.getSimpleName();
    static final String LOG_TAG = InboxFragment.class.getSimpleName();

    /**
     * This field is null before onCreateView and again after onDestroyView. The event handlers
     * treat a null here as "no view" and park or skip their work.
     */
    @InjectView(R.id.lv_inbox)
    RecyclerView mInboxList;

    @InjectView(R.id.button_floating_action)
    FloatingActionButton mCreateImojiBt;
    /**
     * Holds the three sub-buttons. It is made visible for both the expand and the collapse
     * animation, and it is hidden only when the collapse ends.
     */
    @InjectView(R.id.floaty_buttons_container)
    View mFloatyContainer;

    @InjectView(R.id.flb_create_imoji_choose)
    FloatingActionButton mCreateImojiWithGallery;
    @InjectView(R.id.flb_create_imoji_search)
    FloatingActionButton mCreateImojiSearch;
    @InjectView(R.id.flb_create_imoji_take_photo)
    FloatingActionButton mCreateImojiTakePhoto;

    @InjectView(R.id.pb_loading)
    CircularProgressBar mProgress;

    @InjectView(R.id.pull_to_refresh)
    PullRefreshLayout mPullRefreshLayout;

    @InjectView(R.id.splash_layout)
    View mSplashLayout;

    @InjectView(R.id.bt_start_new_chat)
    CustomButton mNewChatBt;

    private User mCurrentUser;

    /**
     * Collects conversations received while mInboxList is null. A delete for a parked conversation
     * removes it here. The set is drained either into a reused adapter in onViewCreated or onto
     * the end of a finished load.
     */
    Set<Conversation> pendingConversations;
    /**
     * The adapter is kept as a field and outlives the view, so a recreated view can reuse rows
     * that were already loaded.
     */
    private InboxAdapter adapter;
    private Toolbar mToolbar;
    /**
     * Registered in onViewCreated and removed in onDestroyView, so only one listener is active per
     * view.
     */
    private FragmentManager.OnBackStackChangedListener mBackStackListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The set is created before super.onCreate runs, so it already exists for anything that
        // runs from there.
        pendingConversations = new HashSet<>();
        super.onCreate(savedInstanceState);
        mCurrentUser = Utils.getCurrentUser();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_inbox, container, false);
        // Binding must happen before onViewCreated, which reads every injected field.
        ButterKnife.inject(this, rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ColorDrawable drawableDivider = new ColorDrawable(getResources().getColor(R.color.inbox_divider));
        DividerItemDecoration divider = new DividerItemDecoration(getActivity(), drawableDivider, false);
        mInboxList.addItemDecoration(divider);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mInboxList.setLayoutManager(layoutManager);
        setupFloatingButtons();

        // A kept adapter that already has rows is reused, with any parked conversations inserted.
        // Reloading would do nothing anyway,
        // since loadConversations only fetches into an empty list, so the spinner is hidden at
        // once.
        if (adapter != null && adapter.getItemCount() != 0) {
            for (Conversation parked : pendingConversations) {
                adapter.insertConversation(parked);
            }
            pendingConversations.clear();
            hideProgress();
        } else {
            // A fresh adapter is empty, so the loadConversations call further down may fetch into
            // it.
            adapter = new InboxAdapter(getActivity(), new ArrayList<Conversation>());
        }

        mInboxList.setAdapter(adapter);

        // i indexes adapter.conversations directly. The chat opens with the conversation id and
        // the first names from that conversation's participantsCache entry.
        mInboxList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                InboxAdapter inboxAdapter = (InboxAdapter) mInboxList.getAdapter();
                Conversation convo = inboxAdapter.conversations.get(i);
                final ArrayList<String> participants = inboxAdapter.getFirstNames(inboxAdapter.participantsCache.get(convo));
                final ImojiMessagingManagerFragment fragment = ImojiMessagingManagerFragment.newInstance(convo.getId(), participants);
                // The chat is added on top with add, not replace, so the inbox stays underneath.
                // Because it goes on the back stack, Back pops it and triggers mBackStackListener.
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom)
                        .addToBackStack(null)
                        .add(R.id.top_level_messaging_container, fragment)
                        .commit();
                Log.d(LOG_TAG, "participants " + participants.toString());
            }
        }));

        // This call does nothing unless the list is empty and Layer is ready. In that case the
        // OnLayerBound and OnAuthSuccess events retry it later.
        loadConversations();
        mPullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh fetches only when the list is empty. With rows already present,
                // the refresh indicator is stopped at once and nothing is reloaded.
                if (null == mInboxList.getAdapter() || mInboxList.getAdapter().getItemCount() == 0) {
                    loadConversations();
                } else {
                    mPullRefreshLayout.setRefreshing(false);
                }
            }
        });

        // setBackground exists from API 16. Older versions need the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            mNewChatBt.setBackground(Utils.createBorderedButtonDrawable());
        } else {
            mNewChatBt.setBackgroundDrawable(Utils.createBorderedButtonDrawable());
        }

        mNewChatBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // newInstance with no arguments opens a new chat instead of an existing
                // conversation.
                final ImojiMessagingManagerFragment fragment = ImojiMessagingManagerFragment.newInstance();
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom)
                        .addToBackStack(null)
                        .add(R.id.top_level_messaging_container, fragment)
                        .commit();
                // The container is first pushed down by SCREEN_HEIGHT. The pending add is then
                // executed so the chat's view is attached, and the container animates back to 0 so
                // the chat slides up into view.
                final View frame = getActivity().findViewById(R.id.top_level_messaging_container);
                frame.setTranslationY(Constants.SCREEN_HEIGHT);
                getFragmentManager().executePendingTransactions();
                frame.animate().translationY(0);
            }
        });

        mBackStackListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Any back stack change fires this listener. Only once the messaging container
                // holds no fragment, meaning the last chat was popped, is a refresh request
                // checked.
                if (null == getFragmentManager().findFragmentById(R.id.top_level_messaging_container)) {
                    Log.d(LOG_TAG, "refreshing inbox");
                    handleRefreshRequest();
                }
            }
        };
        getFragmentManager().addOnBackStackChangedListener(mBackStackListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getToolbar is called here rather than in onCreateView because the toolbar is looked up
        // after the activity is created.
        mToolbar = getToolbar();
        setupToolbar(mToolbar);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resorting on resume picks up order changes from messages that arrived while the fragment
        // was paused. The null check covers a resume without a view.
        if (mInboxList != null) {
            ((InboxAdapter)mInboxList.getAdapter()).sortConversations();
        }
    }

    /**
     * The main button's selected state means "expanded". A click while selected collapses the
     * three sub-buttons and a click while not selected expands them. Durations are staggered 250,
     * 300 and 350 ms, and the order is reversed between expanding and collapsing.
     */
    protected void setupFloatingButtons() {
        mCreateImojiBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCreateImojiBt.isSelected()) {
                    mCreateImojiBt.setSelected(false);
                    mFloatyContainer.setVisibility(View.VISIBLE);
                    mCreateImojiSearch.animate().alpha(0).scaleX(0.1f).scaleY(0.1f).setDuration(250).start();
                    mCreateImojiWithGallery.animate().alpha(0).scaleX(0.1f).scaleY(0.1f).setDuration(300).start();
                    // Take-photo has the longest collapse at 350 ms, so its end listener hides the
                    // container only after all three shrink animations have finished.
                    mCreateImojiTakePhoto.animate().alpha(0)
                            .scaleX(0.1f).scaleY(0.1f).setDuration(350)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                   mFloatyContainer.setVisibility(View.GONE);
                                }
                            }).start();
                } else {
                    mCreateImojiBt.setSelected(true);
                    mFloatyContainer.setVisibility(View.VISIBLE);
                    mCreateImojiTakePhoto.setScaleX(0.1f);
                    mCreateImojiTakePhoto.setScaleY(0.1f);
                    // The end listener set by the last collapse stays on this view's animator.
                    // Clearing it stops that listener from hiding the container when the expand
                    // finishes.
                    mCreateImojiTakePhoto.animate().alpha(1).scaleX(1).scaleY(1).setDuration(250).setListener(null).start();
                    mCreateImojiWithGallery.setScaleX(0.1f);
                    mCreateImojiWithGallery.setScaleY(0.1f);
                    mCreateImojiWithGallery.animate().alpha(1).scaleX(1).scaleY(1).setDuration(300).start();
                    mCreateImojiSearch.setScaleX(0.1f);
                    mCreateImojiSearch.setScaleY(0.1f);
                    mCreateImojiSearch.animate().alpha(1).scaleX(1).scaleY(1).setDuration(350).start();
                }
            }
        });

    }

    /**
     * Overridden with an empty body, so the menu is left as it is before each display.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    }

    /**
     * Does nothing unless the fragment is attached and has its list view, the list is empty, Layer is bound and the
     * client is authenticated. The OnAuthSuccess and OnLayerBound events call it again once those
     * conditions can be met. The fetch runs on the thread pool.
     */
    final void loadConversations() {
        if (isAdded() && mInboxList != null) {
            Log.d(LOG_TAG, "init: added");
            // Only an empty list is fetched into. A populated inbox is never reloaded here; later
            // changes come through the conversation events.
            if (mInboxList.getAdapter().getItemCount() == 0) {
                Log.d(LOG_TAG, "init: adapter is null");
                if (Utils.hasLayerClient()) {
                    Log.d(LOG_TAG, "init: layer is bound");
                    if (Utils.getLayerClient().isAuthenticated()) {
                        Log.d(LOG_TAG, "init: authenticated");
                        new AsyncTask<Void, Void, List<Conversation>>() {

                            @Override
                            protected List<Conversation> doInBackground(Void... voids) {
                                // Authentication is checked again because it can change between
                                // scheduling and running. Returning null makes onPostExecute skip
                                // the update.
                                if (!Utils.getLayerClient().isAuthenticated()) {
                                    return null;
                                } else {
                                    List<Conversation> conversations = Utils.getLayerClient().getConversations();
                                    // Sorts newest first by the last message's sentAt. A
                                    // conversation with no last message or no sentAt sorts after
                                    // every dated one, and two undated ones compare equal. For
                                    // example, 10:00 against 9:00 gives -1, so 10:00 comes first;
                                    // undated against 9:00 gives 1.
                                    Collections.sort(conversations, new Comparator<Conversation>() {
                                        @Override
                                        public int compare(Conversation c1, Conversation c2) {
                                            //Conversations without messages are sorted to the end
                                            if (c1.getLastMessage() == null || c1.getLastMessage().getSentAt() == null) {
                                                return (c2.getLastMessage() == null || c2.getLastMessage().getSentAt() == null) ? 0 : 1;
                                            } else if (c2.getLastMessage() == null || c2.getLastMessage().getSentAt() == null) {
                                                return -1;
                                            } else if (c1.getLastMessage().getSentAt().getTime() > c2.getLastMessage().getSentAt().getTime()) {
                                                return -1;
                                            } else if (c1.getLastMessage().getSentAt().getTime() < c2.getLastMessage().getSentAt().getTime()) {
                                                return 1;
                                            } else {
                                                return 0;
                                            }
                                        }
                                    });

                                    if (conversations.size() > 0) {
                                        int numCperGroup = 3;
                                        // part1 is the first min(3, size) conversations of the
                                        // sorted list. With 2 conversations both are used, and
                                        // with 5 only the newest three are used. Each of them is
                                        // mapped to 20 for the warmup task.
                                        List<Conversation> part1 = conversations.subList(0, Math.min(numCperGroup, conversations.size()));
                                        Map<Conversation, Integer> params = new HashMap<>();
                                        for (Conversation convo : part1) {
                                            params.put(convo, 20);
                                        }
                                        Log.w(LOG_TAG, "not warming up convos");
                                        // The task runs on the thread pool, so it does not queue
                                        // behind other AsyncTasks on the default serial executor.
                                        new MessageUtil.WarmupMessageWithConvoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
                                    }

                                    Log.d(LOG_TAG, "conversations loaded - size: " + conversations.size());
                                    return conversations;
                                }
                            }

                            @Override
                            protected void onPostExecute(List<Conversation> conversations) {
                                // Skipped if the fragment was detached or lost its view meanwhile,
                                // or the background
                                // check failed. Conversations that arrived during the load are
                                // appended after the sorted list, and the adapter's contents are
                                // replaced.
                                if (isAdded() && null != conversations && mInboxList != null) {
                                    // Stops the pull-to-refresh indicator, whether this load was
                                    // started by a pull or not.
                                    mPullRefreshLayout.setRefreshing(false);
                                    conversations.addAll(pendingConversations);
                                    pendingConversations.clear();
                                    ((InboxAdapter) mInboxList.getAdapter()).clearConversations(false);
                                    ((InboxAdapter) mInboxList.getAdapter()).addConversations(conversations);

                                    Log.d(InboxFragment.LOG_TAG, "list has: " + mInboxList.getAdapter().getItemCount() + " items and bound");
                                    // The spinner is hidden even for an empty result. The splash
                                    // is removed and the list shown only when at least one row
                                    // exists, so an empty inbox keeps its splash.
                                    hideProgress();
                                    if (mInboxList.getAdapter().getItemCount() > 0) {
                                        // Scrolls to row 0, which is the newest conversation after
                                        // the sort.
                                        mInboxList.smoothScrollToPosition(0);
                                        hideSplash();
                                        showInbox();
                                    }
                                }
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        }
    }

    /**
     * Fades the list in only when its alpha is exactly 0. Any other alpha is left as it is.
     */
    final void showInbox() {
        if (0 == mInboxList.getAlpha()) {
            mInboxList.animate().alpha(1);
        }
    }

    /**
     * Fades the splash to 0 and then sets it to GONE. The listener checks for null because reset
     * can clear the field before the animation ends.
     */
    final void hideSplash() {
        if (View.GONE != mSplashLayout.getVisibility()) {
            mSplashLayout.animate()
                    .alpha(0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (mSplashLayout != null) {
                                mSplashLayout.setVisibility(View.GONE);
                            }
                        }
                    });
        }
    }

    /**
     * Removing the listener here keeps back stack changes from reaching a fragment with no view.
     * reset then nulls the fields that the handlers check.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mBackStackListener != null) {
            getFragmentManager().removeOnBackStackChangedListener(mBackStackListener);
            mBackStackListener = null;
        }
        ButterKnife.reset(this);
    }

    /**
     * The spinner is set to GONE at once. The alpha animation then sets GONE again at its end,
     * after checking the field in case reset already ran.
     */
    final void hideProgress() {
        if (mProgress != null) {
            mProgress.setVisibility(View.GONE);
            mProgress.animate()
                    .alpha(0f)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (mProgress != null) {
                                mProgress.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    })
                    .start();
        }
    }

    /**
     * Authentication is one of the conditions loadConversations waits for, so the load is retried
     * when it succeeds.
     */
    public void onEventMainThread(Events.Layer.OnAuthSuccess event) {
        loadConversations();
    }

    /**
     * A bound Layer client is another precondition, so the load is retried here too.
     */
    public void onEventMainThread(Events.Layer.OnLayerBound event) {
        loadConversations();
    }

    /**
     * With a view, the conversation is inserted straight into the adapter and the splash is
     * swapped for the list. Without a view, it is parked in pendingConversations.
     */
    public void onEventMainThread(Events.Layer.OnConversationReceived event) {
        Log.d(getLogTag(), "convo added");
        if (mInboxList != null) {
            hideSplash();
            showInbox();
            ((InboxAdapter)mInboxList.getAdapter()).insertConversation(event.conversation);
        } else {
            pendingConversations.add(event.conversation);
        }
    }

    /**
     * With a view, the row is removed and the whole list redrawn. Without a view, the conversation
     * is dropped from the parked set so it is not inserted later.
     */
    public void onEventMainThread(Events.Layer.OnConversationDeleted event) {
        Log.d(getLogTag(), "convo deleted");
        if (mInboxList != null) {
            hideSplash();
            showInbox();
            ((InboxAdapter)mInboxList.getAdapter()).removeConversation(event.conversation);
            mInboxList.getAdapter().notifyDataSetChanged();
        } else {
            pendingConversations.remove(event.conversation);
        }
    }

    /**
     * The resort and redraw happen only with a view. The metadata writes below run either way.
     */
    public void onEventMainThread(Events.Layer.OnConversationUpdated event) {
        Log.d(LOG_TAG, "on convo updated");
        if (mInboxList != null) {
            hideSplash();
            showInbox();
            ((InboxAdapter)mInboxList.getAdapter()).sortConversations();
            mInboxList.getAdapter().notifyDataSetChanged();
        }

        Log.d(LOG_TAG, "putting key: " + String.format("imoji_users_%s_userName", Utils.getCurrentUser().userId));
        Log.d(LOG_TAG, "putting key: " + String.format("imoji_users_%s_profileImojiId", Utils.getCurrentUser().profileImojiId != null ? Utils.getCurrentUser().profileImojiId : SharedPreferenceManager.getString("PROFILE_ID_KEY", null)));
        // Writes the current user's username under the key imoji_users_<userId>_userName; a userId
        // of 42 gives imoji_users_42_userName. The next line writes the username again, under a
        // key built from profileImojiId, or from the stored PROFILE_ID_KEY when profileImojiId is
        // null.
        Utils.getLayerClient().putMetadataAtKeyPath(event.conversation, String.format("imoji_users_%s_userName", Utils.getCurrentUser().userId), Utils.getCurrentUser().username);
        Utils.getLayerClient().putMetadataAtKeyPath(event.conversation, String.format("imoji_users_%s_profileImojiId", Utils.getCurrentUser().profileImojiId != null ? Utils.getCurrentUser().profileImojiId : SharedPreferenceManager.getString("PROFILE_ID_KEY", null)), Utils.getCurrentUser().username);
    }

    /**
     * Unlike the other handlers this is onEvent, which EventBus runs on the posting thread. The
     * list update is therefore posted through handler rather than done here.
     */
    public void onEvent(Events.Layer.OnMessageReceived event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The view may be destroyed between posting and running, so the check happens
                // inside the Runnable.
                if (mInboxList != null) {
                    ((InboxAdapter) mInboxList.getAdapter()).sortConversations();
                    mInboxList.getAdapter().notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * New contacts only trigger a redraw of the existing rows. Nothing is reloaded or resorted.
     */
    public void onEventMainThread(Events.Contacts.OnContactsAdded event) {
        if (mInboxList != null) {
            mInboxList.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Shows the toolbar with the explore icon and the inbox menu. Navigation selects the EXPLORE
     * page and the profile item selects SETTINGS. The title is set on the mToolbar field, which
     * onActivityCreated passes in as toolbar.
     */
    public void setupToolbar(Toolbar toolbar) {
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setNavigationIcon(R.drawable.navigation_header_explore);
        toolbar.inflateMenu(R.menu.inbox_menu);
        ToolbarUtils.setCustomTitle(getActivity(), mToolbar, getString(R.string.inbox), 17);
        // A toolbar left shifted by another page slides back to 0.
        if (0 != toolbar.getTranslationY()) {
            toolbar.animate().translationY(0);
        }


        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).selectPage(MainActivity.PAGE.EXPLORE);
            }
        });


        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.mi_profile) {
                    ((MainActivity) getActivity()).selectPage(MainActivity.PAGE.SETTINGS);
                    return true;
                }
                // Items other than mi_profile return false, so they are not consumed here.
                return false;
            }
        });
    }

    /**
     * Acts only when the lookup returns a RefreshInboxRequest, and posts the redraw through
     * handler.
     */
    final void handleRefreshRequest() {
        Events.RefreshInboxRequest request = (Events.RefreshInboxRequest) EventBus.getDefault().getStickyEvent(Events.RefreshInboxRequest.class);
        if (request != null) {
            // The sticky event is removed before the redraw is posted, so one request causes one
            // refresh. Later back stack changes do nothing until a new request is posted.
            EventBus.getDefault().removeStickyEvent(Events.RefreshInboxRequest.class);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d(LOG_TAG, "refreshing the inbox");
                    if (mInboxList != null) {
                        mInboxList.getAdapter().notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * The page-selected event is only logged when it names this fragment.
     */
    public void onEvent(Events.OnMainActivityPageSelected event) {
        if(this == event.fragment){
            Log.d(LOG_TAG, "inbox selected");
        }
    }

    /**
     * Inflates the same inbox_menu that setupToolbar puts on the toolbar.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.inbox_menu, menu);
    }

    @Override
    protected String getLogTag() {
        return LOG_TAG;
    }

    protected int getPageIndex() {
        return 1;
    }

}
