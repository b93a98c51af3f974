/*
 * Binds the action bar holder's four public fields to views found by id in the given source, and
 * clears them again. inject looks up each view with the ButterKnife finder and casts it to the
 * field's type. reset sets every field back to null, so the holder no longer keeps references to
 * those views.
 */
package com.jalvizo.imoji.view;

import android.view.View;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.widget.CustomTextView;

public class ImojiActionBarViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ImojiActionBarViewHolder target, Object source) {
    View view;
    // The cast must match the view type in the layout for each id, or assignment fails at runtime.
    view = finder.findRequiredView(source, R.id.tv_title, "field 'mActionBarTitle'");
    target.title = (CustomTextView) view;
    view = finder.findRequiredView(source, R.id.bt_action_left, "field 'mActionLeftBt'");
    target.leftButton = (ImageButton) view;
    view = finder.findRequiredView(source, R.id.bt_action_center, "field 'mActionCenterBt'");
    target.centerButton = (ImageButton) view;
    view = finder.findRequiredView(source, R.id.bt_action_right, "field 'mActionRightBt'");
    target.rightButton = (ImageButton) view;
  }

  /**
   * Call this when the bound views are no longer needed, so the holder drops them.
   */
  public static void reset(ImojiActionBarViewHolder target) {
    target.title = null;
    target.leftButton = null;
    target.centerButton = null;
    target.rightButton = null;
  }
}
