package com.jalvizo.imoji.fragments.imoji;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.models.Imoji;

import de.greenrobot.event.EventBus;

class ImojiSearchFragment$2 implements AdapterView.OnItemClickListener {
    final ImojiSearchFragment outerFragment;

    ImojiSearchFragment$2(final ImojiSearchFragment fragment) {
        this.outerFragment = fragment;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The item is an Imoji from SearchAdapter, and the tag below is the ViewHolder that
        // getView set.
        final Imoji imojiData = (Imoji) parent.getItemAtPosition(position);
        // The cache is warmed even when the insert is refused because no image is shown yet.
        outerFragment.warmImageCache(imojiData);
        final Events.MessagingKeyboardEvent.InsertImoji event = new Events.MessagingKeyboardEvent.InsertImoji();
        event.tag = outerFragment.eventTarget;
        event.imoji = imojiData;
        final ImojiSearchFragment$ViewHolder holder = (ImojiSearchFragment$ViewHolder)view.getTag();
        // The drawable stays null until Picasso has loaded the thumbnail, so early taps only show
        // a toast.
        if (holder.imoji.getDrawable() == null) {
            Toast.makeText(outerFragment.getActivity(), "imoji missing :(", Toast.LENGTH_SHORT).show();
        }
        else {
            event.bitmap = ((BitmapDrawable)holder.imoji.getDrawable()).getBitmap();
            EventBus.getDefault().post(event);
        }
    }
}
