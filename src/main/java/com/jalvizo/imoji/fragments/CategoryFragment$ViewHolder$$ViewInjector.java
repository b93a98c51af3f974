/*
 * Fills a category cell's holder with its two dividers, title and image from the cell view, and
 * nulls them on reset. Each lookup is required, so a cell layout missing any of these ids fails at
 * injection, not later when the view is bound.
 */
package com.jalvizo.imoji.fragments;

import android.widget.ImageView;

import butterknife.ButterKnife.Finder;

import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.widget.AutoResizeTextView;

public class CategoryFragment$ViewHolder$$ViewInjector {
  public static void inject(Finder finder, final CategoryFragment.ViewHolder target, Object source) {
    target.topDivider = finder.findRequiredView(source, R.id.top_divider, "field 'topDivider'");
    target.titleView = (AutoResizeTextView) finder.findRequiredView(source, R.id.tv_title, "field 'mTitleTextView'");
    target.bottomDivider = finder.findRequiredView(source, R.id.bottom_divider, "field 'bottomDivider'");
    target.imojiView = (ImageView) finder.findRequiredView(source, R.id.iv_imoji, "field 'mImoji'");
  }

  /**
   * Clears all four view references so the holder no longer keeps the cell's views.
   */
  public static void reset(CategoryFragment.ViewHolder target) {
    target.topDivider = null;
    target.titleView = null;
    target.bottomDivider = null;
    target.imojiView = null;
  }
}
