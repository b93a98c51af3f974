/*
 * Binds the views of the inflated keyboard layout to KeyboardFragment's package-private fields,
 * and unbinds them again. inject looks up each required view by id through the ButterKnife Finder,
 * casts it to the field's type and stores it. The send view also gets a click listener that calls
 * onSendButtonClicked. reset nulls the same nine fields, so it pairs with inject; the fragment
 * calls it from onDestroyView so that the fields do not hold a destroyed view hierarchy.
 */
package com.jalvizo.imoji.fragments.messaging;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.view.PagerSlidingTabStrip;
import com.jalvizo.imoji.widget.CustomEditText;
import com.jalvizo.imoji.widget.CustomTextView;

public class KeyboardFragment$$ViewInjector {
    /**
     * findRequiredView throws if an id is absent from source, so a layout missing any of these ids
     * fails here instead of leaving a null field. The string argument only names the binding in
     * that error message.
     */
    public static void inject(ButterKnife.Finder finder, final KeyboardFragment target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.pager, "field 'mPager'");
        target.pager = (ViewPager)view;
        view = finder.findRequiredView(source, R.id.pager_title_strip, "field 'mTabStrip'");
        target.tabStrip = (PagerSlidingTabStrip)view;
        view = finder.findRequiredView(source, R.id.et_message_box, "field 'mInputBox'");
        target.messageBox = (CustomEditText)view;
        view = finder.findRequiredView(source, R.id.tv_send, "field 'mSendTv' and method 'onSendBtClick'");
        target.sendButton = (CustomTextView)view;
        // The debouncing listener filters rapid repeat clicks before doClick, so a double tap does
        // not post two send events.
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override
            public void doClick(
              View clicked
            ) {
              target.onSendButtonClicked();
            }
          });
        view = finder.findRequiredView(source, R.id.search_imoji_layout, "field 'mSearchBarLayout'");
        target.searchBarLayout = (View)view;
        view = finder.findRequiredView(source, R.id.et_searchbox, "field 'mSearchBox'");
        target.searchBox = (CustomEditText)view;
        view = finder.findRequiredView(source, R.id.ib_clear_search, "field 'mClearSearch'");
        target.clearSearchButton = (ImageButton)view;
        view = finder.findRequiredView(source, R.id.tab_title_holder, "field 'mTabTitleHolder'");
        target.tabTitleHolder = (RelativeLayout)view;
        view = finder.findRequiredView(source, R.id.message_box_layout, "field 'mMessageBoxContainer'");
        target.messageBoxContainer = (View)view;
    }

    public static void reset(KeyboardFragment target) {
        target.pager = null;
        target.tabStrip = null;
        target.messageBox = null;
        target.sendButton = null;
        target.searchBarLayout = null;
        target.searchBox = null;
        target.clearSearchButton = null;
        target.tabTitleHolder = null;
        target.messageBoxContainer = null;
    }
}
