/*
 * Lets the user pick message recipients as tokens in a text box whose dropdown rows come from a
 * background query over stored contacts; a row is paired with an existing conversation when one
 * includes the people already selected. Typing feeds the text after the last comma to
 * TokenContactsAdapter.search, which cancels the previous query, runs a new one off the main
 * thread and replaces the adapter's items when it finishes. Adding or removing a token updates the
 * two selection sets and posts ComposeMessage events on the default EventBus, fading the splash
 * out on a selection and back in once selectedContacts is empty.
 */
package com.jalvizo.imoji.fragments.messaging;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.activeandroid.query.Select;
import com.activeandroid.util.Log;
import com.calroto.sdk.messaging.Conversation;
import com.google.common.base.Joiner;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.jalvizo.imoji.Constants;
import com.jalvizo.imoji.ProfileUtils;
import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.fragments.BaseFragment;
import com.jalvizo.imoji.models.ImojiContact;
import com.jalvizo.imoji.models.User;
import com.jalvizo.imoji.renderscript.ImojiOutline;
import com.jalvizo.imoji.util.Utils;
import com.jalvizo.imoji.widget.CustomTextView;
import com.jalvizo.imoji.widget.TokenTextView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;
import com.tokenautocomplete.FilteredArrayAdapter;
import com.tokenautocomplete.TokenCompleteTextView;

import de.greenrobot.event.EventBus;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ComposeMessageFragment extends BaseFragment {
    public static final String TAG = ComposeMessageFragment.class.getSimpleName();
    /**
     * Used by getLogTag and by the search task's log lines inside the adapter.
     */
    static final String LOG_TAG = ComposeMessageFragment.class.getSimpleName();

    /**
     * These four view fields are package-private so the view injector in this package can assign
     * them; they are null before onCreateView and again after onDestroyView.
     */
    SmoothProgressBar progressBar;

    RelativeLayout splashContainer;

    TokenTextView toBoxEditText;

    RelativeLayout toBoxLayout;

    private Toolbar mToolbar;

    private User currentUser;

    /**
     * Tokens whose contact has a non-empty user id go to selectedContacts, all others to
     * selectedPhoneOnlyContacts. LinkedHashSet keeps selection order. ContactContainer keeps
     * Object's equals, so the same person picked from two different searches arrives as two
     * distinct entries. The adapter's search task also reads selectedContacts to build participant
     * maps.
     */
    Set<ContactContainer> selectedContacts;
    Set<ContactContainer> selectedPhoneOnlyContacts;

    /**
     * Created in setupToBox, so it is null until onActivityCreated has run; the click listener in
     * onResume checks for that.
     */
    TokenContactsAdapter tokenAdapter;

    /**
     * Written to and read back from the saved-state bundle so a recreated fragment keeps them.
     * hasRequestedSync decides whether an empty contact load stops the progress bar.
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
        // Flags are restored before super.onCreate. The sets are created only when absent, so an
        // instance that already holds selections keeps them.
        if (savedInstanceState != null) {
            isSynching = savedInstanceState.getBoolean(IS_SYNCHING_BUNDLE_ARG_KEY);
            isLoading = savedInstanceState.getBoolean(IS_LOADING_BUNDLE_ARG_KEY);
            hasRequestedSync = savedInstanceState.getBoolean(HAS_REQUESTED_SYNC_BUNDLE_ARG_KEY);
        }

        if (selectedContacts == null) selectedContacts = new LinkedHashSet<ContactContainer>();
        if (selectedPhoneOnlyContacts == null) selectedPhoneOnlyContacts = new LinkedHashSet<ContactContainer>();

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        currentUser = Utils.getCurrentUser();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mToolbar = getToolbar();

        // onActivityCreated runs after onCreateView has injected the views, so toBoxEditText is
        // bound here.
        setupToBox();

        // Only on a first creation does the box get focus, one second later through the inherited
        // handler. isAdded guards against the fragment having been removed during that delay.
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

        // Set on every resume and replaces any earlier listener. A tap reruns the empty query,
        // which lists contacts with a user id, and asks for the keyboard through an event.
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
        // Returning false leaves the editor action unconsumed, so the widget's default handling
        // still runs.
        toBoxEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                return false;
            }
        });

        // The adapter starts with an empty list; rows only appear once a search result arrives.
        tokenAdapter = new TokenContactsAdapter(this, getActivity(), R.id.tv_name, new ArrayList<ContactContainer>());
        toBoxEditText.setAdapter(tokenAdapter);
        // The watcher is a field initializer, so it already exists here and can reach
        // tokenAdapter, which was built on the line above.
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
                // A contact with user id "u1" lands in selectedContacts; a null or empty id lands
                // in selectedPhoneOnlyContacts. Both branches then post the same selection events.
                if (((ContactContainer) o).contact.getUserId() != null &&
                        !((ContactContainer) o).contact.getUserId().isEmpty()) {
                    selectedContacts.add((ContactContainer) o);
                    onContactSelected((ContactContainer) o);
                } else {
                    selectedPhoneOnlyContacts.add((ContactContainer) o);
                    onContactSelected((ContactContainer) o);
                }
            }

            @Override
            public void onTokenRemoved(Object o) {
                // The token could sit in either set, so it is removed from both; removing from the
                // set that lacks it changes nothing.
                selectedContacts.remove(o);
                selectedPhoneOnlyContacts.remove(o);
                onContactRemoved((ContactContainer) o);
            }
        });

        // populate the suggestions with the contacts that are on imoji
        tokenAdapter.search("");
    }

    private void onContactSelected(ContactContainer o) {
        // A row carrying a matched conversation posts ConversationSelected with its participant
        // names; any other row posts ContactSelected with the bare contact.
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
            // After fading to transparent, the listener also sets the splash to GONE, so it no
            // longer takes space in the layout.
            splashContainer.animate().alpha(0.0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    splashContainer.setVisibility(View.GONE);
                }
            });
        }
    }

    final void onContactRemoved(ContactContainer o) {
        // Every row built by search carries a contact, so ContactRemoved is posted for each
        // removal, followed by ConversationRemoved when the row also had a conversation.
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

        // Only imoji contacts count here: with one phone-only token still present and no imoji
        // tokens, the splash still returns. setListener(null) drops the GONE listener attached by
        // onContactSelected, so the end of this fade-in does not hide the splash again.
        if (selectedContacts.isEmpty()) {
            splashContainer.setVisibility(View.VISIBLE);
            splashContainer.animate().alpha(1.0f).setListener(null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The flags are written before super.onSaveInstanceState; onCreate reads them back under
        // the same keys.
        outState.putBoolean(IS_SYNCHING_BUNDLE_ARG_KEY, isSynching);
        outState.putBoolean(IS_LOADING_BUNDLE_ARG_KEY, isLoading);
        outState.putBoolean(HAS_REQUESTED_SYNC_BUNDLE_ARG_KEY, hasRequestedSync);
        super.onSaveInstanceState(outState);
    }

    /* EventBus onMainThread */
    public void onEventMainThread(Events.Contacts.OnLoadedFromDb event) {
        List<ImojiContact> contacts = event.getContacts();
        // On the first empty load, hasRequestedSync is set and the progress bar keeps running; a
        // second empty load stops it. Any non-empty load stops it at once.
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
        // Only records that a sync began, so the flag can be saved with the instance state.
        isSynching = true;
    }

    public void onEventMainThread(Events.Contacts.OnContactsAdded event) {
    }

    /* End EventBus onMainThread */

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound view fields. Callbacks that fire later, such as the fade listeners, run
        // against those fields after this.
        ButterKnife.reset(this);
    }

    /**
     * Each text change starts a new search, and search cancels the one before it, so only the
     * latest query's result reaches the list.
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
                // The trimmed fragment after the last comma is used as a name prefix.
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
        // Supplies BaseFragment with this class's tag.
        return LOG_TAG;
    }

    /**
     * One dropdown row or token. search sets contact on every row it builds, and sets conversation
     * only for a contact with a user id when a matching conversation was found.
     */
    public static class ContactContainer implements Serializable
    {

        public ConversationContainer conversation;
        public ImojiContact contact;
    }

    /**
     * participantNames maps user ids to display names: the selected imoji contacts plus the row's
     * own contact.
     */
    public static class ConversationContainer implements Serializable
    {

        public Conversation conversation;
        public Map<String, String> participantNames;
    }

    /**
     * Shows search results as list rows. imageTasks is keyed by view holder so a recycled row can
     * cancel its pending image job. conversationRequests caches each conversation's finished image
     * request for reuse on later binds. contactSearchTask holds the latest query so the next call
     * can cancel it.
     */
    static class TokenContactsAdapter extends FilteredArrayAdapter<ContactContainer> {
        final ComposeMessageFragment fragment;
        private LayoutInflater inflater;
        private Map<ViewHolder, AsyncTask<Void, Void, RequestCreator>> imageTasks;
        private AsyncTask<String, Void, List<ContactContainer>> contactSearchTask;
        Map<Conversation, RequestCreator> conversationRequests;

        public TokenContactsAdapter(ComposeMessageFragment fragment, Context context, int resourceId, List objects) {
            super(context, resourceId, objects);
            this.fragment = fragment;
            inflater = LayoutInflater.from(context);
            imageTasks = new HashMap<>();
            conversationRequests = new HashMap<>();
        }

        @Override
        protected boolean keepObject(ContactContainer o, String query) {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // A fresh row inflates the layout and stores its holder in the tag; a recycled row
            // reuses the holder found there.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.contacts_list_item, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final ContactContainer o = getItem(position);
            final ImojiContact contact = o.contact;

            // cancel previous image background thread if needed
            if (imageTasks.containsKey(viewHolder)) {
                // Stops an earlier conversation-image job for this recycled row so it cannot later
                // draw a different row's image. A cancelled AsyncTask never reaches onPostExecute,
                // so its result is neither shown nor cached.
                imageTasks.get(viewHolder).cancel(false);
            }

            if (o.conversation != null) {
                final Conversation conversation = o.conversation.conversation;

                // A cached request is reused, so the conversation image is built in the background
                // only once; it then loads straight into the row.
                if (conversationRequests.containsKey(conversation)) {
                    conversationRequests.get(conversation).into(viewHolder.profileImage);
                } else {

                    // working in the background to do the image generation
                    AsyncTask<Void, Void, RequestCreator> task = new AsyncTask<Void, Void, RequestCreator>() {

                        @Override
                        protected RequestCreator doInBackground(Void... voids) {
                            conversation.getParticipants();
                            // Builds the conversation image request off the main thread. The
                            // transformation outlines the bitmap in black, and its key gives
                            // Picasso a separate cache entry for outlined images. The source
                            // bitmap is recycled because a new one is returned in its place.
                            return ProfileUtils.loadConversationImage(
                                    fragment.getActivity(),
                                    conversation).transform(new Transformation() {
                                @Override
                                public Bitmap transform(Bitmap bitmap) {
                                    Bitmap outlined = new ImojiOutline(fragment.getActivity(), bitmap, Color.BLACK).createOutline();
                                    bitmap.recycle();
                                    return outlined;
                                }

                                @Override
                                public String key() {
                                    return "outline_" + Color.BLACK;
                                }
                            });
                        }

                        @Override
                        protected void onPostExecute(RequestCreator creator) {
                            // assign image to imageview on main thread
                            conversationRequests.put(conversation, creator);
                            // The request is cached before the cancellation check; the check
                            // decides only whether it is drawn.
                            if (!isCancelled()) {
                                creator.into(viewHolder.profileImage);
                            }
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    // save a reference to the async task so we can cancel it later if needed
                    imageTasks.put(viewHolder, task);
                }

                // The title joins all participant names, for example {u1=Ann, u2=Bo} gives "Ann,
                // Bo", in the map's iteration order. The phone fields are blanked because a
                // recycled row may still show a contact's values.
                viewHolder.name.setText(Joiner.on(", ").join(o.conversation.participantNames.values()));
                viewHolder.onImoji.setVisibility(View.VISIBLE);
                viewHolder.phone.setText("");
                viewHolder.phoneType.setText("");
            } else if (contact != null) {
                viewHolder.name.setText(contact.displayName);
                String formattedPhone = contact.number;
                try {
                    // The stored number is parsed with the device's default country as its region
                    // and shown in national format; if parsing fails, the raw stored string is
                    // shown unchanged.
                    Phonenumber.PhoneNumber pn = PhoneNumberUtil.getInstance().parse(contact.number,
                            Locale.getDefault().getCountry());
                    formattedPhone = PhoneNumberUtil.getInstance().format(pn,
                            PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
                } catch (NumberParseException e) {
                    // keep the number as stored
                }
                viewHolder.phone.setText(formattedPhone);
                viewHolder.profileImage.setVisibility(View.VISIBLE);
                viewHolder.phoneType.setText(contact.phoneType);

                // INVISIBLE rather than GONE keeps the badge's space, so rows with and without it
                // line up.
                if (contact.userId != null && !contact.userId.isEmpty()) {
                    viewHolder.onImoji.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.onImoji.setVisibility(View.INVISIBLE);
                }

                // Loads the contact's photo, or a default picture when photoUri is null, applies
                // the same black outline, then scales it into a square of PROFILE_IMAGE_SIZE
                // without cropping.
                RequestCreator request = (contact.photoUri != null ?
                        Picasso.with(getContext()).load(contact.photoUri) :
                        Picasso.with(getContext())
                                .load(R.drawable.ic_default_profile_pic));

                request.transform(new Transformation() {
                    @Override
                    public Bitmap transform(Bitmap bitmap) {
                        Bitmap outlined = new ImojiOutline(getContext(), bitmap, Color.BLACK).createOutline();
                        bitmap.recycle();
                        return outlined;
                    }

                    @Override
                    public String key() {
                        return "outline_" + Color.BLACK;
                    }
                }).resize(Constants.PROFILE_IMAGE_SIZE, Constants.PROFILE_IMAGE_SIZE).centerInside().into(viewHolder.profileImage);
            } else {
                // Rows from search always carry a contact, so only an item with neither field set
                // reaches this.
                throw new IllegalStateException("hmm..either the contact must be set, or the conversation");
            }

            return convertView;
        }

        public void search(String query) {
            if (contactSearchTask != null) {
                // cancel(true) may interrupt the running query, and a cancelled task skips
                // onPostExecute, so a stale result never replaces newer rows.
                contactSearchTask.cancel(true);
            }
            // length() >= 0 holds for any string, so only a null query is skipped.
            if (query != null && query.length() >= 0) {
                contactSearchTask = new AsyncTask<String, Void, List<ContactContainer>>() {
                    @Override
                    protected List<ContactContainer> doInBackground(String... params) {
                        String query = params[0];
                        List<ContactContainer> results = new ArrayList<>();

                        Log.d(ComposeMessageFragment.LOG_TAG, "query: " + query);
                        List<ImojiContact> contacts;
                        // A non-empty query is a case-insensitive prefix match: "bo" yields
                        // display_name LIKE 'bo%', matching both "Bob" and "bonnie", ordered by
                        // name. Any % or _ typed by the user acts as a SQL wildcard. An empty
                        // query lists only contacts with a user id, ordered by name.
                        if (!query.isEmpty()) {
                            contacts = new Select().from(ImojiContact.class)
                                    .where("display_name LIKE ? " +
                                            " COLLATE NOCASE ORDER BY display_name", query + "%")
                                    .execute();
                        } else {
                            contacts = new Select().from(ImojiContact.class)
                                    .where("user_id IS NOT NULL")
                                    .orderBy("display_name")
                                    .execute();
                        }

                        // Each candidate gets a fresh map seeded with the selected imoji contacts.
                        // With Ann (u1) selected and candidate Bo (u2), the ids [u1, u2] go to the
                        // messaging client, and the first conversation returned becomes the row's
                        // conversation. A candidate who is already selected adds no new key. A
                        // phone-only candidate gets no conversation.
                        for (ImojiContact contact : contacts) {
                            Map<String, String> participantNames = new HashMap<String, String>();
                            ContactContainer container = new ContactContainer();
                            // get conversation participants
                            for (ContactContainer c : fragment.selectedContacts) {
                                participantNames.put(c.contact.getUserId(), c.contact.displayName);
                            }

                            if (contact.getUserId() != null && !contact.getUserId().isEmpty()) {
                                participantNames.put(contact.getUserId(), contact.displayName);

                                List<Conversation> conversations = Utils.getLayerClient()
                                        .getConversationsWithParticipants(new ArrayList<String>(participantNames.keySet()));

                                if (conversations != null && !conversations.isEmpty()) {
                                    container.conversation = new ConversationContainer();
                                    container.conversation.conversation = conversations.get(0);
                                    container.conversation.participantNames = participantNames;
                                    Log.d(ComposeMessageFragment.LOG_TAG, "found a conversation with participants: " + participantNames.values().toString());
                                }
                            }
                            container.contact = contact;
                            results.add(container);
                        }
                        return results;
                    }

                    @Override
                    protected void onPostExecute(List<ContactContainer> contacts) {
                        updateResults(contacts);
                    }

                    protected void updateResults(List<ContactContainer> contacts) {
                        // Replaces every current item with this query's rows; an empty result
                        // empties the list.
                        if (!isCancelled()) {
                            clear();
                            addAll(contacts);
                        }
                    }
                }.execute(query);
            }
        }
    }

    /**
     * Holds one row's views and serves as the key in imageTasks. It keeps Object's equals and
     * hashCode, so each holder is its own key.
     */
    static class ViewHolder
    {

        CustomTextView name;
        ImageView onImoji;
        CustomTextView phone;
        CustomTextView phoneType;
        ImageView profileImage;

        public ViewHolder(View view)
        {
            ButterKnife.inject(this, view);
        }
    }
}
