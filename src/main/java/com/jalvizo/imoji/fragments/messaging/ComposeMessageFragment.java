package com.jalvizo.imoji.fragments.messaging;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.fragments.BaseFragment;
import com.jalvizo.imoji.models.ImojiContact;
import com.jalvizo.imoji.models.User;
import com.jalvizo.imoji.util.Utils;
import com.jalvizo.imoji.widget.TokenTextView;
import com.tokenautocomplete.TokenCompleteTextView;

import de.greenrobot.event.EventBus;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Compose screen. A token "to" box suggests contacts from the local table, each added or removed
 * token is handed to EventBus.getDefault() as an event, and the splash stays hidden while any
 * user-id contact is selected.
 */
public class ComposeMessageFragment extends BaseFragment {
    public static final String TAG = ComposeMessageFragment.class.getSimpleName();
    static final String LOG_TAG = ComposeMessageFragment.class.getSimpleName();

    SmoothProgressBar progressBar;

    RelativeLayout splashContainer;

    TokenTextView toBoxEditText;

    RelativeLayout toBoxLayout;

    private Toolbar mToolbar;

    private User currentUser;

    /**
     * Tokens are split by user id: a non-empty id goes to selectedContacts, a null or "" id goes
     * to selectedPhoneOnlyContacts. LinkedHashSet keeps the order tokens were added in.
     */
    Set<ComposeMessageFragment$ContactContainer> selectedContacts;
    Set<ComposeMessageFragment$ContactContainer> selectedPhoneOnlyContacts;

    ComposeMessageFragment$TokenContactsAdapter tokenAdapter;

    /**
     * These three flags are written in onSaveInstanceState and read back in onCreate, so they
     * survive recreation.
     */
    private boolean isSynching;
    private boolean isLoading;
    private boolean hasRequestedSync;

    private static final String HAS_REQUESTED_SYNC_BUNDLE_ARG_KEY = "HAS_REQUESTED_SYNC_BUNDLE_ARG_KEY";
    private static final String IS_LOADING_BUNDLE_ARG_KEY = "IS_LOADING_BUNDLE_ARG_KEY";
    private static final String IS_SYNCHING_BUNDLE_ARG_KEY = "IS_SYNCHING_BUNDLE_ARG_KEY";

    public ComposeMessageFragment() {
    }

    public static ComposeMessageFragment newInstance() {
        ComposeMessageFragment fragment = new ComposeMessageFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_compose_message, container, false);
        ButterKnife.inject(this, v);

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restore the flags saved under the same keys. On first creation they stay false.
        if (savedInstanceState != null) {
            isSynching = savedInstanceState.getBoolean(IS_SYNCHING_BUNDLE_ARG_KEY);
            isLoading = savedInstanceState.getBoolean(IS_LOADING_BUNDLE_ARG_KEY);
            hasRequestedSync = savedInstanceState.getBoolean(HAS_REQUESTED_SYNC_BUNDLE_ARG_KEY);
        }

        // The sets are created only while still null, so an instance that runs onCreate again
        // keeps its selections.
        if (selectedContacts == null) selectedContacts = new LinkedHashSet<ComposeMessageFragment$ContactContainer>();
        if (selectedPhoneOnlyContacts == null) selectedPhoneOnlyContacts = new LinkedHashSet<ComposeMessageFragment$ContactContainer>();

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        currentUser = Utils.getCurrentUser();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mToolbar = getToolbar();

        setupToBox();

        // Focus the box after 1000 ms, and only on first creation. isAdded guards the case where
        // the fragment left within that second and its view fields were nulled by
        // ButterKnife.reset.
        if (savedInstanceState == null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        toBoxEditText.requestFocus();
                    }
                }
            }, 1000);
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Tapping the box reruns the empty query, so suggestions go back to every contact with a
        // user id. tokenAdapter is null until setupToBox runs.
        toBoxEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tokenAdapter != null) {
                    tokenAdapter.search("");
                }
                EventBus.getDefault().post(new Events.MessagingKeyboardEvent.ShowKeyboard());
            }
        });
    }

    private void setupToBox() {
        toBoxEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                return false;
            }
        });

        // The adapter starts empty. Its rows come only from search() results.
        tokenAdapter = new ComposeMessageFragment$TokenContactsAdapter(this, getActivity(), R.id.tv_name, new ArrayList<ComposeMessageFragment$ContactContainer>());
        toBoxEditText.setAdapter(tokenAdapter);
        toBoxEditText.addTextChangedListener(textWatcher);
        toBoxEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Events.MessagingKeyboardEvent.ShowAllBars event = new Events.MessagingKeyboardEvent.ShowAllBars();
                EventBus.getDefault().post(event);
            }
        });

        toBoxEditText.setTokenListener(new TokenCompleteTextView.TokenListener() {
            @Override
            public void onTokenAdded(Object o) {
                // Both branches raise the same selection event. Only the set the token joins
                // differs, and only selectedContacts decides whether the splash returns.
                if (((ComposeMessageFragment$ContactContainer) o).contact.getUserId() != null &&
                        !((ComposeMessageFragment$ContactContainer) o).contact.getUserId().isEmpty()) {
                    selectedContacts.add((ComposeMessageFragment$ContactContainer) o);
                    onContactSelected((ComposeMessageFragment$ContactContainer) o);
                } else {
                    selectedPhoneOnlyContacts.add((ComposeMessageFragment$ContactContainer) o);
                    onContactSelected((ComposeMessageFragment$ContactContainer) o);
                }
            }

            @Override
            public void onTokenRemoved(Object o) {
                // The token sits in only one set, so removing it from the other set changes
                // nothing.
                selectedContacts.remove(o);
                selectedPhoneOnlyContacts.remove(o);
                onContactRemoved((ComposeMessageFragment$ContactContainer) o);
            }
        });

        // populate the suggestions with the contacts that are on imoji
        tokenAdapter.search("");
    }

    /**
     * A row with a conversation raises ConversationSelected only, never ContactSelected. The
     * splash fades to alpha 0 and then becomes GONE.
     */
    private void onContactSelected(ComposeMessageFragment$ContactContainer o) {
        if (o.conversation != null) {
            Events.ComposeMessage.ConversationSelected event = new Events.ComposeMessage.ConversationSelected();
            event.conversation = o.conversation.conversation;
            event.participantNames = o.conversation.participantNames;
            EventBus.getDefault().post(event);
        } else {
            Events.ComposeMessage.ContactSelected event = new Events.ComposeMessage.ContactSelected();
            event.contact = o.contact;
            EventBus.getDefault().post(event);
        }
        if (splashContainer != null) {
            splashContainer.animate().alpha(0.0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    splashContainer.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Unlike selection, both removal events can fire for one token, since search() sets contact on
     * every row and conversation on some.
     */
    final void onContactRemoved(ComposeMessageFragment$ContactContainer o) {
        if (o.contact != null) {
            Events.ComposeMessage.ContactRemoved event = new Events.ComposeMessage.ContactRemoved();
            event.contact = o.contact;
            EventBus.getDefault().post(event);
        }
        if (o.conversation != null) {
            Events.ComposeMessage.ConversationRemoved event = new Events.ComposeMessage.ConversationRemoved();
            event.conversation = o.conversation.conversation;
            EventBus.getDefault().post(event);

        }

        // Phone-only tokens do not keep the splash hidden. setListener(null) drops the GONE
        // listener left by the fade-out, which would otherwise hide the splash again at the end of
        // this fade-in.
        if (selectedContacts.isEmpty()) {
            splashContainer.setVisibility(View.VISIBLE);
            splashContainer.animate().alpha(1.0f).setListener(null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(IS_SYNCHING_BUNDLE_ARG_KEY, isSynching);
        outState.putBoolean(IS_LOADING_BUNDLE_ARG_KEY, isLoading);
        outState.putBoolean(HAS_REQUESTED_SYNC_BUNDLE_ARG_KEY, hasRequestedSync);
        super.onSaveInstanceState(outState);
    }

    /* EventBus onMainThread */
    public void onEventMainThread(Events.Contacts.OnLoadedFromDb event) {
        List<ImojiContact> contacts = event.getContacts();
        if (contacts.isEmpty()) {
            EventBus.getDefault().getStickyEvent(Events.Contacts.OnSyncStarted.class);
            if (!hasRequestedSync) {
                hasRequestedSync = true;
            } else {
                progressBar.progressiveStop();
            }

        } else {
            progressBar.progressiveStop();
        }
    }

    public void onEventMainThread(Events.MessagingKeyboardEvent.SendMessageEvent event) {
    }

    public void onEventMainThread(Events.Contacts.OnSyncStarted event) {
        isSynching = true;
    }

    public void onEventMainThread(Events.Contacts.OnContactsAdded event) {
    }

    /* End EventBus onMainThread */

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views. Anything that runs after this must not touch them until the next
        // onCreateView.
        ButterKnife.reset(this);
    }

    /**
     * Searches on the text after the last comma, trimmed.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0) {
                // With "Ann, Bo" (length 7), lastIndexOf(',') is 3, so the start is 4
                // and the query is "Bo". With no comma the start is 0. A trailing comma puts
                // the start at length, so the query is empty.
                String last = s.subSequence(
                        s.toString().lastIndexOf(',') + 1,
                        s.length()).toString().trim();
                tokenAdapter.search(last);
            } else if (s.length() == 0) {
                // user cleared the box
                tokenAdapter.search("");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected String getLogTag() {
        // Same value as TAG.
        return LOG_TAG;
    }
}
