package com.jalvizo.imoji.messaging;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Process;
import android.text.Spannable;
import android.util.Log;

import com.jalvizo.imoji.fragments.messaging.MessageFragment$SpannableCache;
import com.jalvizo.imoji.services.ImojiImageService;
import com.calroto.sdk.messaging.Message;
import com.calroto.sdk.messaging.MessagePart;

import java.io.ByteArrayInputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MessageUtil$WarmUpSpannablesTask extends AsyncTask {
        private Context context;

        @Override
        protected Object doInBackground(Object[] params) {
            return warmUpSpannables((List<Message>[]) params);
        }

        public MessageUtil$WarmUpSpannablesTask(Context context) {
            this.context = context;
        }

        protected Void warmUpSpannables(List<Message>... messages) {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND + Process.THREAD_PRIORITY_MORE_FAVORABLE);

            long start = System.currentTimeMillis();

            // cache the image
            List<Message> msgs = messages[0];

            Set<String> imojiIds = new HashSet<String>();
            for (com.calroto.sdk.messaging.Message message : msgs) {
                if( message.getMessageParts() == null ) continue;
                for (MessagePart part : message.getMessageParts()) {
                    if (part.getMimeType().equals(MimeType.IMOJI_REF)) {
                        ByteArrayInputStream stream = new ByteArrayInputStream(part.getData());
                        String imojiId = MessageUtil.readImojiId(stream);

                        if (!ImojiImageService.isCached(imojiId)) {
                            imojiIds.add(imojiId);
                        }
                    }
                }
            }

            if (!imojiIds.isEmpty()) {
                ImojiImageService.prefetch(imojiIds);
            }

            // cache the converted message
            for (com.calroto.sdk.messaging.Message message : msgs) {
                if (isCancelled()) return null;

                String id = message.getId().toString();
                if (MessageFragment$SpannableCache.getInstance().get(id) == null) {
                    Spannable spannable = MessageUtil.toSpannable(context, message);
                    MessageFragment$SpannableCache.getInstance().put(id, spannable);
                }
            }

            Log.d(MessageUtil.tag, "time to cache: " + (System.currentTimeMillis() - start));

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            clearContext((Void) o);
        }

        protected void clearContext(Void v) {
            context = null;
        }
    }
