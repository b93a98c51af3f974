/*
 * Binds MessagingTabHolderFragment's viewPager to the pager view of a source, failing if that id
 * is absent, and nulls it on reset so no reference to the destroyed view remains.
 */
package com.jalvizo.imoji.fragments.messaging;

import android.support.v4.view.ViewPager;

import butterknife.ButterKnife;

import com.jalvizo.imoji.fbmessenger.prod.R;

public class MessagingTabHolderFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, MessagingTabHolderFragment target, Object source) {
    target.viewPager = (ViewPager) finder.findRequiredView(source, R.id.pager, "field 'mViewPager'");
  }

  public static void reset(MessagingTabHolderFragment target) {
    target.viewPager = null;
  }
}
