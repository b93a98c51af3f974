/*
 * Fills one grid cell holder from its inflated cell view. The thumbnail image and the four divider
 * views are each looked up by id as required views, so a cell layout missing any of them throws
 * during inject. reset nulls all five fields.
 */
package com.jalvizo.imoji.fragments.explore;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife.Finder;

import com.jalvizo.imoji.fbmessenger.prod.R;

public class ExploreCollectionFragment$ViewHolder$$ViewInjector {
  public static void inject(Finder finder, final com.jalvizo.imoji.fragments.explore.ExploreCollectionFragment.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_imoji, "field 'imojiIv'");
    // The cast means iv_imoji must be an ImageView in the cell layout, otherwise inject fails with
    // a ClassCastException.
    target.imojiImage = (ImageView) view;
    view = finder.findRequiredView(source, R.id.top_divider, "field 'topDivider'");
    target.topDivider = view;
    view = finder.findRequiredView(source, R.id.bottom_divider, "field 'bottomDivider'");
    target.bottomDivider = view;
    view = finder.findRequiredView(source, R.id.left_divider, "field 'leftDivider'");
    target.leftDivider = view;
    view = finder.findRequiredView(source, R.id.right_divider, "field 'rightDivider'");
    target.rightDivider = view;
  }

  public static void reset(com.jalvizo.imoji.fragments.explore.ExploreCollectionFragment.ViewHolder target) {
    target.imojiImage = null;
    target.topDivider = null;
    target.bottomDivider = null;
    target.leftDivider = null;
    target.rightDivider = null;
  }
}
