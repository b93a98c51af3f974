/*
 * Runs the recents insertion off the UI thread: doInBackground passes the task itself to an
 * AddToRecentsTransaction, runs it through ProcessSafeDbTransaction.executeTransaction, and
 * returns nothing.
 */
package com.jalvizo.imoji.util;

import android.os.AsyncTask;

import com.jalvizo.imoji.database.ProcessSafeDbTransaction;
import com.jalvizo.imoji.models.Imoji;

final class AddToRecentsTask extends AsyncTask<Void, Void, Void> {
    final Imoji imoji;

    AddToRecentsTask(Imoji imoji) {
        this.imoji = imoji;
    }

    @Override
    protected Void doInBackground(Void... v) {
        return runTransaction(v);
    }

    protected Void runTransaction(Void... v) {
        ProcessSafeDbTransaction.executeTransaction(new AddToRecentsTransaction(this));
        return null;
    }
}
