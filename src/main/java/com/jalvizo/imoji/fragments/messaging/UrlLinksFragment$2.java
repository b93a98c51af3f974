package com.jalvizo.imoji.fragments.messaging;

import android.view.View;
import android.widget.AdapterView;

import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.models.ShareLink;

import de.greenrobot.event.EventBus;

class UrlLinksFragment$2
                implements AdapterView.OnItemClickListener {
            final UrlLinksFragment fragment;

            UrlLinksFragment$2(UrlLinksFragment fragment) {
                this.fragment = fragment;
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is the ShareLink at that position in the adapter.
                ShareLink link = (ShareLink) parent.getItemAtPosition(position);
                // The event carries only the tapped link; the fragment keeps no selection.
                Events.MessagingKeyboardEvent.InsertLink event = new Events.MessagingKeyboardEvent.InsertLink();
                event.shareLink = link;
                EventBus.getDefault().post(event);
            }
        }
