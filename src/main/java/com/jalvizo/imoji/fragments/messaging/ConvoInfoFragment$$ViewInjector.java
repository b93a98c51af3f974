/*
 * Binds the views of the conversation-info layout to ConvoInfoFragment's fields, and clears them
 * again. ButterKnife finds this class by its name: ButterKnife.inject(this, view) in the
 * fragment's onCreateView reaches inject, and ButterKnife.reset in onDestroyView reaches reset.
 * Each lookup goes through the Finder by resource id and is cast to the field's widget type.
 */
package com.jalvizo.imoji.fragments.messaging;

import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.widget.CustomEditText;
import com.jalvizo.imoji.widget.CustomTextView;

public class ConvoInfoFragment$$ViewInjector
{
	/**
	 * Every lookup is required, so a layout missing any of these ids makes the Finder throw, using
	 * the quoted description, instead of leaving a null field behind.
	 */
	public static void inject(ButterKnife.Finder finder, final ConvoInfoFragment target, Object source)
	{
		target.groupNameField = (CustomEditText)finder.findRequiredView(source, R.id.et_group_name, "field 'mGroupNameEt'");
		target.profileImage = (ImageView)finder.findRequiredView(source, R.id.iv_convo_photo, "field 'mProfileIv'");
		target.editButton = (CustomTextView)finder.findRequiredView(source, R.id.tv_edit, "field 'mEditBt'");
		target.cancelButton = (ImageButton)finder.findRequiredView(source, R.id.ib_cancel_edit, "field 'mCancelBt'");
		target.searchBox = (CustomEditText)finder.findRequiredView(source, R.id.et_inhouse_searchbox, "field 'mSearchBox'");
		target.participantList = (ListView)finder.findRequiredView(source, R.id.lv_participants, "field 'mParticipantList'");
		target.profileBackground = (FrameLayout)finder.findRequiredView(source, R.id.profile_info, "field 'mProfileBg'");
		target.imojiTabContainer = (FrameLayout)finder.findRequiredView(source, R.id.imoji_tab_container, "field 'mImojiTabContainer'");
		target.clearGroupNameButton = (ImageButton)finder.findRequiredView(source, R.id.ib_clear_group_name, "field 'mClearGroupName'");
		// Left as a plain View with no cast, since the fragment only toggles its visibility and
		// focus.
		target.searchImojiLayout = finder.findRequiredView(source, R.id.search_imoji_layout, "field 'mSearchImojiLayout'");
		target.imojiSearchField = (CustomEditText)finder.findRequiredView(source, R.id.et_searchbox, "field 'mImojiSearchEt'");
	}

	/**
	 * Nulls every field that inject set, so the fragment keeps no references to a destroyed view
	 * tree.
	 */
	public static void reset(ConvoInfoFragment target)
	{
		target.groupNameField = null;
		target.profileImage = null;
		target.editButton = null;
		target.cancelButton = null;
		target.searchBox = null;
		target.participantList = null;
		target.profileBackground = null;
		target.imojiTabContainer = null;
		target.clearGroupNameButton = null;
		target.searchImojiLayout = null;
		target.imojiSearchField = null;
	}
}
