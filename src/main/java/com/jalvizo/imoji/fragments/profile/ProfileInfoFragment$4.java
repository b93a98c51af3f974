package com.jalvizo.imoji.fragments.profile;

import android.util.Log;
import android.view.View;

class ProfileInfoFragment$4 implements View.OnClickListener {

   final ProfileInfoFragment fragment;

   ProfileInfoFragment$4(ProfileInfoFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(View view) {
      // Done does nothing outside edit mode. 8 is View.GONE.
      if(this.fragment.inEditMode) {
         this.fragment.cancelButton.setVisibility(8);
         Log.d(ProfileInfoFragment.LOG_TAG, "execute done");
         this.fragment.doneText.setVisibility(8);
         this.fragment.exitEditMode();
         // Runs after exitEditMode, but the restart check waits for the animation end, so
         // colorChanged is set in time.
         this.fragment.commitPendingChanges();
         ProfileInfoFragment target = this.fragment;
         boolean toggled;
         if(!this.fragment.inEditMode) {
            toggled = true;
         } else {
            toggled = false;
         }

         // inEditMode was true here, so this flips it to false.
         target.inEditMode = toggled;
      }

   }
}
