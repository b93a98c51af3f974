/*
 * Binds a UrlLinksFragment.ViewHolder's image, description and url fields to the link row views in
 * a source, and reset nulls all three.
 */
package com.jalvizo.imoji.fragments.messaging;

import android.widget.ImageView;

import butterknife.ButterKnife;

import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.widget.CustomTextView;

public class UrlLinksFragment$ViewHolder$$ViewInjector {
  /**
   * All three ids are required, so the row layout must contain each of them.
   */
  public static void inject(ButterKnife.Finder finder, UrlLinksFragment.ViewHolder target, Object source) {
    target.image = (ImageView) finder.findRequiredView(source, R.id.iv_link_image, "field 'image'");
    target.description = (CustomTextView) finder.findRequiredView(source, R.id.tv_link_description, "field 'description'");
    target.url = (CustomTextView) finder.findRequiredView(source, R.id.tv_link, "field 'url'");
  }

  public static void reset(UrlLinksFragment.ViewHolder target) {
    target.image = null;
    target.description = null;
    target.url = null;
  }
}
