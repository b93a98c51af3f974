/*
 * Binds ShareMessageFragment's send button, recipients field and inbox list from a source, and
 * wires the send button to sendSharedMessage through a debouncing click listener; reset nulls the
 * three fields.
 */
package com.jalvizo.imoji.fragments.messaging;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.widget.CustomButton;
import com.jalvizo.imoji.widget.CustomEditText;

public class ShareMessageFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, ShareMessageFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.bt_send, "field 'mSendBtn' and method 'onSendBtnClick'");
    target.sendButton = (CustomButton) view;
    // Clicks go through DebouncingOnClickListener, which drops rapid repeat clicks, so a double
    // tap does not share twice.
    view.setOnClickListener(new SendOnClick(target));
    target.recipientsEdit = (CustomEditText) finder.findRequiredView(source, R.id.et_recipients, "field 'mRecipientsEt'");
    target.inboxList = (RecyclerView) finder.findRequiredView(source, R.id.lv_inbox, "field 'mInboxList'");
  }

  public static void reset(ShareMessageFragment target) {
    target.sendButton = null;
    target.recipientsEdit = null;
    target.inboxList = null;
  }

  /**
   * Holds the fragment strongly and forwards each accepted click to it.
   */
  static final class SendOnClick extends DebouncingOnClickListener {
      final ShareMessageFragment fragment;

      SendOnClick(ShareMessageFragment fragment) {
        this.fragment = fragment;
      }

      @Override
    public void doClick(View view) {
        this.fragment.sendSharedMessage();
      }
    }
}
