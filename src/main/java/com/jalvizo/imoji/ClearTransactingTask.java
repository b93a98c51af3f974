/*
 * Runs ClearTransactingTransaction on a background thread through ProcessSafeDbTransaction,
 * keeping the database update off the main thread; ImojiApplication starts it during its own
 * creation.
 */
package com.jalvizo.imoji;

import android.os.AsyncTask;

import com.jalvizo.imoji.database.ProcessSafeDbTransaction;

class ClearTransactingTask extends AsyncTask<Void, Void, Void> {
    final ImojiApplication application;

    ClearTransactingTask(ImojiApplication application) {
        this.application = application;
    }

    @Override
    protected Void doInBackground(Void... params) {
        ProcessSafeDbTransaction.executeTransaction(new ClearTransactingTransaction(this));
        return null;
    }
}
