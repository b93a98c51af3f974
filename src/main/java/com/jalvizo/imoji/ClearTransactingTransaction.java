/*
 * Sets is_transacting back to false on every ImojiGroup and Imoji row that still has it true, with
 * both updates inside one ActiveAndroid transaction.
 */
package com.jalvizo.imoji;

import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Update;
import com.jalvizo.imoji.database.ProcessSafeDbTransaction;
import com.jalvizo.imoji.models.Imoji;
import com.jalvizo.imoji.models.ImojiGroup;

class ClearTransactingTransaction extends ProcessSafeDbTransaction {
    final ClearTransactingTask asyncTask;

    ClearTransactingTransaction(ClearTransactingTask asyncTask) {
        this.asyncTask = asyncTask;
    }

    @Override
    public void run() {
        ActiveAndroid.beginTransaction();
        try {
            Log.d(ImojiApplication.TAG, "reverting all transacting model");
            new Update(ImojiGroup.class).set("is_transacting=?", Boolean.FALSE).where("is_transacting=?", Boolean.TRUE).execute();
            new Update(Imoji.class).set("is_transacting=?", Boolean.FALSE).where("is_transacting=?", Boolean.TRUE).execute();

            // Only a transaction marked successful is committed; if either update throws,
            // endTransaction in the finally block rolls both back, so the two tables are reverted
            // together or not at all.
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }
}
