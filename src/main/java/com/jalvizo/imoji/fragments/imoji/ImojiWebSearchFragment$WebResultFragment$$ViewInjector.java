/*
 * Binds a result page's image and spinner views into a WebResultFragment and sends taps on the
 * image to its onWebImageClick handler. reset drops both references. The click goes through a
 * DebouncingOnClickListener subclass, so quick repeated taps are dropped rather than each posting
 * the image again.
 */
package com.jalvizo.imoji.fragments.imoji;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.jalvizo.imoji.fbmessenger.prod.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;
import butterknife.internal.DebouncingOnClickListener;

public class ImojiWebSearchFragment$WebResultFragment$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, ImojiWebSearchFragment.WebResultFragment fragment, Object source)
  {
    View view = finder.findRequiredView(source, R.id.iv_image, "field 'mImageView' and method 'onWebImageClick'");
    fragment.imageView = ((ImageView)view);
    // The same required lookup both fills the field and gets the listener, so a missing image view
    // fails binding before any click can arrive.
    view.setOnClickListener(new WebImageOnClick(fragment));
    fragment.progressBar = ((CircularProgressBar)finder.findRequiredView(source, R.id.pb_loading, "field 'mProgressBar'"));
  }

  public static void reset(ImojiWebSearchFragment.WebResultFragment fragment)
  {
    fragment.imageView = null;
    fragment.progressBar = null;
  }

  /**
   * Holds the fragment so the listener can call back into it. doClick runs only for clicks the
   * debouncing base lets through.
   */
  static final class WebImageOnClick extends DebouncingOnClickListener {
    final ImojiWebSearchFragment.WebResultFragment fragment;

    WebImageOnClick(ImojiWebSearchFragment.WebResultFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void doClick(View view) {
      this.fragment.onWebImageClick();
    }
  }
}
