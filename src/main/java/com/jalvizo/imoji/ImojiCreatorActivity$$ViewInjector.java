/*
 * Binds the view with id tv_title from the given source into ImojiCreatorActivity.titleView, and
 * the lookup fails if that view is absent; reset clears the reference again.
 */
package com.jalvizo.imoji;

import android.view.View;

import butterknife.ButterKnife.Finder;

import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.widget.CustomTextView;

public class ImojiCreatorActivity$$ViewInjector {
  public static void inject(Finder finder, final ImojiCreatorActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'mActionBarTitleTv'");
    target.titleView = (CustomTextView) view;
  }

  public static void reset(ImojiCreatorActivity target) {
    target.titleView = null;
  }
}
