/*
 * Binds the search screen's six views from the inflated layout into the fragment's fields, and
 * clears them again. inject looks up each view by id and throws if the layout lacks it. The quoted
 * string only names the field in that error. reset sets every field back to null so the fragment
 * stops holding a destroyed view hierarchy.
 */
package com.jalvizo.imoji.fragments.imoji;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.widget.CustomEditText;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class ImojiWebSearchFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.jalvizo.imoji.fragments.imoji.ImojiWebSearchFragment target, Object source) {
    target.searchEditText = (CustomEditText) finder.findRequiredView(source, R.id.et_searchbox, "field 'mSearchEt'");
    target.pager = (ViewPager) finder.findRequiredView(source, R.id.pager, "field 'mPager'");
    target.loadingProgressBar = (SmoothProgressBar) finder.findRequiredView(source, R.id.pb_loading, "field 'mSmoothProgressBar'");
    // Kept as a plain View with no cast, because only its background is changed.
    target.searchBoxLayout = finder.findRequiredView(source, R.id.searchbox_layout, "field 'mSearchBoxLayout'");
    target.toolbar = (Toolbar) finder.findRequiredView(source, R.id.action_bar, "field 'mToolbar'");
    target.clearButton = (ImageButton) finder.findRequiredView(source, R.id.ib_cancel, "field 'mClearBt'");
  }

  /**
   * Called through ButterKnife.reset from the fragment's onDestroyView.
   */
  public static void reset(com.jalvizo.imoji.fragments.imoji.ImojiWebSearchFragment target) {
    target.searchEditText = null;
    target.pager = null;
    target.loadingProgressBar = null;
    target.searchBoxLayout = null;
    target.toolbar = null;
    target.clearButton = null;
  }
}
