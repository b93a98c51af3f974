/*
 * Binds a chat's message list to RecyclerView rows, each showing styled text with an optional link
 * card, one media preview, the sender name, a timestamp and, on the newest own message of a
 * one-to-one chat, a delivery status. getItemViewType chooses a hidden layout or the
 * text/link/media layout from the parts' mime types, and bindItem fills the row. Slow work runs in
 * AsyncTasks: SpannableTask builds the text into the shared SpannableCache, TimestampTask decides
 * whether a time label shows, and MarkReadTask marks incoming messages read. Per-holder task maps
 * let each rebind cancel the task left by the holder's previous bind.
 */
package com.jalvizo.imoji.fragments.messaging;

import static com.jalvizo.imoji.fragments.messaging.MessageFragment.MessageItemType.HIDDEN;
import static com.jalvizo.imoji.fragments.messaging.MessageFragment.MessageItemType.TEXT_LINK_MEDIA;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.format.DateUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.google.gson.JsonSyntaxException;
import com.jalvizo.imoji.Constants;
import com.jalvizo.imoji.ProfileUtils;
import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.fragments.messaging.MessageFragment.MessageItemType;
import com.jalvizo.imoji.messaging.MessageUtil;
import com.jalvizo.imoji.messaging.MimeType;
import com.jalvizo.imoji.models.ImojiContact;
import com.jalvizo.imoji.models.MediaItem;
import com.jalvizo.imoji.models.ShareLink;
import com.jalvizo.imoji.networking.response.ShareUrlResponse;
import com.jalvizo.imoji.text.DoubleClickSpan;
import com.jalvizo.imoji.text.LinkUrlSpan;
import com.jalvizo.imoji.util.BitmapUtils;
import com.jalvizo.imoji.util.TimeUtils;
import com.jalvizo.imoji.util.Utils;
import com.jalvizo.imoji.widget.CustomTextView;
import com.calroto.sdk.messaging.Message;
import com.calroto.sdk.messaging.MessagePart;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;
import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {

    static final String TAG = MessageAdapter.class.getSimpleName();
    /**
     * inflateViewHolder indexes this array with the view type, so the value returned by getValue
     * for each type must equal that type's position in values().
     */
    private final MessageItemType[] itemTypes = MessageItemType.values();
    Context context;
    /**
     * Holds the text task last started for each holder. loadSpannable cancels it before starting
     * another, and SpannableTask sets its own entry back to null when it finishes. It is
     * package-private so SpannableTask can reach it through its adapter field.
     */
    Map<ViewHolder, AsyncTask<Message, Void, Spannable>> spannableTasks;
    /**
     * Keyed by holder like the other task maps.
     */
    private Map<ViewHolder, AsyncTask<String, Void, ShareUrlResponse>> shareUrlTasks;
    MessageFragment fragment;

    private List<Message> messages;
    private LayoutInflater inflater;

    private int selfColor;

    private int othersColor;

    private final String meLabel;

    private int overlayColor;

    /**
     * Shared by every play button. It reads the video URL from the button's tag, which bindMedia
     * sets on each bind.
     */
    public View.OnClickListener videoClickListener = new VideoClickListener();

    /**
     * Routes single and double taps on a message TextView to the clickable spans under the finger;
     * see TouchListener.
     */
    private View.OnTouchListener touchListener = new TouchListener();

    /**
     * The last warm-up batch started by warmUpSpannables, cancelled when a newer batch starts.
     */
    private AsyncTask warmUpTask;

    /**
     * Holds the timestamp task last started for each holder; updateTimestamp cancels it before
     * starting the next one.
     */
    private Map<ViewHolder, AsyncTask<Void, Void, String>> timestampTasks;

    /**
     * The sender colors and the "me" label are read once here, while inflateViewHolder reads the
     * saved profile color again for each new holder.
     */
    public MessageAdapter(MessageFragment fragment, Context context, List<Message> messages) {
        this.fragment = fragment;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        spannableTasks = new HashMap<>();
        shareUrlTasks = new HashMap<>();
        this.messages = messages;
        this.selfColor = ProfileUtils.getSavedProfileColor();
        this.othersColor = this.context.getResources().getColor(R.color.message_indicator_others);
        this.meLabel = fragment.getString(R.string.me);
        // Parsed once from an ARGB string and laid over the preview of internal image parts.
        this.overlayColor = Color.parseColor("#60000000");
        timestampTasks = new HashMap<>();
        // Stable ids let RecyclerView match rows to messages through getItemId across
        // notifications, so every message in the list needs a non-null id.
        setHasStableIds(true);
    }

    /**
     * Returns HIDDEN when no part has a mime type found in MimeType.mimeTypes, and TEXT_LINK_MEDIA
     * otherwise. Parts are checked in order and the loop stops at the first known type, so with
     * parts [known type, internal/imoji-uid] from another user the row is TEXT_LINK_MEDIA, while
     * [internal/imoji-uid, known type] is HIDDEN.
     */
    @Override
    public int getItemViewType(int position) {
        Message message = messages.get(position);
        boolean hidden = true;

        // search for known supported mime type
        for (MessagePart part : message.getMessageParts()) {
            String mimeType = part.getMimeType();

            // Tested before the known-type lookup, so a uid part from another sender hides the
            // message even if that mime type is itself in the map. The current user's own uid
            // parts fall through to the lookup.
            if (mimeType.equals("internal/imoji-uid") && !message.getSentByUserId().equals(fragment.currentUser.userId)) {
                return HIDDEN.getValue();
            }

            if (MimeType.mimeTypes.get(mimeType) != null) {
                hidden = false;
                break;
            }
        }
        if (hidden) {
            return HIDDEN.getValue();
        }

        return TEXT_LINK_MEDIA.getValue();
    }

    // Inflates the item views
    @Override
    public MessageAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateViewHolder(viewGroup, i);
    }

    public ViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType){
        int viewId = R.layout.empty_layout;
        switch (itemTypes[viewType]) {
            case TEXT_LINK_MEDIA:
                viewId = R.layout.message_item_for_text_link_media;
                break;

            case PLACEHOLDER:
                viewId = R.layout.placeholder;
                break;
        }

        View itemView = inflater.inflate(viewId, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        viewHolder.messageStatusView.setColorFilter(ProfileUtils.getSavedProfileColor(), PorterDuff.Mode.SRC_IN);
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(ViewHolder view, int position) {
        bindItem(view, position);
    }

    /**
     * Hidden rows only collapse their empty view and skip everything else, including the mark-read
     * task. Other rows are filled in a fixed order: mark read, timestamp task, text from the cache
     * or from a SpannableTask, media, sender, then delivery status.
     */
    public void bindItem(final ViewHolder holder, int position) {
        if (holder.getItemViewType() == HIDDEN.getValue()){
            holder.emptyView.setVisibility(View.GONE);
            return;
        }

        Message message = messages.get(position);

        // mark messages that are from other senders as read
        if (!message.getSentByUserId().equals(fragment.currentUser.userId)) {
            Log.d(TAG, "sender: " + message.getSentByUserId() + " me: " + fragment.currentUser.userId);
            // Started on every bind of an incoming message. MarkReadTask itself skips messages
            // already READ for the current user.
            new MarkReadTask(this, message)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // show/hide timestamp
        updateTimestamp(holder, position, message);

        // Cached spannables are keyed by the message id string, so a message with a null id always
        // goes through loadSpannable.
        Spannable spannable = null;
        Uri id = message.getId();
        if (id != null){
            spannable = (Spannable) MessageFragment.SpannableCache.getInstance().get(id.toString());
        }

        if (spannable == null){
            // The text is cleared so a recycled holder does not show the previous message while
            // the task runs. The link card is left for SpannableTask to set or hide.
            loadSpannable(holder, message);
            holder.messageTextView.setText("");
        } else {
            // An empty cached spannable hides the text view rather than showing a blank line.
            if (spannable.length() == 0){
                holder.messageTextView.setVisibility(View.GONE);
            } else {
                holder.messageTextView.setVisibility(View.VISIBLE);
                holder.messageTextView.setText(spannable);
                holder.messageTextView.requestLayout();
            }
            // Only the first LinkUrlSpan in the text gets a preview card; later links stay as
            // plain spans.
            LinkUrlSpan[] spans = spannable.getSpans(0, spannable.length(), LinkUrlSpan.class);
            if (spans != null && spans.length > 0){
                bindLink(holder, spans[0].getShareLink());
            } else {
                setLinkVisibility(holder, View.GONE);
            }
        }

        bindMedia(holder, message);

        updateSender(message, holder, position);
        // Reset to hidden on every bind because holders are recycled and a row that once showed a
        // status may now hold another message.
        holder.messageStatusView.setVisibility(View.GONE);
        holder.messageStatusTextView.setVisibility(View.GONE);

        // 1. Check whether we are at the end of the list
        // 2. Check if there are only 2 participants
        // 3. Check whether the message is from us
        if (position == getItemCount() - 1
                && fragment.contacts.size() <= 2
                && message.getSentByUserId().equals(fragment.currentUser.userId)) {

            // INVISIBLE keeps the space reserved while the status is resolved. Only DELIVERED and
            // SENT turn the views VISIBLE, so any other status, or none, leaves them invisible.
            holder.messageStatusView.setVisibility(View.INVISIBLE);
            holder.messageStatusTextView.setVisibility(View.INVISIBLE);
            // Get delivery status
            Log.d(TAG, "processing delivery status");
            // With at most two contacts, the first id that is not the current user's is the other
            // participant. It stays null when the map holds only the current user.
            String userId = null;
            // Iterate through list of participants and get id of other participant
            for (String contactId : fragment.contacts.keySet()) {
                if (!contactId.equals(fragment.currentUser.userId)) {
                    userId = contactId;
                    break;
                }
            }

            Message.RecipientStatus receiptStatus = message.getRecipientStatus(userId);
            if (receiptStatus != null) {
                Log.d(TAG, "recipient status: " + receiptStatus.toString());
                switch (receiptStatus) {
                    case DELIVERED:
                        holder.messageStatusView.setVisibility(View.VISIBLE);
                        holder.messageStatusTextView.setVisibility(View.VISIBLE);
                        holder.messageStatusTextView.setText(fragment.getString(R.string.delivered));
                        break;

                    case SENT:
                        holder.messageStatusView.setVisibility(View.VISIBLE);
                        holder.messageStatusTextView.setVisibility(View.VISIBLE);
                        holder.messageStatusTextView.setText(fragment.getString(R.string.sent));
                        break;
                }
            }
        }
    }

    /**
     * Shows or hides the four link-card views together; bindLink may then hide the image again.
     */
    void setLinkVisibility(ViewHolder holder, int visibility){
        holder.linkDescriptionView.setVisibility(visibility);
        holder.linkImageView.setVisibility(visibility);
        holder.linkTitleView.setVisibility(visibility);
        holder.linkIndicatorView.setVisibility(visibility);
    }

    /**
     * Pre-builds spannables for positions lastVisiblePos down to max(0, lastVisiblePos - 20),
     * skipping messages already cached or without parts. With lastVisiblePos 30 that covers
     * positions 30 to 10, 21 messages; with 5 it covers 5 to 0. If no row is visible, RecyclerView
     * reports -1 and the loop does not run. Nothing happens while the fragment is not added.
     */
    public void warmUpSpannables(){
        if (!fragment.isAdded()){
            return;
        }

        int lastVisiblePos = fragment.layoutManager.findLastVisibleItemPosition();
        List<Message> nearbyMessages = new ArrayList<>();
        for (int i = lastVisiblePos; i >= Math.max(0, lastVisiblePos - 20); i--){
            Message message = getMessage(i);
            String key = message.getId().toString();
            if (MessageFragment.SpannableCache.getInstance().get(key) == null &&
                    message.getMessageParts() != null){
                nearbyMessages.add(message);
            }
        }

        if (!nearbyMessages.isEmpty()){
            // Only the newest batch should keep running. cancel(false) does not interrupt the
            // older task; it is only marked cancelled.
            if (warmUpTask != null){
                warmUpTask.cancel(false);
            }

            warmUpTask = new MessageUtil.WarmUpSpannablesTask(context)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, nearbyMessages);
        }
    }

    /**
     * Cancelling the holder's previous task keeps a late result for an old position from
     * overwriting the label of the message bound now.
     */
    private void updateTimestamp(ViewHolder holder, int position, Message message){
        if (timestampTasks.get(holder) != null){
            timestampTasks.get(holder).cancel(false);
        }

        timestampTasks.put(holder, new TimestampTask(this, holder, position).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
    }

    /**
     * Colors the indicators and the name by sender: the saved profile color for the current user
     * and the fixed others color for everyone else. The name is "me", the contact's display name,
     * or a fallback when the sender is not in contacts. It is hidden when the previous message has
     * the same sender or a null sender, so for senders A, A, B it shows at positions 0 and 2 only.
     * TimestampTask can show it again.
     */
    private void updateSender(Message message, ViewHolder holder, int position) {
        ImojiContact contact = fragment.contacts.get(message.getSentByUserId());
        String userIdToLoad = message.getSentByUserId();
        int indicatorColor = userIdToLoad.equals(fragment.currentUser.userId) ? selfColor : othersColor;
        holder.indicatorView.setBackgroundColor(indicatorColor);
        holder.linkIndicatorView.setBackgroundColor(indicatorColor);
        holder.mediaIndicatorView.setBackgroundColor(indicatorColor);
        holder.senderNameView.setTextColor(indicatorColor);
        if (userIdToLoad != null && userIdToLoad.equals(fragment.currentUser.userId)){
            holder.senderNameView.setText(meLabel);
        } else if (contact != null){
            holder.senderNameView.setText(contact.displayName);
        } else {
            holder.senderNameView.setText("a friend");
        }

        if (position > 0){
            String compareUserId = getMessage(position - 1).getSentByUserId();
            if (compareUserId == null || compareUserId.equals(userIdToLoad)){
                holder.senderNameView.setVisibility(View.GONE);
                return;
            }
        }
        holder.senderNameView.setVisibility(View.VISIBLE);
    }

    public Message getMessage(int position){
        return messages.get(position);
    }

    /**
     * The stable id is the hash of the message's Uri, so it follows the message when positions
     * shift on insert or remove.
     */
    @Override
    public long getItemId(int position){
        return messages.get(position).getId().hashCode();
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Scans at most the first 8 parts, and the first part with one of four media mime types
     * decides the preview. A part whose JSON fails to parse is logged and skipped, and the scan
     * moves on to the next part. The internal kinds draw the overlay and run the progress bar,
     * while the -ref kinds clear both, which matters because holders are recycled.
     */
    private void bindMedia(ViewHolder holder, Message message) {
        List<MessagePart> parts = message.getMessageParts();
        boolean mediaVisible = false;
        // search for known supported mime type
        for (int i = 0; i < Math.min(8, parts.size()); i++){
            MessagePart part = parts.get(i);
            String mimeType = part.getMimeType();
            if (mimeType.equals("internal/imoji-image")) {
                holder.playButton.setVisibility(View.GONE);
                MediaItem item = null;
                try {
                    // The part's bytes are decoded with the platform default charset and parsed by
                    // Gson into a MediaItem.
                    item = Utils.getGson().fromJson(new String(part.getData()), MediaItem.class);
                } catch (JsonSyntaxException ex) {
                    ex.printStackTrace();
                    Log.w(TAG, "invalid json: " + new String(part.getData()));
                    continue;
                }
                // A target height of 0 makes Picasso scale the height to keep the aspect ratio at
                // the maximum media width.
                Picasso.with(fragment.getActivity())
                        .load(Uri.parse(item.original.url))
                        .placeholder(R.color.keyboard_gray_bg)
                        .resize(Constants.MEDIA_MAX_WIDTH, 0)
                        .into(holder.mediaImageView);

                holder.mediaImageView.setColorFilter(overlayColor);
                holder.loadingProgressBar.setVisibility(View.VISIBLE);
                holder.loadingProgressBar.progressiveStart();
                mediaVisible = true;
                break;
            } if (mimeType.equals("application/imoji-image-ref")) {
                holder.playButton.setVisibility(View.GONE);
                MediaItem item = null;
                try {
                    item = Utils.getGson().fromJson(new String(part.getData()), MediaItem.class);
                } catch (JsonSyntaxException ex) {
                    ex.printStackTrace();
                    Log.w(TAG, "invalid json: " + new String(part.getData()));
                    continue;
                }

                ViewGroup.LayoutParams params = holder.mediaImageView.getLayoutParams();

                // The returned pair is [width, height]. It is used both for the view's layout
                // params and for Picasso's resize, so the view and the decoded bitmap have the
                // same size.
                int[] dimens = BitmapUtils
                        .getScaledDimensions(item.original.width,
                                item.original.height,
                                Constants.MEDIA_MAX_WIDTH,
                                Constants.MEDIA_MAX_HEIGHT,
                                true);
                params.width = dimens[0];
                params.height = dimens[1];
                holder.mediaImageView.setLayoutParams(params);
                Picasso.with(fragment.getActivity())
                        .load(Uri.parse(item.original.url))
                        .placeholder(R.color.keyboard_gray_bg)
                        .resize(dimens[0], dimens[1])
                        .into(holder.mediaImageView);

                mediaVisible = true;
                holder.mediaImageView.clearColorFilter();
                holder.loadingProgressBar.setVisibility(View.GONE);
                holder.loadingProgressBar.progressiveStop();
                break;

            } else if (mimeType.equals("internal/imoji-video")) {
                MediaItem item = null;
                try {
                    item = Utils.getGson().fromJson(new String(part.getData()), MediaItem.class);
                } catch (JsonSyntaxException ex) {
                    ex.printStackTrace();
                    Log.w(TAG, "invalid json: " + new String(part.getData()));
                    continue;
                }

                // Video previews use a fixed height of 384 and are resized to 512 by 384.
                holder.mediaImageView.getLayoutParams().height = 384;
                holder.playButton.setVisibility(View.VISIBLE);
                holder.playButton.setTag(item.original.url);
                holder.playButton.setOnClickListener(videoClickListener);

                Picasso.with(fragment.getActivity())
                        .load(Uri.parse(item.original.url))
                        .placeholder(R.color.keyboard_gray_bg)
                        .resize(512, 384)
                        .into(holder.mediaImageView);

                holder.mediaImageView.setColorFilter(Color.parseColor("#60000000"));
                holder.loadingProgressBar.setVisibility(View.VISIBLE);
                holder.loadingProgressBar.progressiveStart();
                mediaVisible = true;
                break;
            }  else if (mimeType.equals("application/imoji-video-ref")) {
                MediaItem item = null;
                try {
                    item = Utils.getGson().fromJson(new String(part.getData()), MediaItem.class);
                } catch (JsonSyntaxException ex) {
                    ex.printStackTrace();
                    Log.w(TAG, "invalid json: " + new String(part.getData()));
                    continue;
                }

                ViewGroup.LayoutParams params = holder.mediaImageView.getLayoutParams();
                params.height = 384;
                holder.mediaImageView.setLayoutParams(params);

                holder.playButton.setVisibility(View.VISIBLE);
                // The button keeps the original video URL for videoClickListener, while the
                // preview below loads the thumbnail URL.
                holder.playButton.setTag(item.original.url);
                holder.playButton.setOnClickListener(videoClickListener);

                Picasso.with(fragment.getActivity())
                        .load(Uri.parse(item.thumbnail.url))
                        .placeholder(R.color.keyboard_gray_bg)
                        .resize(512, 384)
                        .into(holder.mediaImageView);

                holder.mediaImageView.clearColorFilter();
                holder.loadingProgressBar.setVisibility(View.GONE);
                holder.loadingProgressBar.progressiveStop();
                mediaVisible = true;
                break;
            }

        }

        // When no media part matched, or every matching part failed to parse, the progress bar and
        // play button are hidden along with the image, since a recycled holder may still show
        // them.
        if (mediaVisible)
        {
            setMediaVisibility(holder, View.VISIBLE);
        } else {
            // Without media the progress bar and play button are hidden along with the image.
            holder.loadingProgressBar.setVisibility(View.GONE);
            holder.playButton.setVisibility(View.GONE);
            setMediaVisibility(holder, View.GONE);
        }
    }

    private void setMediaVisibility(ViewHolder holder, int visibility){
        holder.mediaImageView.setVisibility(visibility);
        holder.mediaIndicatorView.setVisibility(visibility);
    }

    /**
     * Fills the card from the ShareLink. When there is no image URL, the image view is hidden
     * again after setLinkVisibility showed it. The image is resized to the maximum media width
     * with its aspect ratio kept.
     */
    void bindLink(ViewHolder holder, ShareLink shareLink){
        setLinkVisibility(holder, View.VISIBLE);

        holder.linkDescriptionView.setText(shareLink.description);
        holder.linkTitleView.setText(shareLink.title);
        if (shareLink.imageUrl != null){
            Picasso.with(fragment.getActivity())
                    .load(shareLink.imageUrl)
                    .resize(Constants.MEDIA_MAX_WIDTH, 0)
                    .into(holder.linkImageView);
        } else {
            holder.linkImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the holder's previous text task, so only the task for the message now bound can
     * write to the holder.
     */
    private void loadSpannable(final ViewHolder holder, Message message){
        if (spannableTasks.get(holder) != null) {
            spannableTasks.get(holder).cancel(false);
        }
        spannableTasks.put(holder, new SpannableTask(this, holder).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, message));
    }

    /**
     * Appends the message and also rebinds the previous last row. bindItem shows a delivery status
     * only on the last position, so the old last row has to drop its status. For example, when the
     * size becomes 5, row 4 is inserted and row 3 is rebound.
     */
    public void addMessage(Message message){
        messages.add(message);
        notifyItemInserted(messages.size() - 1);
        if (messages.size() >= 2){
            notifyItemChanged(messages.size() - 2);
        }
    }

    /**
     * Finds the row with indexOf, which uses equals, then notifies the removal and also rebinds
     * every row.
     */
    public void removeMessage(Message message) {
        int index = messages.indexOf(message);
        messages.remove(index);
        notifyItemRemoved(index);
        notifyDataSetChanged();
    }

    /**
     * Rebinds the row of the given message, found with indexOf.
     */
    public void notifyMessageChanged(Message message) {
        int index = messages.indexOf(message);
        notifyItemChanged(index);
    }

    class VideoClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The tag is the original video URL that bindMedia set on the play button.
            String videoUrl = (String) v.getTag();
            Log.w(TAG, "play video");
        }
    }

    /**
     * Hit-tests the touched character and dispatches to spans, using flags set by GestureListener.
     * gestureDetector.onTouchEvent runs first so the flags reflect the current event, and each
     * flag is cleared as soon as it is read. The returned status tells the view whether the event
     * was consumed.
     */
    class TouchListener implements View.OnTouchListener {

        boolean doubleTapped;
        boolean singleTapped;
        GestureDetector gestureDetector;

        public TouchListener() {
            gestureDetector = new GestureDetector(context, new GestureListener(
                    this));
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // The listener assumes it is attached to a TextView whose text is a Spannable.
            TextView textView = (TextView) view;
            Spannable spannable = (Spannable) textView.getText();

            boolean status = gestureDetector.onTouchEvent(event);

            int action = event.getAction();

            // extract our object representation from the pressed coordinate
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts view coordinates to layout coordinates. For example, a touch at x 50 with
            // left padding 16 and scrollX 0 becomes x 34, which then maps to a line and a
            // character offset.
            x -= textView.getTotalPaddingLeft();
            y -= textView.getTotalPaddingTop();

            x += textView.getScrollX();
            y += textView.getScrollY();

            Layout layout = textView.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            ClickableSpan[] click_spans = spannable.getSpans(off, off,
                    ClickableSpan.class);
            // After a single tap, ACTION_UP fires the first clickable span under the finger and
            // ACTION_DOWN selects its range. A tap on plain text clears the selection and reports
            // the event as not handled.
            if (singleTapped) {
                singleTapped = false;
                if (click_spans.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        click_spans[0].onClick(textView);
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        Selection.setSelection(spannable,
                                spannable.getSpanStart(click_spans[0]),
                                spannable.getSpanEnd(click_spans[0]));
                    }
                } else {
                    Selection.removeSelection(spannable);
                    status = false;
                }
            }

            // GestureDetector reports onDoubleTapEvent for the down, move and up events of the
            // second tap, so every DoubleClickSpan at the offset gets onDoubleClick on each of
            // those events.
            DoubleClickSpan[] double_spans = spannable.getSpans(off, off, DoubleClickSpan.class);
            if (doubleTapped){
                doubleTapped = false;
                for (DoubleClickSpan span : double_spans){
                    span.onDoubleClick(textView);
                }
                if (double_spans == null || double_spans.length == 0 ){
                    status = false;
                }
            }

            // only after the double tap check is done

            if (action == MotionEvent.ACTION_DOWN && (double_spans != null || click_spans != null)) {
                // A down on text with no span of either kind returns false, so this listener does
                // not claim a gesture it cannot handle.
                if (double_spans.length == 0 && click_spans.length == 0) {
                    status = false;
                }
            }

            // MotionEvent.actionToString needs API 19.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                Log.d(TAG, "gesture status: " + status + " for action: " + MotionEvent.actionToString(action));
            }
            return status;
        }
    }

    /**
     * onDown resets both flags and returns true, which GestureDetector needs in order to keep
     * tracking the gesture and later report taps.
     */
    class GestureListener extends
            GestureDetector.SimpleOnGestureListener {

        TouchListener listener;

        public GestureListener(TouchListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            listener.doubleTapped = false;
            listener.singleTapped = false;
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            listener.singleTapped = true;
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            listener.doubleTapped = true;
            return true;
        }
    }

    /**
     * The message and its predecessor are captured in the constructor, which runs on the main
     * thread at bind time. Position 0 has no predecessor.
     */
    private class TimestampTask extends AsyncTask<Void, Void, String> {
        final ViewHolder holder;
        final MessageAdapter adapter;
        final int position;
        final Message message;
        final Message prev;

        public TimestampTask(MessageAdapter adapter, ViewHolder holder, int position){
            this.adapter = adapter;
            this.holder = holder;
            this.position = position;
            this.message = getMessage(position);
            this.prev = position > 0 ? getMessage(position - 1) : null;
        }

        @Override
        protected String doInBackground(Void... nothing) {
            // Layouts without a timestamp view get null straight away.
            if (holder.timestampView == null){
                return null;
            }
            long nowTime = System.currentTimeMillis();
            // Runs off the main thread, so it uses the messages captured at bind time instead of
            // reading the shared list.
            Message message = this.message;
            Message prev = null;
            if (position > 0){
                prev = this.prev;

            }
            long messageStamp = 0;
            Date messageDate = null;
            // A message without a send time is treated as sent now, so it takes the "today"
            // branches below.
            if (message.getSentAt() == null){
                messageDate = new Date(nowTime);
                messageStamp = nowTime;
            } else {
                messageStamp = message.getSentAt().getTime();
                messageDate = message.getSentAt();
            }

            // With no dated predecessor, the label always shows: the hour format for today, day
            // and time within the last 7 times 24 hours, and the full date otherwise.
            if (prev == null || prev.getSentAt() == null){
               if (DateUtils.isToday(messageStamp)){
                    return String.format(context.getString(R.string.hour_timestamp), TimeUtils.timeFormat.format(messageDate));
                } else if (nowTime - messageStamp < DateUtils.WEEK_IN_MILLIS){

                    return TimeUtils.dayTimeFormat.format(messageDate);
                } else {
                    return TimeUtils.fullDateFormat.format(messageDate);
                }
            } else {
                // With a dated predecessor, a message from today gets a label if the predecessor
                // was not today or the gap exceeds one hour. For example, with the predecessor at
                // 10:00, a message at 10:45 gets none and one at 11:30 gets one. Within the last
                // week the label shows when the weekday differs, and for older messages when the
                // calendar day differs.
                long prevStamp = prev.getSentAt().getTime();
                Calendar c1 = Calendar.getInstance();
                Calendar prevC = Calendar.getInstance();
                c1.setTimeInMillis(messageStamp);
                prevC.setTimeInMillis(prevStamp);

                // two days: previous, one message today
                if (DateUtils.isToday(messageStamp)){
                    if (!DateUtils.isToday(prevStamp)){

                        return String.format(context.getString(R.string.hour_timestamp), TimeUtils.timeFormat.format(messageDate));
                    } else if ((messageStamp - prevStamp) > DateUtils.HOUR_IN_MILLIS){
                        // two messages today, older than one hour
                        return String.format(context.getString(R.string.hour_timestamp), TimeUtils.timeFormat.format(messageDate));
                    } else {

                        return null;
                    }
                } else if (nowTime - messageStamp < DateUtils.WEEK_IN_MILLIS){
                    // one message on different day than today
                    if (c1.get(Calendar.DAY_OF_WEEK) != prevC.get(Calendar.DAY_OF_WEEK)){
                        return TimeUtils.dayTimeFormat.format(messageDate);
                    }
                    return null;
                } else {
                    if (c1.get(Calendar.YEAR) != prevC.get(Calendar.YEAR)
                            || c1.get(Calendar.DAY_OF_YEAR) != prevC.get(Calendar.DAY_OF_YEAR)){
                        return TimeUtils.fullDateFormat.format(messageDate);
                    }
                    return null;
                }
            }
        }

        @Override
        protected void onPostExecute(String timestamp){
            showTimestamp(timestamp);
        }

        /**
         * Skipped for cancelled tasks. When a timestamp is shown, the sender name is forced
         * visible as well, which overrides updateSender hiding it for a repeated sender.
         */
        protected void showTimestamp(String timestamp){
            if (isCancelled()){
                return;
            }
            if (timestamp != null){
                holder.timestampView.setVisibility(View.VISIBLE);
                holder.senderNameView.setVisibility(View.VISIBLE);
                holder.timestampView.setText(timestamp);
            } else {
                holder.timestampView.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Builds the message text with MessageUtil.toSpannable on a pool thread, then caches it and
     * binds it on the main thread.
     */
    private class SpannableTask extends AsyncTask<Message, Void, Spannable> {

        final ViewHolder holder;
        final MessageAdapter adapter;
        private Message message;

        public SpannableTask(MessageAdapter adapter, ViewHolder holder){
            this.adapter = adapter;
            this.holder = holder;
        }

        @Override
        protected Spannable doInBackground(Message... params) {
            // Raises the worker thread to foreground priority before the text is built.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
            // Kept in a field because showSpannable needs the message id to build the cache key.
            message = params[0];
            return MessageUtil.toSpannable(adapter.fragment.getActivity(), message);
        }

        @Override
        protected void onPostExecute(Spannable spannable) {
            showSpannable(spannable);
        }

        /**
         * Non-empty results are cached before the detached and cancelled checks, so the work is
         * reused by the next bind or warm-up even when this holder no longer wants it. Empty
         * results are not cached and will be built again.
         */
        protected void showSpannable(Spannable spannable){
            if (spannable != null && spannable.length() > 0){
                Uri uri = message.getId();
                if (uri != null){
                    LruCache<String, Spannable> cache = MessageFragment.SpannableCache.getInstance();
                    cache.put(uri.toString(), spannable);
                }
            }

            if (!adapter.fragment.isAdded()){
                return;
            }

            if (isCancelled()){
                return;
            }

            // The text fades in from transparent so it does not pop in over the cleared view.
            if (spannable.length() > 0){
                holder.messageTextView.setAlpha(0.0f);
                holder.messageTextView.setText(spannable);
                holder.messageTextView.animate().alpha(1.0f).start();
                holder.messageTextView.setVisibility(View.VISIBLE);

            } else {
                holder.messageTextView.setVisibility(View.GONE);
            }
            LinkUrlSpan[] urlSpans = spannable.getSpans(0, spannable.length(), LinkUrlSpan.class);
            if (urlSpans != null && urlSpans.length > 0){
                adapter.bindLink(holder, urlSpans[0].getShareLink());
            } else {
                adapter.setLinkVisibility(holder, View.GONE);
            }
            // Clears this holder's entry so the next loadSpannable finds nothing to cancel.
            adapter.spannableTasks.put(holder, null);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @Optional @InjectView(R.id.empty) View emptyView;
        @Optional @InjectView(R.id.tv_share) CustomTextView shareTextView;
        @Optional @InjectView(R.id.tv_message) CustomTextView messageTextView;
        @Optional @InjectView(R.id.iv_link_image) ImageView linkImageView;
        @Optional @InjectView(R.id.tv_link_description) CustomTextView linkDescriptionView;
        @Optional @InjectView(R.id.tv_link_title) CustomTextView linkTitleView;
        @Optional @InjectView(R.id.pb_loading) SmoothProgressBar loadingProgressBar;
        @Optional @InjectView(R.id.tv_timestamp) CustomTextView timestampView;
        @Optional @InjectView(R.id.iv_indicator) View indicatorView;
        @Optional @InjectView(R.id.tv_sender_name) CustomTextView senderNameView;
        @Optional @InjectView(R.id.iv_gallery_media) ImageView mediaImageView;
        @Optional @InjectView(R.id.ib_playbtn) ImageButton playButton;
        @InjectView(R.id.iv_indicator_link) View linkIndicatorView;
        @InjectView(R.id.iv_indicator_media) View mediaIndicatorView;
        @InjectView(R.id.iv_message_status) ImageView messageStatusView;
        @InjectView(R.id.tv_message_status) CustomTextView messageStatusTextView;
        public ViewHolder(View item) {
            super(item);
            ButterKnife.inject(this, item);
        }
    }

    class GalleryMediaHolder {
        @Optional @InjectView(R.id.iv_gallery_image) ImageView imageView;
        @Optional @InjectView(R.id.ib_playbtn) ImageButton playButton;
    }

    /**
     * Marks the message read for the current user if it is not already READ, then posts a sticky
     * RefreshInboxRequest. The request is posted only when none is already sticky, so each bind
     * does not post it again while one is pending.
     */
    private class MarkReadTask extends AsyncTask<Void, Void, Void> {
        final Message message;
        final MessageAdapter adapter;

        public MarkReadTask(MessageAdapter adapter, Message message) {
            this.adapter = adapter;
            this.message = message;
        }

        @Override
        protected Void doInBackground(Void... nothing) {
            boolean markedAsRead = false;

            if (message.getRecipientStatus(adapter.fragment.currentUser.userId)
                    != Message.RecipientStatus.READ) {
                Log.d(TAG, "marking as read, refresh inbox");
                // Runs on a pool thread through the client returned by Utils.getLayerClient.
                Utils
                        .getLayerClient()
                        .markMessageAsRead(message);
                markedAsRead = true;
            }

            // trigger a conversations list refresh
            if (markedAsRead && EventBus
                    .getDefault()
                    .getStickyEvent(Events.RefreshInboxRequest.class) == null) {
                Events.RefreshInboxRequest request = new Events.RefreshInboxRequest();
                EventBus
                        .getDefault()
                        .postSticky(request);
            }
            return null;
        }
    }
}
