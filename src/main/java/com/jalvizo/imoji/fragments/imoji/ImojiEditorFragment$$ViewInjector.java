/*
 * Finds the editor view, toolbar and bottom bar by id in the source and stores them on the
 * fragment; findRequiredView throws when a view is missing, naming the field in its message.
 */
package com.jalvizo.imoji.fragments.imoji;

import android.support.v7.widget.Toolbar;

import butterknife.ButterKnife.Finder;

import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.view.editor.ImojiEditorView;

public class ImojiEditorFragment$$ViewInjector {
  public static void inject(Finder finder, final ImojiEditorFragment target, Object source) {
    target.editorView = (ImojiEditorView) finder.findRequiredView(source, R.id.imoji_editor, "field 'mEditorView'");
    target.toolbar = (Toolbar) finder.findRequiredView(source, R.id.action_bar, "field 'mToolbar'");
    target.bottomBar = finder.findRequiredView(source, R.id.bottom_bar, "field 'mBottomBar'");
  }

  /**
   * Nulls all three fields so the fragment stops referencing views of a destroyed layout.
   */
  public static void reset(ImojiEditorFragment target) {
    target.editorView = null;
    target.toolbar = null;
    target.bottomBar = null;
  }
}
