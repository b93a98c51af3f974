/*
 * Attaches the grid view with id gv_imoji from the given source to the fragment's imojiGrid field,
 * and clears that field again on reset; the quoted field description labels a missing view.
 */
package com.jalvizo.imoji.fragments.imoji;

import android.view.View;
import android.widget.GridView;

import butterknife.ButterKnife;

import com.jalvizo.imoji.fbmessenger.prod.R;

public class ImojiSearchFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.jalvizo.imoji.fragments.imoji.ImojiSearchFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gv_imoji, "field 'mImojiGrid'");
    target.imojiGrid = (GridView) view;
  }

  public static void reset(com.jalvizo.imoji.fragments.imoji.ImojiSearchFragment target) {
    target.imojiGrid = null;
  }
}
