package com.jalvizo.imoji.messaging;

import android.os.AsyncTask;
import android.text.Spannable;

import com.jalvizo.imoji.fragments.messaging.MessageFragment$SpannableCache;
import com.jalvizo.imoji.util.Utils;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.Message;

import java.util.List;
import java.util.Map;

public class MessageUtil$WarmupMessageWithConvoTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return warmUpConversations((Map<Conversation, Integer>[]) params);
        }

        protected Void warmUpConversations(Map<Conversation, Integer>... params) {
            Map<Conversation, Integer> convos = params[0];

            for (Conversation convo : convos.keySet()) {
                List<Message> messages = Utils.getLayerClient().getMessages(convo);
                int rangeEnd = convos.get(convo);
                int rangeStart = Math.max(messages.size() - rangeEnd, 0);
                for (int i = messages.size() - 1; i >= rangeStart; --i) {
                    if( isCancelled() ) return null;
                    if( messages.get( i) == null || messages.get( i).getId() == null ) continue;
                    String id = messages.get(i).getId().toString();
                    if (MessageFragment$SpannableCache.getInstance().get(id) == null) {
                        Spannable spannable = MessageUtil.toSpannable(Utils.getContext(), messages.get(i));
                        MessageFragment$SpannableCache.getInstance().put(id, spannable);
                    }
                }
            }

            return null;
        }
    }
