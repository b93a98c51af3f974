package com.jalvizo.imoji.contacts;

import android.database.ContentObserver;

import com.jalvizo.imoji.util.AccountUtils;
import com.jalvizo.imoji.util.Utils;

/**
 * Observer of the contacts. Requests an account sync whenever they change.
 */
public class ContactsRetreiverUtil$ContactsObserver extends ContentObserver
{
	/**
	 * With a null handler, onChange runs on a binder thread rather than the main thread.
	 */
	public ContactsRetreiverUtil$ContactsObserver() { super(null); }

  @Override
  public void onChange(boolean selfChange) {
    AccountUtils.requestAccountSync(Utils.getContext());
  }
}
