package com.jalvizo.imoji.fragments.messaging;

import android.graphics.Bitmap;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.util.Log;

import com.jalvizo.imoji.Constants;
import com.jalvizo.imoji.text.CustomLineHeightSpan;
import com.jalvizo.imoji.text.PayloadImageSpan;
import com.jalvizo.imoji.util.BitmapUtils;
import com.calroto.sdk.messaging.Conversation;

/**
 * Resizes the tapped conversation's photo in the background, then appends it as a recipient span.
 */
class ShareMessageFragment$1$1 extends BitmapUtils.ResizeTask {
        final ShareMessageFragment$1 listener;
        final Conversation conversation;

        ShareMessageFragment$1$1(ShareMessageFragment$1 listener, int width, int height, Conversation conversation)
        {
            super(width, height);
            this.listener = listener;
            this.conversation = conversation;
        }

        @Override
        protected void onPostExecute(Object result){
            // Runs on the main thread, so touching the edit text here is allowed.
            appendSpan((Bitmap)result);
        }

        protected void appendSpan(Bitmap conversationBitmap){
            PayloadImageSpan span = new PayloadImageSpan<Conversation>(listener.fragment.getActivity(), conversationBitmap, DynamicDrawableSpan.ALIGN_BASELINE);
            span.setPayload(conversation);//include conversation for look up later
            // The span covers exactly the ':' just appended. With the builder empty, the length
            // becomes 1 and the span runs from 0 to 1.
            listener.fragment.recipientsText.append(":").setSpan(span, listener.fragment.recipientsText.length() - 1, listener.fragment.recipientsText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            listener.fragment.recipientsEdit.append(listener.fragment.recipientsText);

            //keep a uniform line height over the whole text
            CustomLineHeightSpan lineHeightSpan = new CustomLineHeightSpan(Constants.INLINE_IMAGE_SIZE);

            // Reapplied over the whole text each time so old and new image lines share one height.
            listener.fragment.recipientsEdit.getText().setSpan(lineHeightSpan, 0, listener.fragment.recipientsEdit.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Cleared so the next append carries only its own placeholder.
            listener.fragment.recipientsText.clear();
            Log.d(ShareMessageFragment.TAG, "share with convo");
        }
    }
