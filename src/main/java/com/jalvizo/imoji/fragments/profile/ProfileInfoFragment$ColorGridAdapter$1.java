package com.jalvizo.imoji.fragments.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import com.jalvizo.imoji.MainActivity;
import com.jalvizo.imoji.ProfileUtils;
import com.jalvizo.imoji.util.SharedPreferenceManager;

class ProfileInfoFragment$ColorGridAdapter$1 implements View.OnClickListener {

   final ProfileInfoFragment$ColorGridAdapter adapter;
   final int position;

   ProfileInfoFragment$ColorGridAdapter$1(ProfileInfoFragment$ColorGridAdapter adapter, int position) {
      this.adapter = adapter;
      this.position = position;
   }

   @Override
   public void onClick(View view) {
      // Clearing the background removes the border from the previously selected cell.
      if(this.adapter.selectedView != null) {
         if(Build.VERSION.SDK_INT >= 16) {
            this.adapter.selectedView.setBackground((Drawable)null);
         } else {
            this.adapter.selectedView.setBackgroundDrawable((Drawable)null);
         }
      }

      this.adapter.selectedView = view;
      ProfileInfoFragment fragment = this.adapter.fragment;
      int[] colors = this.adapter.colors;
      int index = this.position;
      int color = colors[index];
      fragment.pendingColor = color;
      // Kept static so the picked cell's border is redrawn by the grid after the restart below.
      ProfileInfoFragment.selectedColor = this.adapter.fragment.pendingColor;
      ProfileInfoFragment.selectedColorIndex = this.position;
      this.adapter.fragment.usernameText.setTextColor(this.adapter.fragment.pendingColor);
      ProfileInfoFragment$ColorGridAdapter colorAdapter = this.adapter;
      ProfileInfoFragment borderFragment = this.adapter.fragment;
      int borderColor = borderFragment.pendingColor;
      ProfileInfoFragment$ColorGridAdapter.applySelectionBorder(colorAdapter, view, borderColor);
      // Save the color right away
      String colorKey = "PROFILE_COLOR_KEY";
      ProfileInfoFragment colorFragment = this.adapter.fragment;
      int pendingColor = colorFragment.pendingColor;
      int colorResource = ProfileUtils.getProfileColorResource(pendingColor);
      SharedPreferenceManager.putInt2(colorKey, colorResource);
      ProfileInfoFragment savedFragment = this.adapter.fragment;
      ProfileInfoFragment sourceFragment = this.adapter.fragment;
      int savedColor = sourceFragment.pendingColor;
      savedFragment.savedColor = savedColor;
      // Reset to -1, the "none" marker, so a later commitPendingChanges does not store the color
      // again.
      this.adapter.fragment.pendingColor = -1;
      // Restart on the settings page without a transition so the new color is applied
      Intent intent = new Intent();
      Activity activity = this.adapter.fragment.getActivity();
      intent.setClass(activity, MainActivity.class);
      String pageKey = "LANDING_PAGE_BUNDLE_ARG_KEY";
      int pageIndex = MainActivity.PAGE.SETTINGS.getPageIndex();
      intent.putExtra(pageKey, pageIndex);
      Activity startingActivity = this.adapter.fragment.getActivity();
      startingActivity.startActivity(intent);
      Activity transitionActivity = this.adapter.fragment.getActivity();
      // Must follow startActivity; zero for both turns off the enter and exit animations.
      int enterAnim = 0;
      int exitAnim = 0;
      transitionActivity.overridePendingTransition(enterAnim, exitAnim);
      this.adapter.fragment.getActivity().finish();
   }
}
