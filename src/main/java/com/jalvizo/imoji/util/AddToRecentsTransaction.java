/*
 * Adds a copy of an imoji to the recents group unless a matching non-syncable row already exists,
 * then posts ImojiAddedToRecents on the default EventBus. The imoji to add is read from the parent
 * task's field, and the whole run happens inside ProcessSafeDbTransaction.executeTransaction on
 * the task's background thread.
 */
package com.jalvizo.imoji.util;

import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.jalvizo.imoji.database.ProcessSafeDbTransaction;
import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.models.Imoji;
import com.jalvizo.imoji.models.ImojiGroup;

import de.greenrobot.event.EventBus;

class AddToRecentsTransaction extends ProcessSafeDbTransaction {
    final AddToRecentsTask parentTask;

    AddToRecentsTransaction(AddToRecentsTask parentTask) {
        super();
        this.parentTask = parentTask;
    }

    @Override
    public void run() {
        // Both placeholders take the same id, so a row matches if its imoji_id or its parent_id
        // equals that id, and only rows with is_syncable false count as already in recents.
        Imoji existingImoji = new Select()
                .from(Imoji.class)
                .where("(imoji_id=? OR parent_id=?) AND is_syncable=?",
                        parentTask.imoji.getAnImojiId(), parentTask.imoji.getAnImojiId(), false)
                .executeSingle();
        if (existingImoji != null) {
            Log.d(Utils.logTag, "imoji already in recents");
        } else {
            // The copy is built, flagged and saved in one ActiveAndroid transaction;
            // endTransaction in the finally block ends it, and without setTransactionSuccessful
            // the save is rolled back.
            ActiveAndroid.beginTransaction();
            try {
                ImojiGroup recentsGroup = ImojiGroup.getRecentsGroup();
                Imoji recentImoji = new Imoji.Builder(parentTask.imoji).build();
                // The lookup above keys on this flag, so a second add of the same imoji finds this
                // row and stops.
                recentImoji.isSyncable = false;
                recentImoji.updatedAt = System.currentTimeMillis();
                recentImoji.imojiGroup = recentsGroup;
                recentImoji.save();
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }
            // Posted only on the insert path and only after the transaction has ended without
            // throwing; an imoji already in recents posts nothing.
            Events.ImojiTab.ImojiAddedToRecents imojiAddedToRecents =
                    new Events.ImojiTab.ImojiAddedToRecents();
            EventBus.getDefault().post(imojiAddedToRecents);
        }
    }
}
