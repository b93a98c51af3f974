/*
 * Gesture listener that differs from the defaults only in reporting every down event as handled
 * from onDown.
 */
package com.jalvizo.imoji.fragments.messaging;

import android.view.GestureDetector;
import android.view.MotionEvent;

class DownGestureListener extends GestureDetector.SimpleOnGestureListener {
  final MessageFragment fragment;

  DownGestureListener(MessageFragment messageFragment) {
    this.fragment = messageFragment;
  }

  @Override
  public boolean onDown(MotionEvent e) {
    return true;
  }
}
