package com.jalvizo.imoji.view.editor;

import android.util.Log;

import com.jalvizo.imoji.view.touch.RotationGestureDetector;

/**
 * Rotation listener for the editor view.
 */
class ImojiEditorView$1 implements RotationGestureDetector.OnRotationGestureListener
{
  final ImojiEditorView editorView;

  ImojiEditorView$1(ImojiEditorView editorView)
  {
    this.editorView = editorView;
  }

  @Override
  public void onRotation(RotationGestureDetector detector)
  {
    // Delta is the previous angle minus the new one, e.g. 10 then 14 gives -4. The angle is stored
    // after, so the next delta is relative to it.
    this.editorView.rotationDelta = this.editorView.rotationAngle - detector.getAngle();
    this.editorView.rotationAngle = detector.getAngle();
    Log.d(ImojiEditorView.logTag, "rD: " + this.editorView.rotationDelta + " rA: " + this.editorView.rotationAngle);
  }
}
