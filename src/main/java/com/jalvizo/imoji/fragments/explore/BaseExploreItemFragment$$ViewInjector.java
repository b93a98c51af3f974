/*
 * Binds the explore fragment's grid, loading bar, splash layout and search controls to views
 * looked up by id in the source, and nulls those same fields on reset. inject has to run before
 * setupListeners reads the fields. reset pairs with onDestroyView so the fragment holds no views
 * once its layout is gone.
 */
package com.jalvizo.imoji.fragments.explore;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife.Finder;

import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.widget.CustomEditText;
import com.jalvizo.imoji.widget.CustomTextView;
import com.jalvizo.imoji.widget.HeaderGridView;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class BaseExploreItemFragment$$ViewInjector {
  /**
   * findRequiredView fails, rather than leaving the field null, when the layout lacks an id. The
   * quoted text names the field in that failure.
   */
  public static void inject(Finder finder, final BaseExploreItemFragment target, Object source) {
    target.imojiGrid = (HeaderGridView) finder.findRequiredView(source, R.id.gv_imoji, "field 'mImojiGrid'");
    target.loadingBar = (CircularProgressBar) finder.findRequiredView(source, R.id.pb_loading, "field 'mCircularProgressBar'");
    target.splashLayout = (View) finder.findRequiredView(source, R.id.splash_layout, "field 'mSplashLayout'");
    target.clearSearchButton = (ImageView) finder.findRequiredView(source, R.id.iv_clearsearch, "field 'mClearSearchIv'");
    target.searchBox = (CustomEditText) finder.findRequiredView(source, R.id.et_searchbox, "field 'mSearchEt'");
    target.cancelButton = (CustomTextView) finder.findRequiredView(source, R.id.bt_cancel, "field 'mCancelBt'");
  }

  public static void reset(BaseExploreItemFragment target) {
    target.imojiGrid = null;
    target.loadingBar = null;
    target.splashLayout = null;
    target.clearSearchButton = null;
    target.searchBox = null;
    target.cancelButton = null;
  }
}
