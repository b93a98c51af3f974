/*
 * Undoable action that sets whether the editor draws its cropped working bitmap; undo sets the
 * opposite of the applied value instead of restoring a saved one.
 */
package com.jalvizo.imoji.view.editor;

public class ShowCropAction
  implements EditorAction
{
  private ImojiEditorView editorView;
  private boolean visible;

  public ShowCropAction(ImojiEditorView editorView, boolean visible)
  {
    this.editorView = editorView;
    this.visible = visible;
  }

  @Override
  public void apply()
  {
    this.editorView.setShowCroppedImage(this.visible);
  }

  @Override
  public void undo()
  {
    this.editorView.setShowCroppedImage(!this.visible);
  }
}
