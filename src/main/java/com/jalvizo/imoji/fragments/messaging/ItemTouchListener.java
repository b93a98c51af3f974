/*
 * Item touch listener that MessagesLoadedRunnable adds to the message list. Because
 * onInterceptTouchEvent always returns false, it never takes over a gesture, and RecyclerView
 * never routes touches to its empty onTouchEvent.
 */
package com.jalvizo.imoji.fragments.messaging;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

class ItemTouchListener implements RecyclerView.OnItemTouchListener {
  final MessageFragment fragment;

  ItemTouchListener(MessageFragment messageFragment) {
    this.fragment = messageFragment;
  }

  @Override
  public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
    return false;
  }

  @Override
  public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

  }

  @Override
  public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

  }
}
