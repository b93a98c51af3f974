package com.jalvizo.imoji.view.editor;

import android.util.Log;
import android.view.ScaleGestureDetector;

class ImojiEditorView$ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
{
  final ImojiEditorView editorView;

  ImojiEditorView$ScaleListener(ImojiEditorView editorView)
  {
    super();
    this.editorView = editorView;
  }

  @Override
  public boolean onScale(ScaleGestureDetector detector)
  {
    // Relative to the previous scale event, so each draw applies it as an increment via postScale.
    this.editorView.scaleFactor = detector.getScaleFactor();
    Log.d(ImojiEditorView.logTag, "scale factor: " + this.editorView.scaleFactor);
    this.editorView.invalidate();
    return true;
  }
}
