/*
 * Fills one category cell's holder with its thumbnail image, title text and background view, all
 * taken from the inflated cell layout, and reset clears all three references. If any of the three
 * ids is missing, inject throws.
 */
package com.jalvizo.imoji.fragments.explore;

import android.widget.ImageView;

import butterknife.ButterKnife;

import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.widget.CustomTextView;

public class CategoryFragment$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, CategoryFragment.ViewHolder target, Object source) {
    target.imojiIv =
      (ImageView) finder.findRequiredView(source, R.id.iv_imoji, "field 'imojiIv'");
    target.categoryTv =
      (CustomTextView) finder.findRequiredView(source, R.id.tv_category, "field 'categoryTv'");
    target.background = finder.findRequiredView(source, R.id.v_background, "field 'background'");
  }

  public static void reset(CategoryFragment.ViewHolder target) {
    target.imojiIv = null;
    target.categoryTv = null;
    target.background = null;
  }
}
