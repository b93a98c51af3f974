/*
 * Binds and unbinds the five view fields of ImojiGroupFragment. inject looks each one up by id in
 * the given source and casts it to the field's type, and reset sets them all back to null so a
 * destroyed view is no longer held.
 */
package com.jalvizo.imoji.fragments.imoji;

import butterknife.ButterKnife;

import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.widget.CustomTextView;

public class ImojiGroupFragment$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final com.jalvizo.imoji.fragments.imoji.ImojiGroupFragment target, Object source) {
    // The quoted text names the field in the error raised when a required view is missing.
    target.imojiGrid = (android.widget.GridView) finder.findRequiredView(source, R.id.gv_imoji_group, "field 'mImojiGrid'");
    target.splashLayout = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.ll_create_imoji_splash, "field 'mSplashLayout'");
    target.splashButton = (android.widget.ImageButton) finder.findRequiredView(source, R.id.ib_splash_action, "field 'mSplashBt'");
    target.splashTitle = (CustomTextView) finder.findRequiredView(source, R.id.tv_splash_title, "field 'mSplashTitle'");
    target.splashSubtitle = (CustomTextView) finder.findRequiredView(source, R.id.tv_splash_subtitle, "field 'mSplashSubtitle'");
  }

  public static void reset(com.jalvizo.imoji.fragments.imoji.ImojiGroupFragment target) {
    target.imojiGrid = null;
    target.splashLayout = null;
    target.splashButton = null;
    target.splashTitle = null;
    target.splashSubtitle = null;
  }
}
