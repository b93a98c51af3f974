/*
 * Swipe callbacks for the message list. Every position may be dismissed, and onDismissed reads
 * each swiped message from the adapter on the calling thread, then hands positions, messages and
 * results to NotifySwipedItemsTask, which opens sharing for positive results.
 */
package com.jalvizo.imoji.fragments.messaging;

import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;

import com.jalvizo.imoji.view.touch.SwipeActionRecyclerViewTouchListener;
import com.calroto.sdk.messaging.Message;

import java.util.ArrayList;
import java.util.List;

class SwipeCallbacks implements SwipeActionRecyclerViewTouchListener.ActionCallbacks {
  final MessageFragment fragment;

  SwipeCallbacks(MessageFragment messageFragment) {
    this.fragment = messageFragment;
  }

  @Override
  public boolean canDismiss(int position) {
    return true;
  }

  @Override
  public void onDismissed(RecyclerView recyclerView, int[] reverseSortedPositions, int[] didDismiss) {
    List<Message> messages = new ArrayList<>();
    for(int i=0;i<reverseSortedPositions.length;i++)
    {
      // Messages are added in the same order as reverseSortedPositions, so the task's indexes line
      // up; the adapter must exist here.
      messages.add(fragment.adapter.getMessage(reverseSortedPositions[i]));
    }
    new NotifySwipedItemsTask(SwipeCallbacks.this, reverseSortedPositions, messages, didDismiss).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }
}
