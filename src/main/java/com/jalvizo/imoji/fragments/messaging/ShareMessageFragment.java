package com.jalvizo.imoji.fragments.messaging;

import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.jalvizo.imoji.ProfileUtils;
import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.fragments.BaseFragment;
import com.jalvizo.imoji.text.PayloadImageSpan;
import com.jalvizo.imoji.util.ToolbarUtils;
import com.jalvizo.imoji.util.Utils;
import com.jalvizo.imoji.widget.CustomButton;
import com.jalvizo.imoji.widget.CustomEditText;
import com.jalvizo.imoji.widget.recyclerview.DividerItemDecoration;
import com.jalvizo.imoji.widget.recyclerview.RecyclerItemClickListener;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.Message;

import java.util.Collections;
import java.util.List;

/**
 * Lets the user tap conversations into the recipients box, then sends a new message built from the
 * message at messageUri to each one.
 */
public class ShareMessageFragment extends BaseFragment {

    public static final String SIMPLE_NAME = ShareMessageFragment.class.getSimpleName();
    static final String TAG = ShareMessageFragment.class.getSimpleName();

    CustomButton sendButton;
    CustomEditText recipientsEdit;
    RecyclerView inboxList;

    /**
     * Read from the arguments in onCreate.
     */
    private Uri messageUri;
    /**
     * Scratch buffer: it gets one placeholder character carrying an image span, is appended to
     * recipientsEdit, then is cleared.
     */
    SpannableStringBuilder recipientsText;
    InboxAdapter inboxAdapter;

    public static ShareMessageFragment newInstance(Uri messageUri) {
        ShareMessageFragment fragment = new ShareMessageFragment();
        // create a bundle
        Bundle args = new Bundle();
        // Must match the key read back in onCreate.
        args.putParcelable("MESSAGE_URI_BUNDLE_ARG_KEY", messageUri);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when the fragment was built through newInstance.
        messageUri = (Uri) getArguments().getParcelable("MESSAGE_URI_BUNDLE_ARG_KEY");
        Log.d(TAG, "created Share Message fragment");

        // An existing builder is kept; it is emptied after every append anyway.
        if(recipientsText==null){
            recipientsText = new SpannableStringBuilder();
        }

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share_message, container, false);

        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onDestroyView () {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        //make sure the toolbar is fully shown
        getToolbar().animate().translationY(0).start();
        ToolbarUtils.setCustomTitle(getActivity(), getToolbar(), getString(R.string.share), Gravity.CENTER);
        // Not focusable, so recipients can only be added or removed by tapping inbox rows.
        recipientsEdit.setFocusable(false);

        // setup recycler view
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        inboxList.setLayoutManager(llm);
        // Each tap toggles that conversation as a recipient.
        inboxList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new ShareMessageFragment$1(this)));
        // add dividers between items
        ColorDrawable dividerColor = new ColorDrawable(ProfileUtils.getSavedProfileColor());
        inboxList.addItemDecoration(new DividerItemDecoration(getActivity(), dividerColor, false));

        // Load conversations
        loadConversations();
        // Show inbox immediately
        bindInboxAdapter();
    }

    /**
     * The Layer client may authenticate or bind after setupViews, so loading and binding are
     * retried here. loadConversations does nothing once the adapter exists.
     */
    public void onEventMainThread(Events.Layer.OnAuthSuccess event) {
        // Load conversations
        loadConversations();
        // Show inbox
        bindInboxAdapter();
    }

    public void onEventMainThread(Events.Layer.OnLayerBound event) {
        // Load conversations
        loadConversations();
        // Show inbox
        bindInboxAdapter();
    }

    /**
     * Loads the user conversations from Layer if user is authenticated and build Adapter
     */
    private void loadConversations() {
        // The adapter is built at most once, and only while attached; later events reuse it.
        if (isAdded() && inboxAdapter == null) {
            // Initialize the List if user is authenticated
            if (Utils.hasLayerClient() && Utils.getLayerClient().isAuthenticated()) {
                com.activeandroid.util.Log.d(getLogTag(), "authenticated, and user has " + Utils.getLayerClient().getConversations().size() + " convos");

                List<Conversation> conversations = Utils.getLayerClient().getConversations();
                // Sorts the client's list in place; the adapter is given that same list.
                Collections.sort(conversations, new ShareMessageFragment$2(this));

                inboxAdapter = new InboxAdapter(getActivity(), conversations);
                //don't show notification/read-unread badges
                inboxAdapter.setShowBadges(false);
            }
        }
    }

    /**
     * Binds the InboxAdapter to the inbox list once both exist
     */
    private void bindInboxAdapter() {
        // Either may be missing: the adapter before authentication, the list before onCreateView
        // or after onDestroyView.
        if (inboxAdapter != null && inboxList != null) {
            inboxList.setAdapter(inboxAdapter);
        }
    }

    /**
     * Only PayloadImageSpans in recipientsEdit count as recipients; each carries the Conversation
     * it stands for.
     */
    public void sendSharedMessage() {
       Message message = Utils.getLayerClient().getMessage(messageUri);
       PayloadImageSpan[] payloads = recipientsEdit.getText().getSpans(0, recipientsEdit.length(), PayloadImageSpan.class);
        //check that there are at least 1/more conversations to share the message with
        if(payloads!=null && payloads.length>0) {
            /**
             * SEND MESSAGE TO EACH RECIPIENT
             */
            for (PayloadImageSpan span : payloads) {
                //Create a new message with the same parts as the specified message
                Message messageCopy = Message.newInstance((Conversation) span.getPayload(), message.getMessageParts());
                // One new message per span, built from the original's message parts and sent into
                // that span's conversation.
                Utils.getLayerClient().sendMessage(messageCopy);
            }
            //task finished; notify
            Toast.makeText(getActivity(), "message shared", Toast.LENGTH_SHORT).show();
            getFragmentManager().popBackStack();
        } else {
            Toast.makeText(getActivity(), "no recipients selected", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_share_message, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }
}
