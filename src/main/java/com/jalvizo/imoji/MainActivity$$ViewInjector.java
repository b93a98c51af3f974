/*
 * Binds three views of MainActivity to its fields once its layout is set, looking each up by
 * resource id and failing if one is absent. reset sets those same fields back to null.
 */
package com.jalvizo.imoji;

import android.support.v7.widget.Toolbar;

import butterknife.ButterKnife;

import com.jalvizo.imoji.view.CustomViewPager;

public class MainActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.jalvizo.imoji.MainActivity target, Object source) {
    target.contentView = finder.findRequiredView(source, android.R.id.content, "field 'mContentView'");
    // The pager and toolbar ids come from the flavor's R class, while the content view uses the
    // platform id.
    target.pager = (CustomViewPager) finder.findRequiredView(source, com.jalvizo.imoji.fbmessenger.prod.R.id.pager, "field 'mPager'");
    target.toolbar = (Toolbar) finder.findRequiredView(source, com.jalvizo.imoji.fbmessenger.prod.R.id.toolbar, "field 'mToolbar'");
  }

  public static void reset(com.jalvizo.imoji.MainActivity target) {
    target.contentView = null;
    target.pager = null;
    target.toolbar = null;
  }
}
