package com.jalvizo.imoji.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.jalvizo.imoji.fbmessenger.prod.R;

/**
 * Binds the @Optional @InjectView fields of a search grid cell or header: each layout holds only
 * some of them, so the missing ones stay null.
 */
public class SearchFragment$RecyclerViewHolder$$ViewInjector {
  public static void inject(Finder finder, final SearchFragment.RecyclerViewHolder target, Object source) {
    target.topDivider = finder.findOptionalView(source, R.id.top_divider);
    target.bottomDivider = finder.findOptionalView(source, R.id.bottom_divider);
    target.leftDivider = finder.findOptionalView(source, R.id.left_divider);
    target.rightDivider = finder.findOptionalView(source, R.id.right_divider);
    target.imojiImage = (ImageView) finder.findOptionalView(source, R.id.iv_imoji);
    target.titleText = (TextView) finder.findOptionalView(source, R.id.tv_title);
  }

  public static void reset(SearchFragment.RecyclerViewHolder target) {
    target.topDivider = null;
    target.bottomDivider = null;
    target.leftDivider = null;
    target.rightDivider = null;
    target.imojiImage = null;
    target.titleText = null;
  }
}
