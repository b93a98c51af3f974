/*
 * Wires the fragment's galleryList field to the RecyclerView found in the inflated layout, failing
 * if it is absent, and nulls that field again on reset.
 */
package com.jalvizo.imoji.fragments.messaging;

import android.support.v7.widget.RecyclerView;

import com.jalvizo.imoji.fbmessenger.prod.R;

public class ImageGalleryFragment$$ViewInjector
{
  public static void inject(butterknife.ButterKnife.Finder finder, final ImageGalleryFragment fragment, Object source)
  {
    fragment.galleryList = ((RecyclerView)finder.findRequiredView(source, R.id.rv_gallery, "field 'mGalleryRv'"));
  }

  public static void reset(ImageGalleryFragment fragment)
  {
    fragment.galleryList = null;
  }
}
