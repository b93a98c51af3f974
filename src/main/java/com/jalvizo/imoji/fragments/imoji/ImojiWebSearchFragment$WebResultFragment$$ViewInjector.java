package com.jalvizo.imoji.fragments.imoji;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.jalvizo.imoji.fbmessenger.prod.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;
import butterknife.internal.DebouncingOnClickListener;

/**
 * Binds the image and its per-page spinner; both ids must exist in fragment_web_result.
 */
public class ImojiWebSearchFragment$WebResultFragment$$ViewInjector
{
  public static void inject(ButterKnife.Finder paramFinder, ImojiWebSearchFragment.WebResultFragment paramWebResultFragment, Object paramObject)
  {
    View localView = paramFinder.findRequiredView(paramObject, R.id.iv_image, "field 'mImageView' and method 'onWebImageClick'");
    paramWebResultFragment.imageView = ((ImageView)localView);
    // The image view itself is the click target.
    localView.setOnClickListener(new WebImageOnClick(paramWebResultFragment));
    paramWebResultFragment.progressBar = ((CircularProgressBar)paramFinder.findRequiredView(paramObject, R.id.pb_loading, "field 'mProgressBar'"));
  }

  public static void reset(ImojiWebSearchFragment.WebResultFragment paramWebResultFragment)
  {
    paramWebResultFragment.imageView = null;
    paramWebResultFragment.progressBar = null;
  }

  /**
   * Forwards taps on the image to onWebImageClick. The debouncing base drops repeat taps that come
   * in quick succession.
   */
  static final class WebImageOnClick extends DebouncingOnClickListener {
      final ImojiWebSearchFragment.WebResultFragment fragment;

      WebImageOnClick(ImojiWebSearchFragment.WebResultFragment paramWebResultFragment) {
          this.fragment = paramWebResultFragment;
      }

      @Override
      public void doClick(View paramView) {
          this.fragment.onWebImageClick();
      }
  }
}
