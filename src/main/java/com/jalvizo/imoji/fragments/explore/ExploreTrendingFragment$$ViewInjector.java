/*
 * Binds the trending grid's views by first running the base item fragment's binding for the shared
 * fields, then looking up the search hint, clear-search and start-collection views. reset clears
 * the base fields first and then its own, in the same order as inject, so the subclass is fully
 * bound or fully cleared. The fields are assigned directly, which needs them to be
 * package-visible.
 */
package com.jalvizo.imoji.fragments.explore;

import android.widget.ImageView;

import butterknife.ButterKnife;

import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.widget.CustomTextView;

public class ExploreTrendingFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.jalvizo.imoji.fragments.explore.ExploreTrendingFragment target, Object source) {
    // Base-class views must be bound first because the base fragment's code relies on them too.
    com.jalvizo.imoji.fragments.explore.BaseExploreItemFragment$$ViewInjector.inject(finder, target, source);
    // hintContainer is kept as a plain View, so it needs no cast.
    target.hintContainer = finder.findRequiredView(source, R.id.search_hint_container, "field 'mHintContainer'");
    target.clearSearchIv = (ImageView) finder.findRequiredView(source, R.id.iv_clearsearch, "field 'mClearSearchIv'");
    target.searchHintTv = (CustomTextView) finder.findRequiredView(source, R.id.tv_search_hint, "field 'mSearchHintTv'");
    target.startCollectionTv = (CustomTextView) finder.findRequiredView(source, R.id.tv_start_collection, "field 'mStartCollectionTv'");
    target.startCollectionBt = (ImageView) finder.findRequiredView(source, R.id.iv_start_collection, "field 'mStartCollectionBt'");
  }

  public static void reset(com.jalvizo.imoji.fragments.explore.ExploreTrendingFragment target) {
    // Clearing goes through the base reset too, so no inherited view reference survives the
    // destroyed view.
    com.jalvizo.imoji.fragments.explore.BaseExploreItemFragment$$ViewInjector.reset(target);
    target.hintContainer = null;
    target.clearSearchIv = null;
    target.searchHintTv = null;
    target.startCollectionTv = null;
    target.startCollectionBt = null;
  }
}
