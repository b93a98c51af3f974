/*
 * Binds the four buttons of the create-imoji dialog panel to the panel's fields, and sends every
 * button's click to the panel's single click handler. inject must run against the inflated panel
 * layout before any button field is read, and reset clears the fields once the view is gone. Each
 * listener holds the panel and passes on the clicked view, so the handler tells the buttons apart
 * by view id.
 */
package com.jalvizo.imoji.fragments.dialog;

import android.view.View;

import butterknife.ButterKnife.Finder;

import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.widget.CustomButton;
import butterknife.internal.DebouncingOnClickListener;

public class ImojiCreateButtonsPanel$$ViewInjector {
  /**
   * Each required lookup throws if the layout lacks that id; the message string only labels the
   * failure.
   */
  public static void inject(Finder finder, final ImojiCreateButtonsPanel panel, Object source) {
    View view = finder.findRequiredView(source, R.id.bt_web_search, "field 'mWebSearchBt' and method 'onCreateImojiPanelClick'");
    panel.webSearchButton = (CustomButton) view;
    view.setOnClickListener(new WebSearchOnClick(panel));

    view = finder.findRequiredView(source, R.id.bt_take_photo, "field 'mTakePhotoBt' and method 'onCreateImojiPanelClick'");
    panel.takePhotoButton = (CustomButton) view;
    view.setOnClickListener(new TakePhotoOnClick(panel));

    view = finder.findRequiredView(source, R.id.bt_choose_existing, "field 'mChooseExistingBt' and method 'onCreateImojiPanelClick'");
    panel.chooseExistingButton = (CustomButton) view;
    view.setOnClickListener(new ChooseExistingOnClick(panel));

    view = finder.findRequiredView(source, R.id.bt_cancel, "field 'mCancelBt' and method 'onCreateImojiPanelClick'");
    panel.cancelButton = (CustomButton) view;
    view.setOnClickListener(new CancelOnClick(panel));
  }

  /**
   * Drops the button references so the panel holds no views after its view is destroyed.
   */
  public static void reset(ImojiCreateButtonsPanel panel) {
    panel.webSearchButton = null;
    panel.takePhotoButton = null;
    panel.chooseExistingButton = null;
    panel.cancelButton = null;
  }

  /**
   * A debouncing listener drops a click that arrives before the previous one has finished
   * dispatching, so a double tap starts only one action. All four listener classes behave the same
   * way.
   */
  static final class WebSearchOnClick extends DebouncingOnClickListener {
    final ImojiCreateButtonsPanel panel;
    WebSearchOnClick(ImojiCreateButtonsPanel panel) {
      this.panel = panel;
    }

    @Override public void doClick(View view) {
      panel.onCreateImojiPanelClick((CustomButton)view);
    }
  }

  static final class TakePhotoOnClick extends DebouncingOnClickListener {
    final ImojiCreateButtonsPanel panel;
    TakePhotoOnClick(ImojiCreateButtonsPanel panel) {
      this.panel = panel;
    }

    @Override public void doClick(View view) {
      panel.onCreateImojiPanelClick((CustomButton)view);
    }
  }

  static final class ChooseExistingOnClick extends DebouncingOnClickListener {
    final ImojiCreateButtonsPanel panel;
    ChooseExistingOnClick(ImojiCreateButtonsPanel panel) {
      this.panel = panel;
    }

    @Override public void doClick(View view) {
      panel.onCreateImojiPanelClick((CustomButton)view);
    }
  }

  static final class CancelOnClick extends DebouncingOnClickListener {
    final ImojiCreateButtonsPanel panel;
    CancelOnClick(ImojiCreateButtonsPanel panel) {
      this.panel = panel;
    }

    @Override public void doClick(View view) {
      panel.onCreateImojiPanelClick((CustomButton)view);
    }
  }
}
