/*
 * Forwards an existing message to one or more conversations. newInstance stores the message Uri.
 * Once views are set up, the fragment loads the user's conversations, sorts them and shows them in
 * an inbox list, and it retries when authentication or client-binding events arrive. Tapping a row
 * toggles that conversation: selecting it resizes the contact photo in the background and appends
 * an image span holding the conversation to the non-focusable recipients field, and deselecting it
 * deletes that span. The send button then sends a copy of the message's parts to every
 * conversation found in the recipients spans.
 */
package com.jalvizo.imoji.fragments.messaging;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.jalvizo.imoji.Constants;
import com.jalvizo.imoji.ProfileUtils;
import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.fragments.BaseFragment;
import com.jalvizo.imoji.text.CustomLineHeightSpan;
import com.jalvizo.imoji.text.PayloadImageSpan;
import com.jalvizo.imoji.util.BitmapUtils;
import com.jalvizo.imoji.util.ToolbarUtils;
import com.jalvizo.imoji.util.Utils;
import com.jalvizo.imoji.widget.CustomButton;
import com.jalvizo.imoji.widget.CustomEditText;
import com.jalvizo.imoji.widget.recyclerview.DividerItemDecoration;
import com.jalvizo.imoji.widget.recyclerview.RecyclerItemClickListener;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.Message;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareMessageFragment extends BaseFragment {

    public static final String SIMPLE_NAME = ShareMessageFragment.class.getSimpleName();
    static final String TAG = ShareMessageFragment.class.getSimpleName();

    CustomButton sendButton;
    CustomEditText recipientsEdit;
    RecyclerView inboxList;

    /**
     * Uri of the existing message being shared, read from the arguments in onCreate.
     */
    private Uri messageUri;
    /**
     * Scratch builder: each recipient span is built here, appended to recipientsEdit, then
     * cleared, so it is empty between appends.
     */
    SpannableStringBuilder recipientsText;
    /**
     * Null until conversations are loaded; loadConversations creates it at most once, and the row
     * click listener reads its conversations by position.
     */
    InboxAdapter inboxAdapter;

    /**
     * The Uri is stored under the same key that onCreate reads back, so the two key strings must
     * stay identical.
     */
    public static ShareMessageFragment newInstance(Uri messageUri) {
        ShareMessageFragment fragment = new ShareMessageFragment();
        // create a bundle
        Bundle args = new Bundle();
        args.putParcelable("MESSAGE_URI_BUNDLE_ARG_KEY", messageUri);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageUri = (Uri) getArguments().getParcelable("MESSAGE_URI_BUNDLE_ARG_KEY");
        Log.d(TAG, "created Share Message fragment");

        // Created only when missing, so a second onCreate on the same instance keeps any pending
        // builder.
        if(recipientsText==null){
            recipientsText = new SpannableStringBuilder();
        }

        // Needed for onCreateOptionsMenu to be called for this fragment.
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
        // Not focusable, so the field cannot be typed into; its content comes only from recipient
        // spans added by tapping inbox rows.
        recipientsEdit.setFocusable(false);

        // setup recycler view
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        inboxList.setLayoutManager(llm);
        // Row taps toggle a conversation in or out of the recipients field.
        inboxList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new ToggleRecipientOnItemClick(this)));
        // add dividers between items
        ColorDrawable dividerColor = new ColorDrawable(ProfileUtils.getSavedProfileColor());
        // Dividers are drawn in the saved profile color.
        inboxList.addItemDecoration(new DividerItemDecoration(getActivity(), dividerColor, false));

        // Load conversations
        loadConversations();
        // Show inbox immediately
        bindInboxAdapter();
    }

    /**
     * Authentication may finish after setupViews; this retries the load and bind, and the load
     * does nothing if the adapter already exists.
     */
    public void onEventMainThread(Events.Layer.OnAuthSuccess event) {
        // Load conversations
        loadConversations();
        // Show inbox
        bindInboxAdapter();
    }

    /**
     * Same retry when the messaging client becomes bound.
     */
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
        // The fragment must be attached because getActivity is passed to the adapter, and the
        // adapter is built at most once, so calls from setupViews and both event handlers do not
        // rebuild it.
        if (isAdded() && inboxAdapter == null) {
            // Initialize the List if user is authenticated
            if (Utils.hasLayerClient() && Utils.getLayerClient().isAuthenticated()) {
                com.activeandroid.util.Log.d(getLogTag(), "authenticated, and user has " + Utils.getLayerClient().getConversations().size() + " convos");

                List<Conversation> conversations = Utils.getLayerClient().getConversations();
                // Sorts the returned list in place, newest last message first; the adapter then
                // indexes this same order.
                Collections.sort(conversations, new NewestFirstComparator(this));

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
        // Either can be missing: the adapter until authentication succeeds, the list before views
        // are injected or after they are reset.
        if (inboxAdapter != null && inboxList != null) {
            inboxList.setAdapter(inboxAdapter);
        }
    }

    /**
     * Runs on send-button clicks. It reads the source message by its Uri, collects every
     * PayloadImageSpan in the recipients text, and sends one new message per span to that span's
     * conversation, reusing the source message's parts; two spans give two sends. With no spans it
     * only shows a toast.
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
                Utils.getLayerClient().sendMessage(messageCopy);
            }
            //task finished; notify
            Toast.makeText(getActivity(), "message shared", Toast.LENGTH_SHORT).show();
            // Returns to the previous screen only after every copy has been handed to the client.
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

    /**
     * Selection state lives on the row view itself (isSelected), so the first tap adds the
     * conversation as a recipient and the next tap on that row removes it.
     */
    static class ToggleRecipientOnItemClick
                implements RecyclerItemClickListener.OnItemClickListener {
            final ShareMessageFragment fragment;

            ToggleRecipientOnItemClick(ShareMessageFragment fragment) {
                this.fragment = fragment;
            }

            @Override
            public void onItemClick(View view, int position) {
                // The position indexes the adapter's conversation list, which is the sorted list
                // from loadConversations.
                Conversation currConv = fragment.inboxAdapter.conversations.get(position);
                InboxAdapter.ViewHolder viewHolder = (InboxAdapter.ViewHolder) fragment.inboxList.getChildViewHolder(view);
                if (!view.isSelected()) {
                    view.setSelected(true);
                    viewHolder.checkBox.setVisibility(View.VISIBLE);
                    // The checkbox tag holds a map of selected positions, created on the first
                    // selection that finds no map on that checkbox.
                    Map selectedItemsList = (Map) viewHolder.checkBox.getTag();
                    if (selectedItemsList == null) {
                        selectedItemsList = new HashMap();
                        viewHolder.checkBox.setTag(selectedItemsList);
                    }
                    // Key and value are both the position, boxed to Integer; removal later passes
                    // Integer.valueOf so it hits the same key.
                    selectedItemsList.put(position, position);

                    /**
                     * Add spannable string to recipient box,
                     * need to give it the conversation that it applies to for reference retrieval later when sending
                     */
                    ImageView imageView = (ImageView) view.findViewById(R.id.iv_profile_photo);
                    // A recipient span is appended only when the profile photo already has a
                    // drawable, which is cast to BitmapDrawable.
                    if (imageView.getDrawable() != null) {
                        Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                        // Scales the photo's size to fit INLINE_IMAGE_SIZE in both directions;
                        // newSize[0] is the width and newSize[1] the height.
                        int[] newSize = BitmapUtils.getScaledDimensions(bitmap.getWidth(), bitmap.getHeight(),
                                Constants.INLINE_IMAGE_SIZE, Constants.INLINE_IMAGE_SIZE, false);
                        // Resizing runs on the thread pool and the span is appended later in
                        // onPostExecute, so spans appear in completion order, not tap order.
                        new AppendRecipientSpanTask(this, newSize[0], newSize[1], currConv)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Bitmap[]{bitmap});
                    }
                } else {
                    ((Map) viewHolder.checkBox.getTag()).remove(Integer.valueOf(position));
                    view.setSelected(false);
                    viewHolder.checkBox.setVisibility(View.GONE);
                    //remove from recipient
                    PayloadImageSpan[] payloads = fragment.recipientsEdit.getText().getSpans(0, fragment.recipientsEdit.length(), PayloadImageSpan.class);
                    // Deletes the characters of every span whose payload is this same Conversation
                    // object (compared by reference), which removes the span along with them.
                    for (PayloadImageSpan span : payloads) {
                        if (currConv == span.getPayload()) {
                            // Start and end are looked up for each span at the moment of its
                            // deletion, since earlier deletions shift later spans.
                            int startIndex = fragment.recipientsEdit.getText().getSpanStart(span);
                            int endIndex = fragment.recipientsEdit.getText().getSpanEnd(span);
                            fragment.recipientsEdit.getText().delete(startIndex, endIndex);
                        }
                    }
                }
            }

        /**
         * Resizes the photo bitmap through ResizeTask, then on the main thread turns the resulting
         * Bitmap into a recipient span carrying the conversation.
         */
        static class AppendRecipientSpanTask extends BitmapUtils.ResizeTask {
                final ToggleRecipientOnItemClick listener;
                final Conversation conversation;

                AppendRecipientSpanTask(ToggleRecipientOnItemClick listener, int width, int height, Conversation conversation)
                {
                    super(width, height);
                    this.listener = listener;
                    this.conversation = conversation;
                }

                @Override
                protected void onPostExecute(Object result){
                    appendSpan((Bitmap)result);
                }

                protected void appendSpan(Bitmap conversationBitmap){
                    // The span draws the bitmap aligned to the text baseline and carries its
                    // conversation for sendSharedMessage and deselection.
                    PayloadImageSpan span = new PayloadImageSpan<Conversation>(listener.fragment.getActivity(), conversationBitmap, DynamicDrawableSpan.ALIGN_BASELINE);
                    span.setPayload(conversation);//include conversation for look up later
                    // Appends a ':' placeholder and sets the span over just that character; with
                    // the builder empty, the length becomes 1 and the span covers [0, 1).
                    listener.fragment.recipientsText.append(":").setSpan(span, listener.fragment.recipientsText.length() - 1, listener.fragment.recipientsText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Appending a Spanned copies its span along with the character into the edit
                    // text.
                    listener.fragment.recipientsEdit.append(listener.fragment.recipientsText);

                    //keep a uniform line height over the whole text
                    CustomLineHeightSpan lineHeightSpan = new CustomLineHeightSpan(Constants.INLINE_IMAGE_SIZE);

                    // Reapplied over the whole current text after each append, because an
                    // exclusive-exclusive span does not grow to cover text added after it.
                    listener.fragment.recipientsEdit.getText().setSpan(lineHeightSpan, 0, listener.fragment.recipientsEdit.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Emptied so the next recipient starts from a one-character builder.
                    listener.fragment.recipientsText.clear();
                    Log.d(ShareMessageFragment.TAG, "share with convo");
                }
            }
        }

    /**
     * Orders conversations by their last message's sent time, newest first; a conversation with no
     * last message or no sent time counts as undated and goes after all dated ones.
     */
    static class NewestFirstComparator
                    implements Comparator {
                final ShareMessageFragment fragment;

                NewestFirstComparator(ShareMessageFragment fragment) {
                    this.fragment = fragment;
                }

                @Override
                public int compare(Object o1, Object o2) {
                    return compareConversations((Conversation) o1, (Conversation) o2);
                }

                // newest last message first, conversations without a sent message last
                public int compareConversations(Conversation conv1, Conversation conv2) {
            // Two undated conversations compare equal, so Collections.sort, being stable, keeps
            // their given order. Example: sent times 200 and 100 return -1, which puts 200 first.
            if (conv1.getLastMessage() == null || conv1.getLastMessage().getSentAt() == null)
                return (conv2.getLastMessage() == null || conv2.getLastMessage().getSentAt() == null) ? 0 : 1;
            else if (conv2.getLastMessage() == null || conv2.getLastMessage().getSentAt() == null)
                return -1;
            else if (conv1.getLastMessage().getSentAt().getTime() > conv2.getLastMessage().getSentAt().getTime())
                return -1;
            else if (conv1.getLastMessage().getSentAt().getTime() < conv2.getLastMessage().getSentAt().getTime())
                return 1;
            return 0;
        }
            }
}
