/*
 * Binds UrlLinksFragment's linksList to the lv_links view of a source, failing when that id is
 * absent, and nulls it on reset.
 */
package com.jalvizo.imoji.fragments.messaging;

import android.widget.ListView;

import butterknife.ButterKnife;

import com.jalvizo.imoji.fbmessenger.prod.R;

public class UrlLinksFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, UrlLinksFragment target, Object source) {
    target.linksList = (ListView) finder.findRequiredView(source, R.id.lv_links, "field 'mLinksList'");
  }

  public static void reset(UrlLinksFragment target) {
    target.linksList = null;
  }
}
