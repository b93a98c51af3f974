/*
 * Fills ProfileInfoFragment's view fields from its inflated layout and clears them again. inject
 * looks up six views by resource id through ButterKnife's Finder and casts each to its field's
 * type; ButterKnife.inject in onCreateView leads to inject here, and ButterKnife.reset in
 * onDestroyView leads to reset.
 */
package com.jalvizo.imoji.fragments.profile;

import butterknife.ButterKnife.Finder;

import com.jalvizo.imoji.fbmessenger.prod.R;

public class ProfileInfoFragment$$ViewInjector {
  public static void inject(Finder finder, final com.jalvizo.imoji.fragments.profile.ProfileInfoFragment target, Object source) {
    // findRequiredView fails instead of returning null when an id is absent, and the quoted text
    // names the field in that error.
    target.usernameText = (com.jalvizo.imoji.widget.CustomTextView) finder.findRequiredView(source, R.id.tv_username, "field 'mUsernameTv'");
    target.cancelButton = (android.widget.ImageButton) finder.findRequiredView(source, R.id.ib_cancel_edit, "field 'mCancelBt'");
    target.searchBox = (com.jalvizo.imoji.widget.CustomEditText) finder.findRequiredView(source, R.id.et_inhouse_searchbox, "field 'mSearchBox'");
    target.colorGridView = (android.support.v7.widget.RecyclerView) finder.findRequiredView(source, R.id.rv_color_grid, "field 'mColorGridRecyclerView'");
    target.imojiTabContainer = (android.widget.FrameLayout) finder.findRequiredView(source, R.id.imoji_tab_container, "field 'mImojiTabContainer'");
    target.doneText = (com.jalvizo.imoji.widget.CustomTextView) finder.findRequiredView(source, R.id.tv_done, "field 'mDoneTv'");
  }

  public static void reset(com.jalvizo.imoji.fragments.profile.ProfileInfoFragment target) {
    target.usernameText = null;
    target.cancelButton = null;
    target.searchBox = null;
    target.colorGridView = null;
    target.imojiTabContainer = null;
    target.doneText = null;
  }
}
