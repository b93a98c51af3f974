/*
 * Binds the two views of one participant row to ConvoInfoFragment.ViewHolder, and clears them
 * again. The holder's constructor calls ButterKnife.inject, which reaches inject; each lookup is
 * required, so a row layout missing either id fails instead of leaving a null field.
 */
package com.jalvizo.imoji.fragments.messaging;

import android.widget.ImageView;

import butterknife.ButterKnife;

import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.widget.CustomTextView;

public class ConvoInfoFragment$ViewHolder$$ViewInjector
{
	public static void inject(ButterKnife.Finder finder, final ConvoInfoFragment.ViewHolder target, Object source)
	{
		target.participantName = (CustomTextView)finder.findRequiredView(source, R.id.tv_participant_name, "field 'mParticipantTv'");
		target.profilePhoto = (ImageView)finder.findRequiredView(source, R.id.iv_profile_photo, "field 'mProfilePhoto'");
	}

	public static void reset(ConvoInfoFragment.ViewHolder target)
	{
		target.participantName = null;
		target.profilePhoto = null;
	}
}
