package com.jalvizo.imoji.fragments.messaging;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Routes send-button clicks to sendSharedMessage; the debouncing base ignores rapid repeat clicks.
 */
final class ShareMessageFragment$$ViewInjector$1 extends DebouncingOnClickListener {
    final ShareMessageFragment fragment;

    ShareMessageFragment$$ViewInjector$1(ShareMessageFragment fragment) {
      this.fragment = fragment;
    }

    @Override
  public void doClick(View view) {
      this.fragment.sendSharedMessage();
    }
  }
