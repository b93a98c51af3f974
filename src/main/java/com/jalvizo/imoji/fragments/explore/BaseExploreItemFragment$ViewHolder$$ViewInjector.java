/*
 * Binds one grid cell's four divider views and its image view by id, and clears them on reset. The
 * ViewHolder constructor runs this through ButterKnife.inject, so each inflated cell keeps direct
 * references that getView reuses through the view's tag.
 */
package com.jalvizo.imoji.fragments.explore;

import android.widget.ImageView;

import butterknife.ButterKnife.Finder;

import com.jalvizo.imoji.fbmessenger.prod.R;

public class BaseExploreItemFragment$ViewHolder$$ViewInjector {
  public static void inject(Finder finder, final BaseExploreItemFragment.ViewHolder target, Object source) {
    // The dividers stay plain Views because bindDividers only changes their visibility.
    target.topDivider = finder.findRequiredView(source, R.id.top_divider, "field 'topDivider'");
    target.bottomDivider = finder.findRequiredView(source, R.id.bottom_divider, "field 'bottomDivider'");
    target.leftDivider = finder.findRequiredView(source, R.id.left_divider, "field 'leftDivider'");
    target.rightDivider = finder.findRequiredView(source, R.id.right_divider, "field 'rightDivider'");
    target.imojiImage = (ImageView) finder.findRequiredView(source, R.id.iv_imoji, "field 'mImoji'");
  }

  public static void reset(BaseExploreItemFragment.ViewHolder target) {
    target.topDivider = null;
    target.bottomDivider = null;
    target.leftDivider = null;
    target.rightDivider = null;
    target.imojiImage = null;
  }
}
