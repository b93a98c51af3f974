/*
 * Binds the keyboard's four image buttons (new imoji, enter, delete, space) to fields of the
 * fragment. Each button's clicks go through a debouncing listener to the single onKeyClick
 * handler, which tells them apart by view id. Every lookup is required, so a layout lacking any of
 * the four ids fails at inject time. reset nulls all four fields so the destroyed view is not
 * held.
 */
package com.jalvizo.imoji.fragments.messaging;

import android.view.View;
import android.widget.ImageButton;

import com.jalvizo.imoji.fbmessenger.prod.R;

public class ImojiKeyboardFragment$$ViewInjector
{
  public static void inject(butterknife.ButterKnife.Finder finder, final ImojiKeyboardFragment fragment, Object source)
  {
    // Each listener passes the clicked view itself, so the switch on getId in onKeyClick picks the
    // action.
    View newImojiView = finder.findRequiredView(source, R.id.ib_new_imoji, "field 'mNewImojiBt' and method 'onKeyInput'");
    fragment.newImojiButton = ((ImageButton)newImojiView);
    newImojiView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener()
    {
      @Override
      public void doClick(View view)
      {
        fragment.onKeyClick(view);
      }
    });
    View enterView = finder.findRequiredView(source, R.id.ib_enter_imoji, "field 'mEnterBt' and method 'onKeyInput'");
    fragment.enterButton = ((ImageButton)enterView);
    enterView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener()
    {
      @Override
      public void doClick(View view)
      {
        fragment.onKeyClick(view);
      }
    });
    View deleteView = finder.findRequiredView(source, R.id.ib_delete_imoji, "field 'mDeleteBt' and method 'onKeyInput'");
    fragment.deleteButton = ((ImageButton)deleteView);
    deleteView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener()
    {
      @Override
      public void doClick(View view)
      {
        fragment.onKeyClick(view);
      }
    });
    View spaceView = finder.findRequiredView(source, R.id.ib_space_imoji, "field 'mSpaceBt' and method 'onKeyInput'");
    fragment.spaceButton = ((ImageButton)spaceView);
    spaceView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener()
    {
      @Override
      public void doClick(View view)
      {
        fragment.onKeyClick(view);
      }
    });
  }

  public static void reset(ImojiKeyboardFragment fragment)
  {
    fragment.newImojiButton = null;
    fragment.enterButton = null;
    fragment.deleteButton = null;
    fragment.spaceButton = null;
  }
}
