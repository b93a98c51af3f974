package com.jalvizo.imoji.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.activeandroid.query.Select;
import com.activeandroid.util.Log;
import com.google.common.base.Joiner;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.models.ImojiContact;

import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.MessagePart;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Each row shows a conversation's last plain-text part, its participants' names and a contact
 * photo.
 */
class BaseConversationFragment$InboxAdapter extends ArrayAdapter<Conversation>
  {
    private List<ImojiContact> contacts;
    final BaseConversationFragment fragment;
    private LayoutInflater inflater;

    public BaseConversationFragment$InboxAdapter(BaseConversationFragment frag, Context context, int resource, List<Conversation> objects)
    {
      super(context, resource, objects);
      this.fragment = frag;
      this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      BaseConversationFragment$ViewHolder vh;

      // Recycled rows keep their ViewHolder as the tag, which avoids inflating and looking up
      // views again.
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.inbox_item, parent, false);
        vh = new BaseConversationFragment$ViewHolder(convertView);
        convertView.setTag(vh);
      }
      else {
        vh = (BaseConversationFragment$ViewHolder) convertView.getTag();
      }

      Conversation conversation = getItem(position);
      // When several text/plain parts exist, the last one shown wins. getLastMessage must not
      // return null.
      vh.lastMessage.setText("");
      for ( MessagePart p : conversation.getLastMessage().getMessageParts() ) {
        if (p.getMimeType().equals("text/plain")) {
          // Bytes are decoded with the platform default charset, which is UTF-8 on Android.
          vh.lastMessage.setText( new String(p.getData()) );
        }
      }

      List<String> participants = conversation.getParticipants();

      Log.d(fragment.getLogTag(), "the participants: " + Joiner.on("','").join(participants));
      // Look up the stored contacts of all participants
      String placeholders = Joiner.on(",").join(Collections.nCopies(participants.size(), "?"));
      // One ? is used per participant, so 3 participants give "user_id IN (?,?,?)". The ids are
      // bound as arguments, not spliced into the SQL.
      contacts = new Select().from(ImojiContact.class).where("user_id IN (" + placeholders + ")", participants.toArray()).execute();
      if ( contacts.isEmpty() ) {
        vh.convoName.setText(getContext().getString(R.string.unknown));
      }
      else {
        // Show the names of everyone except the current user
        List<String> displayNames = new ArrayList<String>();
        for (ImojiContact c : contacts) {
          // Skips the current user, so a conversation whose only stored contact is that user shows
          // an empty name.
          if (c.userId.equals(fragment.currentUser.userId)) { continue; }
          displayNames.add(c.displayName);
        }
        vh.convoName.setText( Joiner.on(",").join(displayNames) );
      }

      // The first contact's photo represents the conversation
      if ( !contacts.isEmpty() ) {
        ImojiContact friend = contacts.get(0);
        if (friend.photoUri != null) {
          Picasso.with(fragment.getActivity()).load(friend.photoUri).into(vh.photo);
        } else {
          Picasso.with(fragment.getActivity()).load(R.drawable.ic_default_profile_pic).into(vh.photo);
        }
      }
      else {
        Picasso.with(fragment.getActivity()).load(R.drawable.ic_default_profile_pic).into(vh.photo);
      }

      return convertView;
    }
  }
