/*
 * Copies the two required views of the message layout into MessageFragment's fields and nulls them
 * again. ButterKnife.inject in onCreateView and ButterKnife.reset in onDestroyView reach this
 * class, so messageList and parentLayout are only set between those two calls.
 */
package com.jalvizo.imoji.fragments.messaging;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.jalvizo.imoji.fbmessenger.prod.R;

public class MessageFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MessageFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rv_message_list, "field 'mMessageList'");
    target.messageList = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.message_fragment_parent, "field 'mParentLayout'");
    target.parentLayout = (RelativeLayout) view;
  }

  public static void reset(MessageFragment target) {
    target.messageList = null;
    target.parentLayout = null;
  }
}
