/*
 * Binds an ImojiTabManagerFragment's bottom bar toolbar and tab container from a ButterKnife
 * source into its fields, and clears both again in reset.
 */
package com.jalvizo.imoji.fragments.messaging;

import butterknife.ButterKnife.Finder;

import com.jalvizo.imoji.fbmessenger.prod.R;

public class ImojiTabManagerFragment$$ViewInjector {
  public static void inject(Finder finder, final com.jalvizo.imoji.fragments.messaging.ImojiTabManagerFragment target, Object source) {
    target.bottomBar = (android.support.v7.widget.Toolbar) finder.findRequiredView(source, R.id.bottom_bar, "field 'mBottomBar'");
    target.tabContainer = (android.widget.FrameLayout) finder.findRequiredView(source, R.id.imoji_tab_container, "field 'mTabContainer'");
  }

  /**
   * Called through ButterKnife.reset from onDestroyView, so the fragment keeps no references to
   * views of a destroyed layout.
   */
  public static void reset(com.jalvizo.imoji.fragments.messaging.ImojiTabManagerFragment target) {
    target.bottomBar = null;
    target.tabContainer = null;
  }
}
