package com.jalvizo.imoji.fragments.profile;

import android.util.Log;
import android.view.ViewTreeObserver;

class ProfileInfoFragment$6 implements ViewTreeObserver.OnGlobalLayoutListener {

   final ProfileInfoFragment fragment;

   ProfileInfoFragment$6(ProfileInfoFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onGlobalLayout() {
      // Runs on every layout pass but measures only while the offset is -1. A height of 0 on that
      // pass is stored and never remeasured.
      if(this.fragment.tabTranslationY == -1 && this.fragment.imojiTabContainer != null) {
         ProfileInfoFragment target = this.fragment;
         int height = this.fragment.imojiTabContainer.getHeight();
         // Example: a 144 px container gets a translationY of 144, just out of view.
         target.tabTranslationY = height;
         this.fragment.imojiTabContainer.setTranslationY((float)this.fragment.tabTranslationY);
         Log.d(ProfileInfoFragment.LOG_TAG, "imoji tab translation: " + this.fragment.tabTranslationY);
      }

   }
}
