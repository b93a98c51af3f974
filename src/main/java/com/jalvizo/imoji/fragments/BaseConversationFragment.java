package com.jalvizo.imoji.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.activeandroid.util.Log;
import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.models.User;
import com.jalvizo.imoji.util.Utils;

/**
 * Inbox of Layer conversations. Subclasses supply the layout, which must contain R.id.lv_inbox for
 * injection.
 */
abstract public class BaseConversationFragment extends BaseFragment
{

	ListView inboxList;

  protected BaseConversationFragment$InboxAdapter inboxAdapter;
  protected User        currentUser;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Log.d(getLogTag(), "inbox fragment created");
    currentUser = Utils.getCurrentUser();

    // Layer may not be bound or authenticated yet. The OnLayerBound and OnAuthSuccess handlers try
    // again later.
    createInboxAdapterIfReady();
	}

  private void createInboxAdapterIfReady()
  {
    // The adapter is built only once. The null check stops repeated events from replacing it.
    if (inboxAdapter == null && Utils.hasLayerClient() && Utils.getLayerClient().isAuthenticated()) {
      Log.d(getLogTag(), "authenticated, and user has " + Utils.getLayerClient().getConversations().size() + " convos");
      inboxAdapter = new BaseConversationFragment$InboxAdapter(this, getActivity(), R.layout.inbox_item, Utils.getLayerClient().getConversations());
    }
  }

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(getLayoutResId(), container, false);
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
      inboxAdapter = new BaseConversationFragment$InboxAdapter(this, getActivity(), R.layout.inbox_item, Utils.getLayerClient().getConversations());
      if (inboxList != null) {
        inboxList.setAdapter(inboxAdapter);
      }
    }
  }

  public void onEventMainThread(Events.Layer.OnLayerBound event) {
    boolean hadAdapter = inboxAdapter != null;
    createInboxAdapterIfReady();
    if (!hadAdapter && inboxAdapter != null && inboxList != null) {
      inboxList.setAdapter(inboxAdapter);
    }
  }

  public void onEventMainThread(Events.Layer.OnConversationReceived event) {
    Log.d(getLogTag(), "convo added");
    // Requires inboxAdapter to be non-null, which means Layer authenticated before this event
    // arrived.
    inboxAdapter.add(event.conversation);
    inboxAdapter.notifyDataSetChanged();
  }

  public void onEventMainThread(Events.Layer.OnConversationDeleted event) {
    Log.d(getLogTag(), "convo deleted");
    inboxAdapter.remove(event.conversation);
    inboxAdapter.notifyDataSetChanged();
  }

  public void onEventMainThread(Events.Layer.OnConversationUpdated event) {
    Log.d(getLogTag(), "convo updated");
    // Nothing is added or removed here. The redraw makes getView read each conversation again.
    inboxAdapter.notifyDataSetChanged();
  }

	/////////////////////////////////
	// CALLBACKS

	public abstract int getLayoutResId();

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Nulls inboxList once the view is gone, so the fragment keeps no view that has been torn
		// down.
		ButterKnife.reset(this);
	}

  @Override
  public void onDestroy() {
    super.onDestroy();
    Log.d(getLogTag(), "destroyed");
  }
}
