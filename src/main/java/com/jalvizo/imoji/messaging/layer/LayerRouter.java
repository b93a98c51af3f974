/*
 * Converts each batch of SDK change events into typed app events on the default EventBus. A change
 * becomes exactly one matching event when its object is a Message or a Conversation and its type
 * is INSERT, UPDATE or DELETE. Events are posted in the order the batch lists the changes. Any
 * other change is dropped, and only unknown object types are logged, through ActiveAndroid's Log
 * rather than Android's.
 */
package com.jalvizo.imoji.messaging.layer;

import com.activeandroid.util.Log;
import com.jalvizo.imoji.events.Events;
import com.calroto.sdk.changes.LayerChange;
import com.calroto.sdk.changes.LayerChangeEvent;
import com.calroto.sdk.listeners.LayerChangeEventListener;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.LayerObject;
import com.calroto.sdk.messaging.Message;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Because this implements the BackgroundThread variant, onEventAsync runs off the main thread.
 * EventBus subscribers that run on the posting thread therefore also run off the main thread.
 */
public class LayerRouter implements LayerChangeEventListener.BackgroundThread {

    private static final String logTag = LayerRouter.class.getSimpleName();

    @Override
    public void onEventAsync(LayerChangeEvent event) {
        List<LayerChange> changes = event.getChanges();
        for (LayerChange change : changes) {
            // Null means no event for this change. For example, a Message change whose type is
            // none of the three cases falls through the switch unmatched and is skipped at the
            // null check below.
            Events.Layer.ChangeEvent changeEvent = null;
            LayerObject object = change.getObject();
            if (object instanceof Message) {
                switch (change.getChangeType()) {
                    case INSERT:
                        changeEvent = new Events.Layer.OnMessageReceived((Message)object);
                        break;
                    case UPDATE:
                        changeEvent = new Events.Layer.OnMessageUpdated((Message)object);
                        break;
                    case DELETE:
                        changeEvent = new Events.Layer.OnMessageDeleted((Message)object);
                        break;
                }
            } else if (object instanceof Conversation) {
                switch (change.getChangeType()) {
                    case INSERT:
                        changeEvent = new Events.Layer.OnConversationReceived((Conversation)object);
                        break;
                    case UPDATE:
                        changeEvent = new Events.Layer.OnConversationUpdated((Conversation)object);
                        break;
                    case DELETE:
                        changeEvent = new Events.Layer.OnConversationDeleted((Conversation)object);
                        break;
                }
            } else {
                Log.w(logTag, "received unknown layer event..");
            }
            if (changeEvent != null) {
                EventBus.getDefault().post(changeEvent);
            }
        }
    }
}
