package com.jalvizo.imoji.fragments.messaging;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.jalvizo.imoji.widget.CustomTextView;

/**
 * Views of one participant row, bound once when the row is inflated.
 */
class ConvoInfoFragment$ViewHolder
{
	CustomTextView participantName;
	ImageView profilePhoto;

	public ConvoInfoFragment$ViewHolder(View view)
	{
		ButterKnife.inject(this, view);
	}
}
