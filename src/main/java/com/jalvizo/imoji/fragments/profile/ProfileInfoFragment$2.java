package com.jalvizo.imoji.fragments.profile;

import android.view.View;

class ProfileInfoFragment$2 implements View.OnFocusChangeListener {

   final ProfileInfoFragment fragment;

   ProfileInfoFragment$2(ProfileInfoFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onFocusChange(View view, boolean hasFocus) {
      // Losing focus can happen after the views were reset, hence the null check on the grid.
      if(hasFocus) {
         this.fragment.enterSearchMode();
      } else {
         if(this.fragment.colorGridView != null) {
            this.fragment.colorGridView.animate().alpha(1.0F);
         }

         this.fragment.hideKeyboard();
      }
   }
}
