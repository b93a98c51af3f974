/*
 * Binds the explore screen's toolbar, tab radio group and child container views from an inflated
 * layout into the fragment's fields, and clears those fields again when the view is torn down.
 */
package com.jalvizo.imoji.fragments.explore;

import android.support.v7.widget.Toolbar;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import butterknife.ButterKnife;

import com.jalvizo.imoji.fbmessenger.prod.R;

public class ExploreFragment$$ViewInjector {
  /**
   * Each lookup fetches a required view by id from the source and casts it to the field's type;
   * the quoted description names the field in the error raised when the id is missing.
   */
  public static void inject(ButterKnife.Finder finder, final com.jalvizo.imoji.fragments.explore.ExploreFragment target, Object source) {
    target.toolbar = (Toolbar) finder.findRequiredView(source, R.id.action_bar, "field 'mToolbar'");
    target.radioGroup = (RadioGroup) finder.findRequiredView(source, R.id.button_container, "field 'mRadioGroup'");
    target.childContainer = (FrameLayout) finder.findRequiredView(source, R.id.child_container, "field 'mChildContainer'");
  }

  /**
   * Nulls every bound field so the fragment holds no views once its view is destroyed;
   * ExploreFragment calls it from onDestroyView.
   */
  public static void reset(com.jalvizo.imoji.fragments.explore.ExploreFragment target) {
    target.toolbar = null;
    target.radioGroup = null;
    target.childContainer = null;
  }
}
