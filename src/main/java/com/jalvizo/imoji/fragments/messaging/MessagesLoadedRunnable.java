/*
 * Finishes a message load on the fragment's handler. If the fragment is still added, it creates
 * the adapter from the loaded messages, installs it with the tap and swipe touch listener and the
 * item touch listener, and jumps without animation to the last message.
 */
package com.jalvizo.imoji.fragments.messaging;

import com.calroto.sdk.messaging.Message;

import java.util.List;

class MessagesLoadedRunnable implements Runnable {

  final LoadMessagesTask task;
  final List<Message> messages;

  MessagesLoadedRunnable(LoadMessagesTask loadMessagesTask, List<Message> messages) {
    this.task = loadMessagesTask;
    this.messages = messages;
  }

  @Override
  public void run() {
    if(task.fragment.isAdded())
    {
      // Setting adapter is what later event handlers test for, and it also stops loadMessages from
      // starting another load.
      task.fragment.adapter = new MessageAdapter(task.fragment, task.fragment.getActivity(), messages);
      task.fragment.messageList.setAdapter(task.fragment.adapter);
      task.fragment.messageList.setOnTouchListener(new RecyclerViewGestureListener(task.fragment, task.fragment.getActivity(), task.fragment.messageList));
      task.fragment.messageList.addOnItemTouchListener(task.fragment.itemTouchListener);
      task.fragment.messageList.scrollToPosition(task.fragment.adapter.getItemCount() - 1);
    }
  }
}
