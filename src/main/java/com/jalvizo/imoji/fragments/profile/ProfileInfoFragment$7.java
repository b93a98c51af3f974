package com.jalvizo.imoji.fragments.profile;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;

import com.jalvizo.imoji.MainActivity;

class ProfileInfoFragment$7 extends AnimatorListenerAdapter {

   final ProfileInfoFragment fragment;

   ProfileInfoFragment$7(ProfileInfoFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onAnimationEnd(Animator animator) {
      // Restart on the settings page so a changed profile color is applied
      if(this.fragment.colorChanged) {
         Intent intent = new Intent();
         intent.setClass(this.fragment.getActivity(), MainActivity.class);
         // The key and the SETTINGS page index tell MainActivity which page to open.
         String pageKey = "LANDING_PAGE_BUNDLE_ARG_KEY";
         int pageIndex = MainActivity.PAGE.SETTINGS.getPageIndex();
         intent.putExtra(pageKey, pageIndex);
         this.fragment.getActivity().startActivity(intent);
         // Finishing leaves the new instance, started under the updated color, in place of this
         // one.
         this.fragment.getActivity().finish();
      }

   }
}
