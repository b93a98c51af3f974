package com.jalvizo.imoji.fragments.profile;

import android.view.View;

class ProfileInfoFragment$3 implements View.OnClickListener {

   final ProfileInfoFragment fragment;

   ProfileInfoFragment$3(ProfileInfoFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(View view) {
      // A click on a box that already has focus gets no new focus event, so search mode is entered
      // here.
      if(view.hasFocus()) {
         this.fragment.enterSearchMode();
      }

   }
}
