/*
 * Opens the share screen for one swiped message. It replaces the container in the parent
 * fragment's fragment manager and records the step on the back stack under MessageFragment.TAG, so
 * Back returns here. Nothing happens once the fragment is no longer added.
 */
package com.jalvizo.imoji.fragments.messaging;

import android.util.Log;

import com.jalvizo.imoji.fbmessenger.prod.R;
import com.calroto.sdk.messaging.Message;

class OpenShareRunnable implements Runnable {
  final NotifySwipedItemsTask outer;
  final Message message;

  OpenShareRunnable(NotifySwipedItemsTask notifySwipedItemsTask, Message message) {
    this.outer = notifySwipedItemsTask;
    this.message = message;
  }

  @Override
  public void run() {
    if(outer.outer.fragment.isAdded())
    {
      Log.d(MessageFragment.LOG_TAG, "open share");
      ShareMessageFragment innerFrag = ShareMessageFragment.newInstance(message.getId());
      outer.outer.fragment.getParentFragment().getFragmentManager().beginTransaction().addToBackStack(MessageFragment.TAG).replace(R.id.container, innerFrag).commit();
    }
  }
}
