package com.jalvizo.imoji.fragments.dialog;

import android.view.View;

import butterknife.ButterKnife.Finder;

import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.widget.CustomButton;

/**
 * All four buttons share onCreateImojiPanelClick, which tells them apart only by view id. New
 * buttons need a case there.
 */
public class ImojiCreateButtonsPanel$$ViewInjector {
  public static void inject(Finder finder, final ImojiCreateButtonsPanel panel, Object source) {
    View view = finder.findRequiredView(source, R.id.bt_web_search, "field 'mWebSearchBt' and method 'onCreateImojiPanelClick'");
    panel.webSearchButton = (CustomButton) view;
    view.setOnClickListener(new ImojiCreateButtonsPanel$$ViewInjector$1(panel));

    view = finder.findRequiredView(source, R.id.bt_take_photo, "field 'mTakePhotoBt' and method 'onCreateImojiPanelClick'");
    panel.takePhotoButton = (CustomButton) view;
    view.setOnClickListener(new ImojiCreateButtonsPanel$$ViewInjector$2(panel));

    view = finder.findRequiredView(source, R.id.bt_choose_existing, "field 'mChooseExistingBt' and method 'onCreateImojiPanelClick'");
    panel.chooseExistingButton = (CustomButton) view;
    view.setOnClickListener(new ImojiCreateButtonsPanel$$ViewInjector$3(panel));

    view = finder.findRequiredView(source, R.id.bt_cancel, "field 'mCancelBt' and method 'onCreateImojiPanelClick'");
    panel.cancelButton = (CustomButton) view;
    view.setOnClickListener(new ImojiCreateButtonsPanel$$ViewInjector$4(panel));
  }

  /**
   * Drops the button references after the view is destroyed so they are not kept alive. The
   * listeners stay on the views.
   */
  public static void reset(ImojiCreateButtonsPanel panel) {
    panel.webSearchButton = null;
    panel.takePhotoButton = null;
    panel.chooseExistingButton = null;
    panel.cancelButton = null;
  }
}
