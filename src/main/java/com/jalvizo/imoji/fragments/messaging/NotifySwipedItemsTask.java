/*
 * Walks the swipe results in the background. For each result above zero, it posts an
 * OpenShareRunnable to the fragment's handler with the message captured at that index; zero and
 * negative results post nothing. positions, messages and counts are read by the same index, so
 * messages and counts need at least as many entries as positions.
 */
package com.jalvizo.imoji.fragments.messaging;

import android.os.AsyncTask;

import com.calroto.sdk.messaging.Message;

import java.util.List;

class NotifySwipedItemsTask extends AsyncTask<Void, Void, Void> {
  final SwipeCallbacks outer;
  final int[] positions;
  final List<Message> messages;
  final int[] counts;

  NotifySwipedItemsTask(SwipeCallbacks swipeCallbacks, int[] positions, List<Message> messages, int[] counts) {
    this.outer = swipeCallbacks;
    this.positions = positions;
    this.messages = messages;
    this.counts = counts;
  }

  @Override
  protected Void doInBackground(Void... params) {
    for(int i=0;i<positions.length;i++)
    {
      Message message = messages.get(i);
      int position = positions[i];
      int swipeResult = counts[i];

      if(swipeResult >= 0)
      {
        if(swipeResult > 0)
        {
          outer.fragment.handler.post(new OpenShareRunnable(NotifySwipedItemsTask.this, message));
        }
      }
    }
    return null;
  }
}
