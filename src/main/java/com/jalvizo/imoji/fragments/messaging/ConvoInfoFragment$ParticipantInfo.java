package com.jalvizo.imoji.fragments.messaging;

import com.jalvizo.imoji.models.Imoji;

/**
 * One participant row: display name, never null when built by the fragment, and profile imoji,
 * which may be null.
 */
class ConvoInfoFragment$ParticipantInfo
{
	public String displayName;
	public Imoji imoji;
	final ConvoInfoFragment fragment;
	
	ConvoInfoFragment$ParticipantInfo(ConvoInfoFragment fragment)
	{
	    this.fragment = fragment;
	}
}
