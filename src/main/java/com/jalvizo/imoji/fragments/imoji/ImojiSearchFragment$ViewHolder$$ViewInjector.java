/*
 * Attaches the image view with id iv_imoji from a grid item's view to the ViewHolder's imoji
 * field, and reset sets it back to null; the quoted field description labels a missing view.
 */
package com.jalvizo.imoji.fragments.imoji;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.jalvizo.imoji.fbmessenger.prod.R;

public class ImojiSearchFragment$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.jalvizo.imoji.fragments.imoji.ImojiSearchFragment.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_imoji, "field 'mImoji'");
    target.imoji = (ImageView) view;
  }

  public static void reset(com.jalvizo.imoji.fragments.imoji.ImojiSearchFragment.ViewHolder target) {
    target.imoji = null;
  }
}
