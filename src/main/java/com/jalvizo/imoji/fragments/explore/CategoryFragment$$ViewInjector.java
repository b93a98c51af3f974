/*
 * Binds the category grid to its field on inject and clears it on reset; a layout without the grid
 * makes inject throw.
 */
package com.jalvizo.imoji.fragments.explore;

import android.widget.GridView;

import butterknife.ButterKnife;

import com.jalvizo.imoji.fbmessenger.prod.R;

public class CategoryFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, CategoryFragment target, Object source) {
    target.categoryGrid =
      (GridView) finder.findRequiredView(source, R.id.gv_category, "field 'mCategoryGrid'");
  }

  public static void reset(CategoryFragment target) {
    target.categoryGrid = null;
  }
}
