/*
 * Binds and clears the color button of one color grid cell; ViewHolder's constructor calls
 * ButterKnife.inject on the cell view, which leads to inject here.
 */
package com.jalvizo.imoji.fragments.profile;

import butterknife.ButterKnife.Finder;

import com.jalvizo.imoji.fbmessenger.prod.R;

public class ProfileInfoFragment$ViewHolder$$ViewInjector {
  public static void inject(Finder finder, final com.jalvizo.imoji.fragments.profile.ProfileInfoFragment.ViewHolder target, Object source) {
    target.colorButton = (android.widget.ImageButton) finder.findRequiredView(source, R.id.ib_color, "field 'mColorBt'");
  }

  public static void reset(com.jalvizo.imoji.fragments.profile.ProfileInfoFragment.ViewHolder target) {
    target.colorButton = null;
  }
}
