/*
 * Binds the three rating dialog buttons from its inflated view into a RateAppFragment, and nulls
 * them when the view is destroyed.
 */
package com.jalvizo.imoji.fragments;

import butterknife.ButterKnife.Finder;

import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.widget.CustomButton;

public class RateAppFragment$$ViewInjector {
  public static void inject(Finder finder, final RateAppFragment target, Object source) {
    // A layout lacking any of the three ids fails here rather than later in onViewCreated.
    target.yesButton = (CustomButton) finder.findRequiredView(source, R.id.bt_rate_yes, "field 'mRateYes'");
    target.noButton = (CustomButton) finder.findRequiredView(source, R.id.bt_rate_no, "field 'mRateNo'");
    target.remindButton = (CustomButton) finder.findRequiredView(source, R.id.bt_rate_remind, "field 'mRateRemind'");
  }

  /**
   * Clearing the buttons drops references to views of a destroyed dialog.
   */
  public static void reset(RateAppFragment target) {
    target.yesButton = null;
    target.noButton = null;
    target.remindButton = null;
  }
}
