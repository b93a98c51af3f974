/*
 * Makes sure the app's sync account exists and then asks the system to sync it. requestAccountSync
 * creates or reuses the account, posts a sticky OnSyncStarted event and then requests a manual,
 * expedited sync for the "com.jalvizo.imoji" authority.
 */
package com.jalvizo.imoji.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.jalvizo.imoji.Constants;
import com.jalvizo.imoji.events.Events;

import de.greenrobot.event.EventBus;

public class AccountUtils {
    private static final String TAG = AccountUtils.class.getSimpleName();

    public static void requestAccountSync(Context context) {
        final Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

        AccountManager accountManager = (AccountManager)Utils.getContext().getSystemService(Context.ACCOUNT_SERVICE);
        Account account = createAccount(context);
        // Posted as sticky so subscribers that register after this call still receive the start
        // event.
        EventBus.getDefault().postSticky(new Events.Contacts.OnSyncStarted());
        Log.d(TAG, "post sticky OnSyncStarted");

        context.getContentResolver();
        ContentResolver.requestSync(account, "com.jalvizo.imoji", extras);
    }

    /**
     * addAccountExplicitly returns false when the account already exists; the result is ignored,
     * so repeated calls are harmless and always return the same name and type.
     */
    public static Account createAccount(Context context) {
        // Create account, if it's missing.
        Account account = new Account(Constants.ACCOUNT_NAME, Constants.ACCOUNT_TYPE);
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        accountManager.addAccountExplicitly(account, null, null);
        return account;
    }
}
