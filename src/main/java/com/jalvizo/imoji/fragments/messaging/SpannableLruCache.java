/*
 * LRU cache of spannables sized by an estimated byte count, made of the key's bytes, the text
 * length and a fixed image cost per ImageSpan, so entries with many images are evicted sooner.
 */
package com.jalvizo.imoji.fragments.messaging;

import android.support.v4.util.LruCache;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.jalvizo.imoji.Constants;

final class SpannableLruCache extends LruCache<String, Spannable> {

  /**
   * With a width of 100 and a height of 200, the average is 150, and imageBytes is 150 * 150 * 4 =
   * 90000.
   */
  private int imageSize = (Constants.IMAGE_WIDTH + Constants.IMAGE_HEIGHT) / 2;
  // 4 bytes per pixel
  private int imageBytes = imageSize * imageSize * 4;

  SpannableLruCache(int maxSizeInBytes) {
    super(maxSizeInBytes);
  }

  @Override protected int sizeOf(String key, Spannable value) {
    return measureSize(key, value);
  }

  protected int measureSize(String key, Spannable value)
  {
    // The key is measured in platform-default-charset bytes; a 10-byte key with 20 characters and
    // 2 image spans costs 30 + 2 * imageBytes.
    int size = key.getBytes().length;
    ImageSpan[] imageSpans = value.getSpans(0, value.length(), ImageSpan.class);
    //estimate size is approximately as big as length of string
    return size + (imageSpans.length * imageBytes) + value.length();
  }

}
