package com.jalvizo.imoji.view.editor;

import android.view.GestureDetector;
import android.view.MotionEvent;

class ImojiEditorView$GestureListener extends GestureDetector.SimpleOnGestureListener
{
  final ImojiEditorView editorView;

  ImojiEditorView$GestureListener(ImojiEditorView editorView)
  {
    super();
    this.editorView = editorView;
  }

  @Override
  public boolean onDown(MotionEvent event)
  {
    // Touching down stops a fling. Returning true is needed for GestureDetector to deliver later
    // scroll events.
    this.editorView.flinging = false;
    return true;
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
  {
    return true;
  }

  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
  {
    // Scroll distances are previous minus current, so they are negated to follow the finger.
    this.editorView.translation.x = (-distanceX);
    this.editorView.translation.y = (-distanceY);
    this.editorView.invalidate();
    return true;
  }
}
