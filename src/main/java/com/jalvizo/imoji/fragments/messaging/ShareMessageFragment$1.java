package com.jalvizo.imoji.fragments.messaging;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.jalvizo.imoji.Constants;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.text.PayloadImageSpan;
import com.jalvizo.imoji.util.BitmapUtils;
import com.jalvizo.imoji.widget.recyclerview.RecyclerItemClickListener;
import com.calroto.sdk.messaging.Conversation;

import java.util.HashMap;
import java.util.Map;

/**
 * Toggles a conversation as recipient; the row view's selected state records whether it is
 * currently chosen.
 */
class ShareMessageFragment$1
            implements RecyclerItemClickListener.OnItemClickListener {
        final ShareMessageFragment fragment;

        ShareMessageFragment$1(ShareMessageFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(View view, int position) {
            // position indexes the adapter's sorted conversation list directly.
            Conversation currConv = fragment.inboxAdapter.conversations.get(position);
            InboxAdapter.ViewHolder viewHolder = (InboxAdapter.ViewHolder) fragment.inboxList.getChildViewHolder(view);
            if (!view.isSelected()) {
                view.setSelected(true);
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                // The checkbox tag holds a map of selected positions, created on first selection.
                Map selectedItemsList = (Map) viewHolder.checkBox.getTag();
                if (selectedItemsList == null) {
                    selectedItemsList = new HashMap();
                    viewHolder.checkBox.setTag(selectedItemsList);
                }
                // Key and value are both the position.
                selectedItemsList.put(position, position);

                /**
                 * Add spannable string to recipient box,
                 * need to give it the conversation that it applies to for reference retrieval later when sending
                 */
                ImageView imageView = (ImageView) view.findViewById(R.id.iv_profile_photo);
                // Only a row with a photo gets a span, and only spans are sent to.
                if (imageView.getDrawable() != null) {
                    // Assumes the photo drawable is a BitmapDrawable.
                    Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                    int[] newSize = BitmapUtils.getScaledDimensions(bitmap.getWidth(), bitmap.getHeight(),
                            Constants.INLINE_IMAGE_SIZE, Constants.INLINE_IMAGE_SIZE, false);
                    new ShareMessageFragment$1$1(this, newSize[0], newSize[1], currConv)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Bitmap[]{bitmap});
                }
            } else {
                ((Map) viewHolder.checkBox.getTag()).remove(Integer.valueOf(position));
                // Deselecting removes every span whose payload is this exact conversation object.
                view.setSelected(false);
                viewHolder.checkBox.setVisibility(View.GONE);
                //remove from recipient
                PayloadImageSpan[] payloads = fragment.recipientsEdit.getText().getSpans(0, fragment.recipientsEdit.length(), PayloadImageSpan.class);
                for (PayloadImageSpan span : payloads) {
                    // Identity comparison works because each payload is the same object taken from
                    // the adapter list.
                    if (currConv == span.getPayload()) {
                        int startIndex = fragment.recipientsEdit.getText().getSpanStart(span);
                        int endIndex = fragment.recipientsEdit.getText().getSpanEnd(span);
                        // Positions are read fresh for each span, so earlier deletions do not
                        // shift them.
                        fragment.recipientsEdit.getText().delete(startIndex, endIndex);
                    }
                }
            }
        }
    }
