/*
 * Posted from an EventBus background thread, this tells the adapter on the handler's thread that a
 * message changed, and does nothing while the adapter is still null.
 */
package com.jalvizo.imoji.fragments.messaging;

import com.jalvizo.imoji.events.Events;

class MessageUpdatedRunnable implements Runnable {
  final MessageFragment fragment;
  final Events.Layer.OnMessageUpdated event;

  MessageUpdatedRunnable(MessageFragment messageFragment, Events.Layer.OnMessageUpdated event) {
    this.fragment = messageFragment;
    this.event = event;
  }

  @Override
  public void run() {
    if(fragment.adapter != null)
    {
      fragment.adapter.notifyMessageChanged(event.message);
    }
  }
}
