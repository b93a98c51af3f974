/*
 * Binds the four views of one inbox row to a ViewHolder and clears them again. Each lookup is a
 * required lookup by view ID, so a layout without one of these IDs cannot be bound. reset nulls
 * all four fields so a discarded row's views are no longer referenced.
 */
package com.jalvizo.imoji.fragments;

import android.widget.ImageView;

import butterknife.ButterKnife;

import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.widget.CustomTextView;

public class BaseConversationFragment$ViewHolder$$ViewInjector
{
	public static void inject(ButterKnife.Finder finder, BaseConversationFragment.ViewHolder target, Object source)
	{
		target.photo = (ImageView) finder.findRequiredView(source, R.id.iv_profile_photo, "field 'photo'");
		target.convoName = (CustomTextView) finder.findRequiredView(source, R.id.tv_convo_name, "field 'convoName'");
		target.time = (CustomTextView) finder.findRequiredView(source, R.id.tv_time, "field 'time'");
		target.lastMessage = (CustomTextView) finder.findRequiredView(source, R.id.tv_last_message, "field 'lastMessage'");
	}

	public static void reset(BaseConversationFragment.ViewHolder target)
	{
		target.photo = null;
		target.convoName = null;
		target.time = null;
		target.lastMessage = null;
	}
}
