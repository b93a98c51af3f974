/*
 * Binds and unbinds the share sheet's views for ButterKnife, which locates this class by its name.
 * inject looks up six views by resource id in the given source and stores them, cast where needed,
 * in the fragment's package-visible fields. reset nulls the same six fields.
 */
package com.jalvizo.imoji.fragments.explore;

import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.jalvizo.imoji.fbmessenger.prod.R;

public class ShareSheetFragment$$ViewInjector {
  /**
   * findRequiredView fails when an id is absent from the inflated layout; the quoted strings only
   * describe the field in that error message.
   */
  public static void inject(ButterKnife.Finder finder, final ShareSheetFragment target, Object source) {
    target.toolbar = (Toolbar) finder.findRequiredView(source, R.id.action_bar, "field 'mToolbar'");
    target.tintBackground = finder.findRequiredView(source, R.id.tint_background, "field 'mTintBg'");
    target.tintForeground = finder.findRequiredView(source, R.id.tint_foreground, "field 'mTintFg'");
    target.background = finder.findRequiredView(source, R.id.background, "field 'mBackground'");
    target.imojiImageView = (ImageView) finder.findRequiredView(source, R.id.iv_imoji, "field 'mImojiIv'");
    target.shareListView = (ListView) finder.findRequiredView(source, R.id.lv_share, "field 'mShareLv'");
  }

  /**
   * Reached through ButterKnife.reset in onDestroyView, after which every view field of the
   * fragment is null.
   */
  public static void reset(ShareSheetFragment target) {
    target.toolbar = null;
    target.tintBackground = null;
    target.tintForeground = null;
    target.background = null;
    target.imojiImageView = null;
    target.shareListView = null;
  }
}
