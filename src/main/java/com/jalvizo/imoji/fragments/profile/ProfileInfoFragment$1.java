package com.jalvizo.imoji.fragments.profile;

import android.view.KeyEvent;
import android.widget.TextView;

import com.jalvizo.imoji.events.Events;

import de.greenrobot.event.EventBus;

class ProfileInfoFragment$1 implements TextView.OnEditorActionListener {

   final ProfileInfoFragment fragment;

   ProfileInfoFragment$1(ProfileInfoFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
      boolean handled;
      // Length is checked after trimming, so text of only spaces posts no query. Empty or blank
      // text returns false, leaving the action to the default handling.
      if(view.getText().toString().trim().length() > 0) {
         String query = view.getText().toString().trim();
         Events.Search.ImojiSearchRequest request = new Events.Search.ImojiSearchRequest();
         request.query = query;
         EventBus.getDefault().post(request);
         view.setText("");
         this.fragment.hideKeyboard();
         // 0 is View.VISIBLE.
         this.fragment.imojiTabContainer.setVisibility(0);
         handled = true;
      } else {
         handled = false;
      }

      return handled;
   }
}
