/*
 * Binds the collection fragment's views from its inflated layout. inject first lets the base
 * fragment's binder fill the inherited fields, then looks up the start-collection image and the
 * two splash views by id and assigns them to the fragment. reset clears the same fields after the
 * base reset.
 */
package com.jalvizo.imoji.fragments.explore;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife.Finder;

import com.jalvizo.imoji.fbmessenger.prod.R;

public class ExploreCollectionFragment$$ViewInjector {
  public static void inject(Finder finder, final com.jalvizo.imoji.fragments.explore.ExploreCollectionFragment target, Object source) {
    com.jalvizo.imoji.fragments.explore.BaseExploreItemFragment$$ViewInjector.inject(finder, target, source);
    View view;
    // Each lookup is required, so a layout without one of these ids throws here instead of leaving
    // a field null.
    view = finder.findRequiredView(source, R.id.iv_start_collection, "field 'mStartCollectionIv'");
    // The cast means iv_start_collection must be an ImageView in the layout.
    target.startCollectionImage = (ImageView) view;
    view = finder.findRequiredView(source, R.id.rl_collection_splash, "field 'mCollectionSplash'");
    target.collectionSplash = view;
    view = finder.findRequiredView(source, R.id.rl_recents_splash, "field 'mRecentsSplash'");
    target.recentsSplash = view;
  }

  public static void reset(com.jalvizo.imoji.fragments.explore.ExploreCollectionFragment target) {
    com.jalvizo.imoji.fragments.explore.BaseExploreItemFragment$$ViewInjector.reset(target);
    target.startCollectionImage = null;
    target.collectionSplash = null;
    target.recentsSplash = null;
  }
}
