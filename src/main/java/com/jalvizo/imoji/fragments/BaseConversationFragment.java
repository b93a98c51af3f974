/*
 * Shows the user's conversations in a list, one row per conversation. The InboxAdapter is built
 * once the client is bound and authenticated, from onCreate or from the bound and auth-success
 * events. Whichever step has both the adapter and the injected inboxList attaches it. Later events
 * add, remove or redraw rows. Each row looks up stored contacts for the participants and shows
 * their names, the first contact's photo and the last plain-text message part; subclasses supply
 * the layout.
 */
package com.jalvizo.imoji.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.activeandroid.query.Select;
import com.activeandroid.util.Log;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.MessagePart;
import com.google.common.base.Joiner;
import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.models.ImojiContact;
import com.jalvizo.imoji.models.User;
import com.jalvizo.imoji.util.Utils;
import com.jalvizo.imoji.widget.CustomTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

abstract public class BaseConversationFragment extends BaseFragment
{

	/**
	 * Injected in onCreateView and nulled in onDestroyView, so it is null outside the view's
	 * lifetime.
	 */
	ListView inboxList;

  /**
   * Stays null until the client is bound and authenticated; every builder checks for null, so it
   * is built at most once.
   */
  protected InboxAdapter inboxAdapter;
  protected User        currentUser;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Log.d(getLogTag(), "inbox fragment created");
    currentUser = Utils.getCurrentUser();

    createInboxAdapterIfReady();
	}

  /**
   * Only builds the adapter and does not attach it, because the list may not exist yet.
   */
  private void createInboxAdapterIfReady()
  {
    if (inboxAdapter == null && Utils.hasLayerClient() && Utils.getLayerClient().isAuthenticated()) {
      Log.d(getLogTag(), "authenticated, and user has " + Utils.getLayerClient().getConversations().size() + " convos");
      inboxAdapter = new InboxAdapter(this, getActivity(), R.layout.inbox_item, Utils.getLayerClient().getConversations());
    }
  }

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(getLayoutResId(), container, false);
		// Injection must come before the adapter check so inboxList is set.
		ButterKnife.inject(this, v);
		// An adapter built before the view existed is attached here.
		if (inboxAdapter != null) {
			inboxList.setAdapter(inboxAdapter);
		}
		return v;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
  	super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}

	/////////////////////////////////
	// EventBus

  public void onEventMainThread(Events.Layer.OnAuthSuccess event) {
    // This path also attaches the adapter when inboxList is injected at the time the event
    // arrives.
    if (inboxAdapter == null) {
      Log.d(getLogTag(), "user just authenticated, let's build the inbox");
      inboxAdapter = new InboxAdapter(this, getActivity(), R.layout.inbox_item, Utils.getLayerClient().getConversations());
      if (inboxList != null) {
        inboxList.setAdapter(inboxAdapter);
      }
    }
  }

  /**
   * hadAdapter records the state before the call, so the list is attached only when this call
   * built the adapter.
   */
  public void onEventMainThread(Events.Layer.OnLayerBound event) {
    boolean hadAdapter = inboxAdapter != null;
    createInboxAdapterIfReady();
    if (!hadAdapter && inboxAdapter != null && inboxList != null) {
      inboxList.setAdapter(inboxAdapter);
    }
  }

  public void onEventMainThread(Events.Layer.OnConversationReceived event) {
    Log.d(getLogTag(), "convo added");
    inboxAdapter.add(event.conversation);
    inboxAdapter.notifyDataSetChanged();
  }

  public void onEventMainThread(Events.Layer.OnConversationDeleted event) {
    Log.d(getLogTag(), "convo deleted");
    // Removal matches the conversation with equals.
    inboxAdapter.remove(event.conversation);
    inboxAdapter.notifyDataSetChanged();
  }

  public void onEventMainThread(Events.Layer.OnConversationUpdated event) {
    Log.d(getLogTag(), "convo updated");
    // The updated conversation is already in the list, so only a redraw is needed.
    inboxAdapter.notifyDataSetChanged();
  }

	/////////////////////////////////
	// CALLBACKS

	public abstract int getLayoutResId();

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Clearing inboxList here lets the event handlers see null once the view is gone.
		ButterKnife.reset(this);
	}

  @Override
  public void onDestroy() {
    super.onDestroy();
    Log.d(getLogTag(), "destroyed");
  }

  static class InboxAdapter extends ArrayAdapter<Conversation>
  {
    /**
     * Overwritten on every getView call, so it only holds the contacts of the row drawn last.
     */
    private List<ImojiContact> contacts;
    final BaseConversationFragment fragment;
    private LayoutInflater inflater;

    public InboxAdapter(BaseConversationFragment frag, Context context, int resource, List<Conversation> objects)
    {
      super(context, resource, objects);
      this.fragment = frag;
      this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      ViewHolder vh;

      // A new row inflates its layout and stores its holder in the tag; a recycled row reuses that
      // holder.
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.inbox_item, parent, false);
        vh = new ViewHolder(convertView);
        convertView.setTag(vh);
      }
      else {
        vh = (ViewHolder) convertView.getTag();
      }

      Conversation conversation = getItem(position);
      // Cleared first so a recycled row keeps no old text. If several parts are text/plain the
      // last one wins, and the bytes are read in the platform's default charset.
      vh.lastMessage.setText("");
      for ( MessagePart p : conversation.getLastMessage().getMessageParts() ) {
        if (p.getMimeType().equals("text/plain")) {
          vh.lastMessage.setText( new String(p.getData()) );
        }
      }

      List<String> participants = conversation.getParticipants();

      Log.d(fragment.getLogTag(), "the participants: " + Joiner.on("','").join(participants));
      // Look up the stored contacts of all participants
      String placeholders = Joiner.on(",").join(Collections.nCopies(participants.size(), "?"));
      // For three participants the placeholders are "?,?,?", so the query is user_id IN (?,?,?)
      // with the IDs bound as arguments.
      contacts = new Select().from(ImojiContact.class).where("user_id IN (" + placeholders + ")", participants.toArray()).execute();
      if ( contacts.isEmpty() ) {
        // No stored contact for any participant shows the unknown string.
        vh.convoName.setText(getContext().getString(R.string.unknown));
      }
      else {
        // Show the names of everyone except the current user
        List<String> displayNames = new ArrayList<String>();
        for (ImojiContact c : contacts) {
          // The current user is skipped; if only that user is stored, the name becomes an empty
          // string.
          if (c.userId.equals(fragment.currentUser.userId)) { continue; }
          displayNames.add(c.displayName);
        }
        // Names are joined with a bare comma, for example "Ana,Bo".
        vh.convoName.setText( Joiner.on(",").join(displayNames) );
      }

      // The first contact's photo represents the conversation
      if ( !contacts.isEmpty() ) {
        // This is the first contact in query order, which may be the current user.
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

  /**
   * Holds the four views of one row, bound through ButterKnife so getView needs no lookups on
   * reuse.
   */
  static class ViewHolder
  {
    ImageView photo;

    CustomTextView convoName;

    CustomTextView time;

    CustomTextView lastMessage;

    public ViewHolder(View v) {
      ButterKnife.inject(this, v);
    }
  }
}
