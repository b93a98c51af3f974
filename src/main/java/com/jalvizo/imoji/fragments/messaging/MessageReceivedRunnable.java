/*
 * Appends a received message to the adapter on the fragment's handler, then smooth-scrolls to the
 * last item; onEvent posts it only after finding the adapter non-null.
 */
package com.jalvizo.imoji.fragments.messaging;

import com.jalvizo.imoji.events.Events;

class MessageReceivedRunnable implements Runnable {
  final MessageFragment fragment;
  final Events.Layer.OnMessageReceived event;

  MessageReceivedRunnable(MessageFragment messageFragment, Events.Layer.OnMessageReceived event) {
    this.fragment = messageFragment;
    this.event = event;
  }

  @Override
  public void run() {
    fragment.adapter.addMessage(event.message);
    fragment.scrollToLastItem(true);
  }
}
