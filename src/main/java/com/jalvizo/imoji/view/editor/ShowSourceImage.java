/*
 * Undoable action that shows or hides the source image; through setSourceVisible it also turns
 * gesture transforms on or off, and undo applies the opposite value.
 */
package com.jalvizo.imoji.view.editor;

public class ShowSourceImage
  implements EditorAction
{
  private final ImojiEditorView editorView;
  private final boolean sourceVisible;

  public ShowSourceImage(ImojiEditorView editorView, boolean sourceVisible)
  {
    this.editorView = editorView;
    this.sourceVisible = sourceVisible;
  }

  @Override
  public void apply()
  {
    this.editorView.setSourceVisible(this.sourceVisible);
  }

  @Override
  public void undo()
  {
    this.editorView.setSourceVisible(!this.sourceVisible);
  }
}
