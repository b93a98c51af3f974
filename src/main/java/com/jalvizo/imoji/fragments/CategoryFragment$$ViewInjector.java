/*
 * Binds the category grid and its loading bar from an inflated view into a CategoryFragment, and
 * clears them again.
 */
package com.jalvizo.imoji.fragments;

import butterknife.ButterKnife.Finder;

import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.widget.HeaderGridView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class CategoryFragment$$ViewInjector {
  public static void inject(Finder finder, final CategoryFragment target, Object source) {
    // findRequiredView throws if the id is absent, and the quoted text names the field in that
    // error message.
    target.gridView = (HeaderGridView) finder.findRequiredView(source, R.id.gv_category, "field 'mGridView'");
    target.progressBar = (SmoothProgressBar) finder.findRequiredView(source, R.id.pb_loading, "field 'mSmoothProgressBar'");
  }

  /**
   * Nulling the views lets the fragment outlive its destroyed view hierarchy without holding it.
   */
  public static void reset(CategoryFragment target) {
    target.gridView = null;
    target.progressBar = null;
  }
}
