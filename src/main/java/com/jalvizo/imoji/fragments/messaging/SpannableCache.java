package com.jalvizo.imoji.fragments.messaging;

import android.support.v4.util.LruCache;
import android.text.Spannable;

import com.jalvizo.imoji.util.Utils;

public class SpannableCache
{

  private static LruCache<String, Spannable> cache;
  
  /**
   * Created on the first call and then shared by every caller. Its byte limit comes from the app's
   * memory limit.
   */
  public static LruCache<String, Spannable> getInstance()
  {
    if(cache == null)
    {
      cache = new SpannableLruCache(Utils.computeCacheSize(Utils.getMaxMemory()));
    }
    return cache;
  }
}
