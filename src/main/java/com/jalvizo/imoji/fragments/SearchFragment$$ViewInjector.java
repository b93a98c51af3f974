/*
 * Fills and clears SearchFragment's progress bar and grid fields through a ButterKnife Finder. A
 * view id that is missing from the source fails with the quoted field name.
 */
package com.jalvizo.imoji.fragments;

import android.support.v7.widget.RecyclerView;

import butterknife.ButterKnife.Finder;

import com.jalvizo.imoji.fbmessenger.prod.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

/**
 * Binds SearchFragment's two @InjectView fields; ButterKnife.inject(this, view) in onCreateView
 * finds this class by name.
 */
public class SearchFragment$$ViewInjector {
  public static void inject(Finder finder, final SearchFragment target, Object source) {
    target.mSmoothProgressBar = (SmoothProgressBar) finder.findRequiredView(source, R.id.pb_loading, "field 'mSmoothProgressBar'");
    target.mRecyclerGrid = (RecyclerView) finder.findRequiredView(source, R.id.rv_grid, "field 'mRecyclerGrid'");
  }

  /**
   * Undoes inject by nulling both view fields.
   */
  public static void reset(SearchFragment target) {
    target.mSmoothProgressBar = null;
    target.mRecyclerGrid = null;
  }
}
