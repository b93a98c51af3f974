/*
 * Starts a background save of the message part behind a double-clicked imoji. The saving flag is
 * set before the task starts and is never cleared here, so only the first double click with a
 * non-null message part saves anything.
 */
package com.jalvizo.imoji.text;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.jalvizo.imoji.messaging.MessageUtil;
import com.jalvizo.imoji.util.Utils;
import com.calroto.sdk.messaging.MessagePart;

public class ImojiDoubleClickSpan extends DoubleClickSpan {

    static final String TAG = ImojiDoubleClickSpan.class.getSimpleName();

    private final String imojiId;
    final MessagePart messagePart;
    private boolean saving;

    public ImojiDoubleClickSpan(String imojiId, MessagePart messagePart) {
        this.imojiId = imojiId;
        this.messagePart = messagePart;
        this.saving = false;
    }

    @Override
    public void onDoubleClick(View widget) {
        if (!saving) {
            if (messagePart != null) {
                // Set on the calling thread before the task runs, so a second double click
                // arriving during the save is ignored.
                saving = true;

                // run in background thread
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        Log.d(TAG, "double click -> Save");
                        MessageUtil.saveImojiFromMessage(Utils.getContext(), messagePart);
                        return null;
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // saving stays false here, so a later double click tries again.
                Log.d(TAG, "can't save imoji");
            }

        }
    }
}
