package com.jalvizo.imoji.contacts;

import android.database.ContentObserver;
import android.os.Build;

import com.jalvizo.imoji.util.AccountUtils;
import com.jalvizo.imoji.util.Utils;

/**
 * The data column name is fixed once, when the class loads, from the device's API level rather
 * than the build target.
 */
public class ContactsRetreiverUtil
{
	// -------------------------------------------------------------------
	// Constants

	private static final String logTag = ContactsRetreiverUtil.class.getSimpleName();


	// -------------------------------------------------------------------
	// Const fields

	/**
	 * Name of the contacts data column to read.
	 * "data4" for devices running API >= 16, "data1" below.
	 */
	public static final String dataColumnName =
		Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
			? "data4"
			: "data1";

	/**
	 * Observer of the contacts. Requests an account sync whenever they change.
	 */
	public static class ContactsObserver extends ContentObserver
	{
		/**
		 * With a null handler, onChange runs on a binder thread rather than the main thread.
		 */
		public ContactsObserver() { super(null); }

		@Override
		public void onChange(boolean selfChange) {
			AccountUtils.requestAccountSync(Utils.getContext());
		}
	}
}
