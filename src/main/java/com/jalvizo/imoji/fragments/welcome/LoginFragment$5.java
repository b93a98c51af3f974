package com.jalvizo.imoji.fragments.welcome;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.jalvizo.imoji.database.ProcessSafeDbTransaction;
import com.jalvizo.imoji.models.Imoji;
import com.jalvizo.imoji.models.ImojiGroup;

/**
 * Deletes all Imoji and ImojiGroup rows in one transaction, so both tables are emptied or neither
 * is.
 */
class LoginFragment$5 extends ProcessSafeDbTransaction {
    final LoginFragment fragment;

    LoginFragment$5(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        ActiveAndroid.beginTransaction();
        try {
            new Delete().from(Imoji.class).execute();
            new Delete().from(ImojiGroup.class).execute();
            ActiveAndroid.setTransactionSuccessful();
        }
        finally {
            // Always ends the transaction and clears the model cache, even when a delete throws,
            // so no cached objects stand for deleted rows.
            ActiveAndroid.endTransaction();
            ActiveAndroid.clearCache();
        }
    }
}
