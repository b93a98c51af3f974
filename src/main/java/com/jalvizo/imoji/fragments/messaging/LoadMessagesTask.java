/*
 * Reads the messages of the fragment's conversation on a pool thread and posts them to the
 * fragment's handler, where MessagesLoadedRunnable builds the adapter.
 */
package com.jalvizo.imoji.fragments.messaging;

import android.os.AsyncTask;

import com.jalvizo.imoji.util.Utils;
import com.calroto.sdk.messaging.Message;

import java.util.List;

class LoadMessagesTask extends AsyncTask<Void, Void, Void> {

  final MessageFragment fragment;

  LoadMessagesTask(MessageFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  protected Void doInBackground(Void... empty) {
    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
    // fragment.conversation must already be set; both callers of loadMessages run loadConversation
    // first.
    List<Message> messages = Utils.getLayerClient().getMessages(fragment.conversation);
    fragment.handler.post(new MessagesLoadedRunnable(LoadMessagesTask.this, messages));
    return null;
  }
}
