/*
 * Undoable action that shows or hides the editor's oval frame overlay; undo applies the opposite
 * visibility, not a recorded earlier state.
 */
package com.jalvizo.imoji.view.editor;

public class ShowFrameAction
  implements EditorAction
{
  private ImojiEditorView editorView;
  boolean frameVisible;

  public ShowFrameAction(ImojiEditorView editorView, boolean frameVisible)
  {
    this.editorView = editorView;
    this.frameVisible = frameVisible;
  }

  @Override
  public void apply()
  {
    if (this.frameVisible)
    {
      this.editorView.showFrame();
      return;
    }
    this.editorView.hideFrame();
  }

  @Override
  public void undo()
  {
    if (this.frameVisible)
    {
      this.editorView.hideFrame();
      return;
    }
    this.editorView.showFrame();
  }
}
