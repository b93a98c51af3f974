/*
 * Binds the share screen's views into a ShareFragment and clears them again. inject looks up each
 * required view by its layout id inside source and casts it to the type of the field it fills, so
 * a layout that lacks any of these ids fails at injection time rather than on first use. reset
 * sets the same fields back to null, so the fragment holds no views once its view hierarchy is
 * torn down.
 */
package com.jalvizo.imoji.fragments.explore;

import butterknife.ButterKnife;

import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.widget.CustomTextView;

public class ShareFragment$$ViewInjector {
  /**
   * The string passed with each lookup is the field label used in the error that findRequiredView
   * raises when the id is not found in source.
   */
  public static void inject(ButterKnife.Finder finder, final com.jalvizo.imoji.fragments.explore.ShareFragment target, Object source) {
    target.toolbar = (android.support.v7.widget.Toolbar) finder.findRequiredView(source, R.id.action_bar, "field 'mToolbar'");
    target.tintBackground = finder.findRequiredView(source, R.id.tint_background, "field 'mTintBg'");
    target.tintForeground = finder.findRequiredView(source, R.id.tint_foreground, "field 'mTintFg'");
    target.newChatText = (CustomTextView) finder.findRequiredView(source, R.id.tv_new_chat, "field 'mNewChatTv'");
    target.imojiImage = (android.widget.ImageView) finder.findRequiredView(source, R.id.iv_imoji, "field 'mImojiIv'");
    target.shareList = (android.widget.ListView) finder.findRequiredView(source, R.id.lv_share, "field 'mShareLv'");
    target.viewStub = (android.view.ViewStub) finder.findRequiredView(source, R.id.view_stub, "field 'mStub'");
    target.cancelButton = (android.widget.ImageButton) finder.findRequiredView(source, R.id.bt_cancel, "field 'mCancelBt'");
    target.addToCollectionButton = (android.widget.ImageButton) finder.findRequiredView(source, R.id.bt_add_to_collection, "field 'mAddToCollection'");
    target.cardDialog = (android.support.v7.widget.CardView) finder.findRequiredView(source, R.id.cv_share_dialog, "field 'mCardDialog'");
  }

  /**
   * Must null every field that inject assigns, so that the two lists stay in step whenever a bound
   * view is added or removed.
   */
  public static void reset(com.jalvizo.imoji.fragments.explore.ShareFragment target) {
    target.toolbar = null;
    target.tintBackground = null;
    target.tintForeground = null;
    target.newChatText = null;
    target.imojiImage = null;
    target.shareList = null;
    target.viewStub = null;
    target.cancelButton = null;
    target.addToCollectionButton = null;
    target.cardDialog = null;
  }
}
