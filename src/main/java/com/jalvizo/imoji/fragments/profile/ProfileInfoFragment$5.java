package com.jalvizo.imoji.fragments.profile;

import android.view.View;

class ProfileInfoFragment$5 implements View.OnClickListener {

   final ProfileInfoFragment fragment;

   ProfileInfoFragment$5(ProfileInfoFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(View view) {
      // colorChanged is left alone, so an earlier commit still restarts at animation end.
      this.fragment.inEditMode = false;
      this.fragment.doneText.setVisibility(8);
      // Discard any pending changes
      this.fragment.pendingImoji = null;
      this.fragment.pendingColor = -1;
      this.fragment.exitEditMode();
   }
}
