/*
 * Binds the required tb_bottom_bar view to BottomBarFragment.bottomBar when ButterKnife injects,
 * and clears that field on reset so a destroyed view is not kept.
 */
package com.jalvizo.imoji.fragments;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife.Finder;

import com.jalvizo.imoji.fbmessenger.prod.R;

public class BottomBarFragment$$ViewInjector {
  public static void inject(Finder finder, final BottomBarFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tb_bottom_bar, "field 'mBottomBar'");
    target.bottomBar = (Toolbar) view;
  }

  public static void reset(BottomBarFragment target) {
    target.bottomBar = null;
  }
}
