/*
 * Binds ViewHolder's image field to the view with id iv_imoji in the source, failing if it is
 * missing; reset clears it to null.
 */
package com.jalvizo.imoji.fragments.imoji;

import butterknife.ButterKnife;

import com.jalvizo.imoji.fbmessenger.prod.R;

public class ViewHolder$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final com.jalvizo.imoji.fragments.imoji.ViewHolder target, Object source) {
    target.imageView = (android.widget.ImageView) finder.findRequiredView(source, R.id.iv_imoji, "field 'imojiIv'");
  }

  public static void reset(com.jalvizo.imoji.fragments.imoji.ViewHolder target) {
    target.imageView = null;
  }
}
