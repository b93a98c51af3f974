/*
 * Binds a gallery cell's views to its holder: the required thumbnail, whose clicks go through a
 * debouncing listener to onItemClick, and an optional play button; reset nulls both fields.
 */
package com.jalvizo.imoji.fragments.messaging;

import android.view.View;
import android.widget.ImageView;

import com.jalvizo.imoji.fbmessenger.prod.R;

public class ImageGalleryFragment$ViewHolder$$ViewInjector
{
  public static void inject(butterknife.ButterKnife.Finder finder, final ImageGalleryFragment.ViewHolder holder, Object source)
  {
    View view = finder.findRequiredView(source, R.id.iv_gallery_item, "field 'image' and method 'onClick'");
    holder.thumbnail = ((ImageView)view);
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener()
    {
      @Override
      public void doClick(View clickedView)
      {
        holder.onItemClick(clickedView);
      }
    });
    // The optional lookup returns null when the layout has no such view, so playButton may be
    // null.
    holder.playButton = ((ImageView)finder.findOptionalView(source, R.id.playbutton));
  }

  public static void reset(ImageGalleryFragment.ViewHolder holder)
  {
    holder.thumbnail = null;
    holder.playButton = null;
  }
}
