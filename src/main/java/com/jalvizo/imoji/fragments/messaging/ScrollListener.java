/*
 * Passes list scroll state on. A drag start posts OnMessageListScroll on the default EventBus,
 * settling or going idle asks the adapter, once it exists, to warm up its spannables, and each
 * scroll step stores its vertical delta in the fragment.
 */
package com.jalvizo.imoji.fragments.messaging;

import android.support.v7.widget.RecyclerView;

import com.jalvizo.imoji.events.Events;

import de.greenrobot.event.EventBus;

class ScrollListener extends RecyclerView.OnScrollListener {
  final MessageFragment fragment;

  ScrollListener(MessageFragment messageFragment) {
    this.fragment = messageFragment;
  }

  @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    if(newState == RecyclerView.SCROLL_STATE_DRAGGING)
    {
      EventBus.getDefault().post(new Events.OnMessageListScroll());
    }
    else if(newState == RecyclerView.SCROLL_STATE_SETTLING)
    {
      if(fragment.adapter != null)
      {
        fragment.adapter.warmUpSpannables();
      }
    }
    else if(newState == RecyclerView.SCROLL_STATE_IDLE)
    {
      if(fragment.adapter != null)
      {
        fragment.adapter.warmUpSpannables();
      }
    }
  }

  @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    // Only the latest step is kept, so a value of -12 means the last movement went 12 pixels
    // toward the top.
    fragment.lastScrollDy = dy;
  }
}
