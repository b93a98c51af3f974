/*
 * Attaches the inbox list view from the conversation fragment's layout to that fragment and clears
 * it again.
 */
package com.jalvizo.imoji.fragments;

import android.widget.ListView;

import butterknife.ButterKnife;

import com.jalvizo.imoji.fbmessenger.prod.R;

public class BaseConversationFragment$$ViewInjector
{
	public static void inject(ButterKnife.Finder finder, BaseConversationFragment target, Object source)
	{
		target.inboxList = (ListView) finder.findRequiredView(source, R.id.lv_inbox, "field 'mInboxList'");
	}

	/**
	 * Setting the field back to null drops the view reference once the fragment's view is
	 * destroyed.
	 */
	public static void reset(BaseConversationFragment target)
	{
		target.inboxList = null;
	}
}
