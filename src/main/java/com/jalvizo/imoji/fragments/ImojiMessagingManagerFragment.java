/*
 * Runs a messaging screen built from child fragments: a composer for choosing recipients of a new
 * chat, a message view for one conversation, and a keyboard. The fragment arguments decide in
 * onActivityCreated whether the composer or the message view is shown first. After that, bus
 * events swap the children while keeping two stacks in step: the selected conversations and their
 * participant-name maps. A first sent message switches to the message view only once the matching
 * conversation has also arrived, whichever of the two events comes last. Incoming messages for a
 * conversation that is not open and has unread messages show a banner whose data loads off the
 * main thread; tapping it switches to that conversation.
 */
package com.jalvizo.imoji.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.activeandroid.query.Select;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.jalvizo.imoji.Constants;
import com.jalvizo.imoji.ImojiApplication;
import com.jalvizo.imoji.MainActivity;
import com.jalvizo.imoji.ProfileUtils;
import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.fragments.messaging.ComposeMessageFragment;
import com.jalvizo.imoji.fragments.messaging.ConvoInfoFragment;
import com.jalvizo.imoji.fragments.messaging.KeyboardFragment;
import com.jalvizo.imoji.fragments.messaging.MessageFragment;
import com.jalvizo.imoji.messaging.MessageUtil;
import com.jalvizo.imoji.models.ImojiContact;
import com.jalvizo.imoji.renderscript.ImojiOutline;
import com.jalvizo.imoji.util.ToolbarUtils;
import com.jalvizo.imoji.util.Utils;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.Message;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ImojiMessagingManagerFragment extends BaseFragment {
    public static final String TAG = ImojiMessagingManagerFragment.class.getSimpleName();
    final static String LOG_TAG = ImojiMessagingManagerFragment.class.getSimpleName();
    final static String PARTICIPANT_NAMES_BUNDLE_ARG_KEY = "PARTICIPANT_NAMES_BUNDLE_ARG_KEY";
    final static String MESSAGE_PARTICIPANTS_BUNDLE_ARG_KEY = "MESSAGE_PARTICIPANTS_BUNDLE_ARG_KEY";
    final static String IS_NEW_CONVO_BUNDLE_ARG_KEY = "IS_NEW_CONVO_BUNDLE_ARG_KEY";
    final static String CONVO_ID_BUNDLE_ARG_KEY = "CONVO_ID_BUNDLE_ARG_KEY";
    /**
     * Despite its name, this key is used only for saved instance state: the toolbar title written
     * on save and re-applied in onActivityCreated on restore.
     */
    final static String TOOLBAR_TITLE_BUNDLE_ARG_KEY = "TOOLBAR_TITLE_BUNDLE_ARG_KEY";
    final static String SELECTED_CONVO_INSTANCE_STATE = "SELECTED_CONVO_INSTANCE_STATE";
    final static String SELECTED_PARTICIPANTS_INSTANCE_STATE = "SELECTED_PARTICIPANTS_INSTANCE_STATE";

    /**
     * Bound in onCreateView and nulled in onDestroyView. It is also the parent used to inflate the
     * notification banner, and its id is the container the banner is shown in.
     */
    FrameLayout mComposerContainer;

    /**
     * Null for a new chat. Otherwise it comes from the arguments, and switchToConversation later
     * overwrites it.
     */
    private Uri mConvoId;

    private ComposeMessageFragment mComposeFragment;
    private MessageFragment mMessageFragment;

    private Toolbar mToolbar;
    /**
     * The latest FirstMessageSent event, kept until the conversation with its convoId shows up in
     * mConversationMap. showConversation reads it without a null check, so both of its callers
     * make sure it is set first.
     */
    private Events.MessagingKeyboardEvent.FirstMessageSent mFirstMessageSentEvent;

    /**
     * Parallel to mConversations: entry i here holds the participant names of conversation i. Both
     * are pushed and popped together, and getLast() is the current selection.
     */
    private LinkedList<HashMap<String, String>> mParticipants;
    /**
     * Conversations received from the client, keyed by id, so a pending first message can find its
     * conversation. A duplicate id replaces the earlier entry.
     */
    private Map<Uri, Conversation> mConversationMap;
    private LinkedList<com.calroto.sdk.messaging.Conversation> mConversations;
    /**
     * Contacts picked in the composer. They supply the toolbar title after sending when no
     * conversation was selected.
     */
    private LinkedList<ImojiContact> mParticipantsInfo;
    boolean mIsNewConvo;
    /**
     * Set only by switchToConversation and written to the saved state.
     */
    private ArrayList<String> mParticipantNames;

    KeyboardFragment mKeyboardFragment;

    /**
     * New-chat variant: there is no conversation id, so mConvoId stays null and onActivityCreated
     * shows the composer.
     */
    public static ImojiMessagingManagerFragment newInstance() {
        ImojiMessagingManagerFragment fragment = new ImojiMessagingManagerFragment();
        Bundle args = new Bundle();
        args.putBoolean(IS_NEW_CONVO_BUNDLE_ARG_KEY, true);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens an existing conversation. The participant names become the toolbar title and are
     * passed to the message view.
     */
    public static ImojiMessagingManagerFragment newInstance(Uri convoId, ArrayList<String> participants) {
        ImojiMessagingManagerFragment fragment = new ImojiMessagingManagerFragment();
        Bundle args = new Bundle();
        args.putParcelable(CONVO_ID_BUNDLE_ARG_KEY, convoId);
        args.putStringArrayList(PARTICIPANT_NAMES_BUNDLE_ARG_KEY, participants);
        args.putBoolean(IS_NEW_CONVO_BUNDLE_ARG_KEY, false);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // getArguments() is used without a null check, so the fragment must be created through one
        // of the newInstance methods.
        mIsNewConvo = args.getBoolean(IS_NEW_CONVO_BUNDLE_ARG_KEY);
        mConvoId = args.getParcelable(CONVO_ID_BUNDLE_ARG_KEY);
        // The collections are created fresh here, so the event handlers can use them before any
        // state is restored.
        mConversations = new LinkedList<com.calroto.sdk.messaging.Conversation>();
        mParticipants = new LinkedList<HashMap<String, String>>();
        mParticipantsInfo = new LinkedList<ImojiContact>();
        mConversationMap = new HashMap<Uri, com.calroto.sdk.messaging.Conversation>();

        // Restore state if possible
        if (savedInstanceState != null) {
            // Restoring needs an authenticated client, because only conversation ids were saved
            // and they must be looked up again. Otherwise both stacks stay empty and the saved
            // selection is dropped.
            Collection<Uri> restoredConvoIds = savedInstanceState.getParcelableArrayList(SELECTED_CONVO_INSTANCE_STATE);
            if (Utils.hasLayerClient() && Utils.getLayerClient().isAuthenticated()) {
                mConversations = new LinkedList<>(Utils.getLayerClient().getConversations(restoredConvoIds));

                Collection<HashMap<String, String>> restoredParticipants =
                        (Collection<HashMap<String, String>>) savedInstanceState.getSerializable(SELECTED_PARTICIPANTS_INSTANCE_STATE);
                // The saved participants are the serialized mParticipants list, so the cast
                // matches what onSaveInstanceState wrote.
                mParticipants = new LinkedList<>(restoredParticipants);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_imoji_messaging_manager, container, false);
        // Fills mComposerContainer through the generated injector.
        ButterKnife.inject(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The toolbar methods below dereference mToolbar. They run from onActivityCreated, which
        // the fragment lifecycle calls after this method.
        mToolbar = getToolbar();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only add the compose fragment if this is for a new chat
        // If the activity was just created, we need to show the associated convo (if exists)
        if (savedInstanceState == null) {
            // Publishes the conversation as a sticky event, so subscribers that register later
            // still receive it.
            if (mConvoId != null) {
                Conversation conversation = Utils.getLayerClient().getConversation(mConvoId);
                Events.Layer.TempMessageConversation event = new Events.Layer.TempMessageConversation();
                event.conversation = conversation;
                EventBus.getDefault().postSticky(event);

                // More than two participants counts as a group chat.
                boolean isGroupChat = conversation.getParticipants().size() > 2;
                if (isGroupChat) {
                    ConvoInfoFragment.newInstance(mConvoId);
                }
            }

            // In a first creation, a new chat gets the composer and the "new chat" toolbar, while
            // an existing chat goes straight to its message view. The keyboard is added in both
            // cases.
            if(mIsNewConvo) {
                showComposeFragment();
                setupNewChatToolbar();

            } else {
                // auto-select conversation
                Bundle args = getArguments();
                ArrayList<String> p = args.getStringArrayList(PARTICIPANT_NAMES_BUNDLE_ARG_KEY);

                Uri convoId = getArguments().getParcelable(CONVO_ID_BUNDLE_ARG_KEY);
                showMessageFragment(convoId, p);
                configureToolbar(p);
            }

            showKeyboardFragment();

        } else {
            // On restore, the child fragment manager has already recreated the children, so only
            // the references are looked up again. A container with no child gives null.
            mComposeFragment = (ComposeMessageFragment) getChildFragmentManager().findFragmentById(R.id.composer_container);
            mKeyboardFragment = (KeyboardFragment) getChildFragmentManager().findFragmentById(R.id.keyboard_container);
            mMessageFragment = (MessageFragment) getChildFragmentManager().findFragmentById(R.id.messaging_container);

            // The toolbar is first reset to the new-chat look, and then the saved title, if any,
            // replaces the default title.
            setupNewChatToolbar();
            String title = savedInstanceState.getString(TOOLBAR_TITLE_BUNDLE_ARG_KEY, null);
            if (title != null) {
                ToolbarUtils.setCustomTitle(getActivity(), mToolbar, title, Gravity.CENTER);
            }
        }
    }

    private void showComposeFragment() {
        // Uses add rather than replace, so the composer sits on top of whatever the container
        // already holds.
        mComposeFragment = ComposeMessageFragment.newInstance();
        getChildFragmentManager()
                .beginTransaction()
                .add(R.id.composer_container, mComposeFragment)
                .commit();

    }

    private void showKeyboardFragment() {
        mKeyboardFragment = KeyboardFragment.newInstance();
        // Replace with a tag, so the keyboard can be looked up by KeyboardFragment.TAG.
        getChildFragmentManager().beginTransaction().replace(R.id.keyboard_container, mKeyboardFragment, KeyboardFragment.TAG).commit();
    }

    private void showMessageFragment(Uri convoId, ArrayList<String> p) {
        mMessageFragment = MessageFragment.newInstanceForConversation(convoId, p);
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.messaging_container, mMessageFragment, MessageFragment.TAG)
                .commit();
        // Runs the replacement right away instead of on a later main-loop pass, so the new message
        // view is in place when the caller goes on.
        getChildFragmentManager().executePendingTransactions();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only ids are stored; onCreate looks the conversations up again through the client.
        ArrayList<Uri> convoIds = new ArrayList<Uri>();
        for (com.calroto.sdk.messaging.Conversation conversation : mConversations) {
            convoIds.add(conversation.getId());
        }

        outState.putParcelableArrayList(SELECTED_CONVO_INSTANCE_STATE, convoIds);
        outState.putSerializable(SELECTED_PARTICIPANTS_INSTANCE_STATE, mParticipants);
        outState.putStringArrayList(MESSAGE_PARTICIPANTS_BUNDLE_ARG_KEY, mParticipantNames);
        // Saving the current title lets a restore show the same participants or new-chat title.
        outState.putString(TOOLBAR_TITLE_BUNDLE_ARG_KEY, ToolbarUtils.getTitle(mToolbar));

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        // When the fragment is leaving, rather than just pausing, the toolbar is put back to
        // visible at offset 0 and the info drawer is closed, so the next screen does not inherit
        // them.
        if (isRemoving()) {
            mToolbar.setVisibility(View.VISIBLE);
            // Clears any listener left by an earlier toolbar animation before animating back to 0.
            mToolbar.animate().translationY(0).setListener(null);
            hideNavigation();
        }
        super.onPause();
    }

    private void showConversation(Uri convoId, ArrayList<String> participants) {
        // Returns early when not resumed, leaving the pending event and the map as they are, so a
        // later OnConversationReceived can retry the switch.
        if (!isAdded() || !isResumed()) return;

        if (mComposeFragment != null) {
            getChildFragmentManager().beginTransaction().remove(mComposeFragment).commit();
            // The composer is removed at once, before the message view replaces the messaging
            // container.
            getChildFragmentManager().executePendingTransactions();
            mComposeFragment = null;
            getToolbar().setVisibility(View.VISIBLE);
            getToolbar().animate().setListener(null).translationY(0);
        }

        showMessageFragment(convoId, participants);
        // Both callers pass the event's own names, so this title matches the participants that
        // were passed in.
        configureToolbar(mFirstMessageSentEvent.participantNames);

        // Cleared so that entries received before this switch cannot match a later first-message
        // check.
        mConversationMap.clear();
    }

    public void onEventMainThread(Events.NavigationDrawer.Opened event) {
    }

    /**
     * One half of a handshake with OnConversationReceived: this event supplies the convoId, the
     * other supplies the conversation, and whichever comes second triggers the switch.
     */
    public void onEventMainThread(Events.MessagingKeyboardEvent.FirstMessageSent event) {
        Log.d(LOG_TAG, "sent first message event");
        mFirstMessageSentEvent = event;

        if (mConversationMap != null && mConversationMap.containsKey(mFirstMessageSentEvent.convoId)) {
            // Clear the message compose view, and show the messaging view
            ImojiApplication.getInstance().getNavigation().navigateTo(MessageFragment.TAG);
            showConversation(mFirstMessageSentEvent.convoId, mFirstMessageSentEvent.participantNames);
        }
    }

    /**
     * Creates the map lazily if needed, then checks whether this conversation completes a pending
     * first-message switch.
     */
    public void onEventMainThread(Events.Layer.OnConversationReceived event) {
        if (mConversationMap == null) {
            mConversationMap = new HashMap<Uri, com.calroto.sdk.messaging.Conversation>();
        }
        mConversationMap.put(event.conversation.getId(), event.conversation);

        // When a conversation is recently created, grab the reference here and swap
        // the compose view with the messaging view
        if (mFirstMessageSentEvent != null && mConversationMap.containsKey(mFirstMessageSentEvent.convoId)) {
            // Clear the message compose view, and show the messaging view
            ImojiApplication.getInstance().getNavigation().navigateTo(MessageFragment.TAG);
            showConversation(mFirstMessageSentEvent.convoId, mFirstMessageSentEvent.participantNames);
        }
    }




    public void onEventMainThread(Events.ComposeMessage.ContactSelected event) {
        // Adding a recipient records the contact and takes any shown conversation view out of its
        // container.
        mParticipantsInfo.add(event.contact);

        if (mMessageFragment != null) {
            getChildFragmentManager()
                    .beginTransaction()
                    .remove(mMessageFragment)
                    .commit();
        }
    }

    public void onEventMainThread(Events.ComposeMessage.ContactRemoved event) {
        mParticipantsInfo.remove(event.contact);

        // When the last picked contact is removed and conversations were selected, the most recent
        // one comes back. For example, with A and then B selected, adding and then removing a
        // contact shows B again.
        if (mParticipantsInfo.isEmpty() && !mConversations.isEmpty()) {
            com.calroto.sdk.messaging.Conversation convo = mConversations.getLast();
            HashMap<String, String> participants = mParticipants.getLast();

            showMessageFragment(convo.getId(),
                    new ArrayList<>(participants.values()));
        }
    }

    public void onEventMainThread(Events.ComposeMessage.ConversationSelected event) {
        // The conversation and a copy of its names are pushed together, keeping the two stacks
        // aligned. The copy protects the stack from later changes to the event's map.
        if (!isAdded() || !isResumed()) return;
        Log.d(LOG_TAG, "convo selected: " + event.conversation + " participants: " + event.participantNames.toString());
        mConversations.add(event.conversation);
        mParticipants.add(new HashMap<>(event.participantNames));

        // The names come from HashMap values, so their order follows the map, not the order
        // participants were added.
        showMessageFragment(event.conversation.getId(),
                new ArrayList<>(event.participantNames.values()));
    }

    public void onEventMainThread(Events.ComposeMessage.ConversationRemoved event) {
        // Both stacks are popped together, and only when both are non-empty. This runs before the
        // resumed check so the stacks stay in step even when the view cannot be updated.
        if (!mConversations.isEmpty() && !mParticipants.isEmpty()) {
            mConversations.removeLast();
            mParticipants.removeLast();
        }

        if (!isAdded() || !isResumed()) return;

        // Falls back to the previous selection. For example, with [A, B] removing one shows A;
        // with [A] removing it leaves no selection, so the message view is removed.
        if (!mConversations.isEmpty()) {
            Log.d(LOG_TAG, "convo replaced with old");
            com.calroto.sdk.messaging.Conversation convo = mConversations.getLast();
            HashMap<String, String> participants = mParticipants.getLast();

            showMessageFragment(convo.getId(),
                    new ArrayList<>(participants.values()));
        } else if (mMessageFragment != null) {
            Log.d(LOG_TAG, "convo removed");
            getChildFragmentManager()
                    .beginTransaction()
                    .remove(mMessageFragment)
                    .commit();
        }
    }

    /**
     * A plain onEvent, so it runs on the posting thread; the banner work is handed to an
     * AsyncTask.
     */
    public void onEvent(Events.Layer.OnMessageReceived event) {
        Message msg = event.message;
        boolean isOpen = event.isOpen;

        // Skip this If convo already open
        // Don't notify if convo has already been read as well
        if (isOpen == true || Utils.getLayerClient().getUnreadMessageCount(msg.getConversation()) <= 0) {
            // Nothing is shown when the conversation is already open or its unread count is zero
            // or less.
            return;
        }

        showNotification(msg);
    }

    /**
     * Loads the sender's display data in the background, then builds and shows a banner on the
     * main thread. It holds the message, which the tap handler uses later.
     */
    class LoadProfileImageTask extends AsyncTask<Message, Void, ProfileUtils.UserProfile> {
        final private Message mMessage;
        final private ImojiMessagingManagerFragment mFragment;

        LoadProfileImageTask(ImojiMessagingManagerFragment fragment, Message message) {
            mMessage = message;
            mFragment = fragment;
        }

        @Override
        protected ProfileUtils.UserProfile doInBackground(Message... params) {
            // params[0] is the same message as mMessage, since showNotification passes it both
            // ways.
            return loadProfile(params);
        }

        protected ProfileUtils.UserProfile loadProfile(Message... params) {

            // Messages sent by the current user give null, which showNotificationPanel treats as
            // nothing to show.
            Message msg = params[0];
            // No notification for own messages
            if (msg.getSentByUserId().equals(Utils.getCurrentUser().userId)) {
                return null;
            }

            ProfileUtils.UserProfile userProfile = new ProfileUtils.UserProfile();
            // Only builds the photo request; the image is loaded and decoded when into() runs on
            // the banner's view.
            RequestCreator creator = ProfileUtils.loadProfilePhoto(mFragment.getActivity(), msg.getConversation(),
                    msg.getSentByUserId());
            // A local database lookup of the sender by user id; the result is null if the sender
            // is not stored.
            ImojiContact contact = new Select().from(ImojiContact.class)
                    .where("user_id=?", msg.getSentByUserId())
                    .executeSingle();
            String name = ProfileUtils.getDisplayName(msg.getSentByUserId(),
                    msg.getConversation());
            userProfile.name = name;
            userProfile.contact = contact;
            userProfile.photoRequest = creator;

            return userProfile;
        }

        @Override
        protected void onPostExecute(ProfileUtils.UserProfile userProfile) {
            showNotificationPanel(userProfile);
        }

        protected void showNotificationPanel(ProfileUtils.UserProfile profile) {
            // The result may arrive after the fragment has paused, so a banner is built only while
            // it is resumed.
            if (!mFragment.isResumed() || profile == null) return;

            // Create Crouton
            View view = LayoutInflater.from(mFragment.getActivity())
                    .inflate(R.layout.app_notification_panel,
                            mFragment.mComposerContainer, false);

            // Update overlay color
            int color = ProfileUtils.getSavedProfileColor() & 0x38FFFFFF;
            // The mask keeps the RGB bits and caps alpha at 0x38. For example, an opaque
            // 0xFF3366CC becomes 0x383366CC, about 22% opacity over the banner.
            View overlay = ButterKnife.findById(view, R.id.overlay);
            overlay.setBackgroundColor(color);

            if (profile.photoRequest != null) {
                ImageView profilePhotoImageView = (ImageView) ButterKnife.findById(view, R.id.iv_notif_profile_photo);
                profile.photoRequest.transform(new Transformation() {


                    // Outlines the photo in white and recycles the source bitmap, handing only the
                    // new bitmap back to the image loader.
                    @Override
                    public Bitmap transform(Bitmap bitmap) {
                        ImojiOutline outline = new ImojiOutline(mFragment.getActivity(), bitmap,
                                Color.WHITE);
                        Bitmap res = outline.createOutline();
                        bitmap.recycle();
                        return res;
                    }

                    @Override
                    public String key() {
                        // The key is the same for every outlined image, so cached results of this
                        // transform are shared across requests for the same photo.
                        return "outline_" + Color.WHITE;
                    }
                }).into(profilePhotoImageView);
            }
            TextView tvMessage = (TextView) ButterKnife.findById(view, R.id.tv_notif_message);
            // The title falls back from the stored contact's name, to the resolved display name,
            // to "A friend".
            tvMessage.setText(profile.contact != null ? profile.contact.displayName :
                    profile.name != null ? profile.name : "A friend");

            TextView tvMessageSubtitle = (TextView) ButterKnife.findById(view, R.id.tv_notif_message_subtitle);
            tvMessageSubtitle.setText(mFragment.getString(R.string.sent_you_a_message));

            TextView tvBadge = (TextView) ButterKnife.findById(view, R.id.tv_badge);
            // The badge shows the unread count at the moment the banner is built; it does not
            // update afterwards.
            tvBadge.setText(String.valueOf(Utils.getLayerClient().getUnreadMessageCount(mMessage.getConversation())));

            // The banner is placed in the composer_container view and shown for 5000 ms.
            final Crouton crouton = Crouton.make(mFragment.getActivity(), view,
                    R.id.composer_container,
                    new Configuration.Builder().setDuration(5000).build());

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(LOG_TAG, "on go to convo");
                    // A tap first sets up the conversation with the view offset, then
                    // showMessagingView animates it back into place, and then the banner hides.
                    mFragment.switchToConversation(mMessage.getConversation().getId(),
                            MessageUtil.getParticipantNames(mMessage.getConversation()));
                    mFragment.mKeyboardFragment.setConversation(mMessage.getConversation());
                    mFragment.showMessagingView();
                    crouton.hide();
                }
            });
            crouton.show();
        }
    }

    public void showNotification(Message msg) {
        // Uses the thread pool, so the banner load is not queued behind other AsyncTasks on the
        // default serial executor.
        new LoadProfileImageTask(this, msg).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, msg);
    }


    public void onEventMainThread(Events.MessagingKeyboardEvent.OnMessageSent event) {
        // Runs only once per composer: the composer is removed and the reference cleared, so later
        // sent messages skip this block.
        if (mComposeFragment != null) {
            getChildFragmentManager().beginTransaction().remove(mComposeFragment).commit();
            mComposeFragment = null;

            // Configure toolbar title here
            if (mParticipants != null && mParticipants.size() > 0) {
                // The title comes from the most recently selected conversation. Otherwise it uses
                // the first word of each picked contact's display name, so contacts named "A B"
                // and "C D" give the title "A, C".
                HashMap<String, String> participants = mParticipants.getLast();
                configureToolbar(new ArrayList(participants.values()));

            } else if (mParticipantsInfo != null && mParticipantsInfo.size() > 0) {
                ArrayList<String> participantNames = new ArrayList();
                for (ImojiContact contact : mParticipantsInfo) {
                    List<String> names = Splitter.on(" ").splitToList(contact.getDisplayName());
                    if (!names.isEmpty()) {
                        participantNames.add(names.get(0));
                    }
                }
                configureToolbar(participantNames);

            }
            hideNavigation();
        }
    }

    public void onEvent(Events.OnInboxConversationSelected event) {
    }

    /**
     * Paired with switchToConversation, which offsets the view by SLIDE_IN_OFFSET; animating back
     * to 0 makes the view slide in.
     */
    final void showMessagingView() {
        ImojiApplication.getInstance().getNavigation().navigateTo(MessageFragment.TAG);
        getView().animate().translationY(0).start();
    }


    final void switchToConversation(Uri convoId, ArrayList<String> participantNames) {
        mConvoId = convoId;

        // The message view replaces its container before the composer is removed. The id and names
        // are stored so that a later save can record them.
        showMessageFragment(convoId, participantNames);
        if (mComposeFragment != null) {
            getChildFragmentManager().beginTransaction().remove(mComposeFragment).commit();
            mComposeFragment = null;
        }

        mParticipantNames = participantNames;

        configureToolbar(participantNames);

        getView().setTranslationY(Constants.SLIDE_IN_OFFSET);
    }


    private void setupNewChatToolbar() {
        // The menu is cleared, so the group info item from configureToolbar does not stay. The
        // back button pops the host's back stack.
        mToolbar.getMenu().clear();
        ToolbarUtils.setCustomTitle(getActivity(), mToolbar, getString(R.string.new_chat),
                Gravity.CENTER);
        mToolbar.setNavigationIcon(R.drawable.message_thread_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();

            }
        });

    }

    /**
     * participantNames must be non-null, since its size is read before the later null check. With
     * three or more names the info menu is added; with two or fewer it is not.
     */
    private void configureToolbar(ArrayList<String> participantNames) {
        mToolbar.setNavigationIcon(R.drawable.message_thread_back);
        // Tints the back icon white, whatever color the drawable has.
        mToolbar.getNavigationIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        mToolbar.getMenu().clear();
        if (participantNames.size() > 2) {
            mToolbar.inflateMenu(R.menu.message_fragment_menu);
            mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // The info item opens the drawer on the end side; hideNavigation closes that
                    // drawer again.
                    if (menuItem.getItemId() == R.id.action_get_info) {
                        ((MainActivity) getActivity()).getDrawerLayout()
                                .openDrawer(Gravity.END);
                        return true;
                    }
                    return false;
                }
            });
        }

        ToolbarUtils.styleToolbar(mToolbar);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click may arrive after the fragment is detached, when getFragmentManager()
                // would no longer be usable.
                if (!isAdded()) return;
                Log.d(LOG_TAG, "hide navigation");
                hideNavigation();
                getFragmentManager().popBackStack();
            }
        });

        // Names are joined with ", ", so ["A", "B", "C"] gives "A, B, C", and an empty list gives
        // an empty title.
        CharSequence title = participantNames != null && !participantNames.isEmpty() ?
                Joiner.on(", ").join(participantNames) : "";
        ToolbarUtils.setCustomTitle(getActivity(), mToolbar,
                title.toString(), Gravity.CENTER);

    }

    /**
     * Closes the conversation info drawer that the toolbar's info item opens, so it does not stay
     * open over the screen shown next.
     */
    final void hideNavigation() {
        ((MainActivity) getActivity()).getDrawerLayout().closeDrawer(Gravity.END);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears mComposerContainer so the view is not held after it is destroyed.
        ButterKnife.reset(this);
    }

    @Override
    protected String getLogTag() { return LOG_TAG; }
}
