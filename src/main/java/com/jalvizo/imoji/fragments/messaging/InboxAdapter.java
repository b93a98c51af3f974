package com.jalvizo.imoji.fragments.messaging;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.activeandroid.query.Select;
import com.google.common.base.Joiner;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.messaging.MimeType;
import com.jalvizo.imoji.models.ImojiContact;
import com.jalvizo.imoji.util.TimeUtils;
import com.jalvizo.imoji.util.Utils;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.Message;
import com.calroto.sdk.messaging.MessagePart;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of Layer conversations for the inbox and the share screen: names of the other participants
 * (or the conversation's title), the last text, its age, an unread badge and the first other
 * participant's photo. Position i is conversations.get(i).
 */
public class InboxAdapter extends RecyclerView.Adapter<InboxAdapter.ViewHolder> {

    final List<Conversation> conversations;
    /**
     * Stored contacts of each conversation's participants, read once per conversation.
     */
    final Map<Conversation, List<ImojiContact>> participantsCache = new HashMap<>();
    private final Context context;
    private final LayoutInflater inflater;
    private boolean showBadges = true;

    public InboxAdapter(Context context, List<Conversation> conversations) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.conversations = conversations;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.inbox_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Conversation conversation = conversations.get(position);
        List<ImojiContact> contacts = getContacts(conversation);

        Object title = conversation.getMetadata() == null ? null : conversation.getMetadata().get("title");
        holder.convoName.setText(title != null ? title.toString() : getDisplayNames(conversation, contacts));

        Message lastMessage = conversation.getLastMessage();
        holder.lastMessage.setText(lastMessage == null ? "" : getLastText(lastMessage));
        holder.time.setText(lastMessage == null || lastMessage.getSentAt() == null ? "" : TimeUtils.formatTimeAgo(lastMessage.getSentAt()));

        Integer unread = showBadges ? Utils.getLayerClient().getUnreadMessageCount(conversation) : null;
        if (unread != null && unread > 0) {
            holder.badge.setText(String.valueOf(unread));
            holder.badge.setVisibility(View.VISIBLE);
        } else {
            holder.badge.setVisibility(View.GONE);
        }

        // The share screen records picked positions in the checkBox's tag; a recycled row shows
        // the mark only when its new position is one of them.
        Map selected = (Map) holder.checkBox.getTag();
        boolean picked = selected != null && selected.containsKey(position);
        holder.itemView.setSelected(picked);
        holder.checkBox.setVisibility(picked ? View.VISIBLE : View.GONE);

        ImojiContact friend = null;
        for (ImojiContact contact : contacts) {
            if (!contact.userId.equals(Utils.getCurrentUser().userId)) {
                friend = contact;
                break;
            }
        }
        if (friend != null && friend.photoUri != null) {
            Picasso.with(context).load(friend.photoUri).into(holder.photo);
        } else {
            Picasso.with(context).load(R.drawable.ic_default_profile_pic).into(holder.photo);
        }
    }

    @Override
    public int getItemCount() {
        return conversations.size();
    }

    /**
     * Contacts stored for the conversation's participants, the current user included when stored.
     * The ids are bound as arguments, one ? each.
     */
    List<ImojiContact> getContacts(Conversation conversation) {
        List<ImojiContact> contacts = participantsCache.get(conversation);
        if (contacts == null) {
            List<String> participants = conversation.getParticipants();
            String placeholders = Joiner.on(",").join(Collections.nCopies(participants.size(), "?"));
            contacts = new Select().from(ImojiContact.class).where("user_id IN (" + placeholders + ")", participants.toArray()).execute();
            participantsCache.put(conversation, contacts);
        }
        return contacts;
    }

    /**
     * First word of each other participant's display name, e.g. "Ann Lee" and "Bo" give [Ann, Bo].
     * A null list (a conversation never shown) gives an empty list.
     */
    public ArrayList<String> getFirstNames(List<ImojiContact> contacts) {
        ArrayList<String> names = new ArrayList<>();
        if (contacts == null) {
            return names;
        }
        for (ImojiContact contact : contacts) {
            if (contact.userId.equals(Utils.getCurrentUser().userId) || contact.displayName == null) {
                continue;
            }
            names.add(contact.displayName.split(" ")[0]);
        }
        return names;
    }

    private String getDisplayNames(Conversation conversation, List<ImojiContact> contacts) {
        List<String> names = new ArrayList<>();
        for (String userId : conversation.getParticipants()) {
            if (userId.equals(Utils.getCurrentUser().userId)) {
                continue;
            }
            String name = null;
            for (ImojiContact contact : contacts) {
                if (userId.equals(contact.userId)) {
                    name = contact.displayName;
                }
            }
            if (name == null && conversation.getMetadata() != null) {
                Object userName = conversation.getMetadata().get(String.format("imoji_users_%s_userName", userId));
                name = userName == null ? null : userName.toString();
            }
            names.add(name != null ? name : context.getString(R.string.unknown));
        }
        return Joiner.on(", ").join(names);
    }

    /**
     * The message's plain-text parts joined in order; a message of imojis or media only gives "".
     */
    private String getLastText(Message message) {
        StringBuilder text = new StringBuilder();
        for (MessagePart part : message.getMessageParts()) {
            if (MimeType.PLAIN_TEXT.equals(part.getMimeType())) {
                text.append(new String(part.getData()));
            }
        }
        return text.toString();
    }

    public void setShowBadges(boolean showBadges) {
        this.showBadges = showBadges;
    }

    /**
     * Newest last message first; conversations without a sent message go to the end.
     */
    public void sortConversations() {
        Collections.sort(conversations, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation c1, Conversation c2) {
                long t1 = c1.getLastMessage() == null || c1.getLastMessage().getSentAt() == null ? Long.MIN_VALUE : c1.getLastMessage().getSentAt().getTime();
                long t2 = c2.getLastMessage() == null || c2.getLastMessage().getSentAt() == null ? Long.MIN_VALUE : c2.getLastMessage().getSentAt().getTime();
                return t1 > t2 ? -1 : (t1 < t2 ? 1 : 0);
            }
        });
        notifyDataSetChanged();
    }

    public void clearConversations(boolean notify) {
        conversations.clear();
        participantsCache.clear();
        if (notify) {
            notifyDataSetChanged();
        }
    }

    /**
     * Appends in the given order, after the rows already there.
     */
    public void addConversations(List<Conversation> added) {
        conversations.addAll(added);
        notifyDataSetChanged();
    }

    /**
     * A conversation already listed is only re-sorted into place.
     */
    public void insertConversation(Conversation conversation) {
        if (!conversations.contains(conversation)) {
            conversations.add(conversation);
        }
        sortConversations();
    }

    public void removeConversation(Conversation conversation) {
        conversations.remove(conversation);
        participantsCache.remove(conversation);
    }

    /**
     * One inbox row. checkBox marks the row as picked in the share screen, which keeps its map of
     * picked positions in the checkBox's tag.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView photo;
        TextView convoName;
        TextView time;
        TextView lastMessage;
        TextView badge;
        View checkBox;

        ViewHolder(View itemView) {
            super(itemView);
            photo = ButterKnife.findById(itemView, R.id.iv_profile_photo);
            convoName = ButterKnife.findById(itemView, R.id.tv_convo_name);
            time = ButterKnife.findById(itemView, R.id.tv_time);
            lastMessage = ButterKnife.findById(itemView, R.id.tv_last_message);
            badge = ButterKnife.findById(itemView, R.id.tv_badge);
            checkBox = ButterKnife.findById(itemView, android.R.id.checkbox);
        }
    }
}
