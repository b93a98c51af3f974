/*
 * Binds the ten view fields of an InboxFragment to the views with matching ids in a source, and
 * clears them again. inject looks up each id with ButterKnife's Finder.findRequiredView, then
 * casts the result to the field's type. reset sets the same ten fields back to null. InboxFragment
 * calls ButterKnife.inject after inflating its layout and ButterKnife.reset in onDestroyView, and
 * its null checks on mInboxList and mProgress depend on that reset.
 */
package com.jalvizo.imoji.fragments.messaging;

import android.support.v7.widget.RecyclerView;

import butterknife.ButterKnife.Finder;

import com.baoyz.widget.PullRefreshLayout;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.widget.CustomButton;
import com.melnykov.fab.FloatingActionButton;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class InboxFragment$$ViewInjector {
  /**
   * A missing id makes findRequiredView fail and report the quoted field description. Fields
   * assigned before that point keep their views.
   */
  public static void inject(Finder finder, final InboxFragment target, Object source) {
    // A view of the wrong class under one of these ids fails at the cast.
    target.mInboxList = (RecyclerView) finder.findRequiredView(source, R.id.lv_inbox, "field 'mInboxList'");
    target.mCreateImojiBt = (FloatingActionButton) finder.findRequiredView(source, R.id.button_floating_action, "field 'mCreateImojiBt'");
    // mFloatyContainer and mSplashLayout are plain View fields, so they need no cast.
    target.mFloatyContainer = finder.findRequiredView(source, R.id.floaty_buttons_container, "field 'mFloatyContainer'");
    target.mCreateImojiWithGallery = (FloatingActionButton) finder.findRequiredView(source, R.id.flb_create_imoji_choose, "field 'mCreateImojiWithGallery'");
    target.mCreateImojiSearch = (FloatingActionButton) finder.findRequiredView(source, R.id.flb_create_imoji_search, "field 'mCreateImojiSearch'");
    target.mCreateImojiTakePhoto = (FloatingActionButton) finder.findRequiredView(source, R.id.flb_create_imoji_take_photo, "field 'mCreateImojiTakePhoto'");
    target.mProgress = (CircularProgressBar) finder.findRequiredView(source, R.id.pb_loading, "field 'mProgress'");
    target.mPullRefreshLayout = (PullRefreshLayout) finder.findRequiredView(source, R.id.pull_to_refresh, "field 'mPullRefreshLayout'");
    target.mSplashLayout = finder.findRequiredView(source, R.id.splash_layout, "field 'mSplashLayout'");
    target.mNewChatBt = (CustomButton) finder.findRequiredView(source, R.id.bt_start_new_chat, "field 'mNewChatBt'");
  }

  /**
   * Nulls exactly the fields that inject sets, so no views stay referenced once the fragment's
   * view is gone.
   */
  public static void reset(InboxFragment target) {
    target.mInboxList = null;
    target.mCreateImojiBt = null;
    target.mFloatyContainer = null;
    target.mCreateImojiWithGallery = null;
    target.mCreateImojiSearch = null;
    target.mCreateImojiTakePhoto = null;
    target.mProgress = null;
    target.mPullRefreshLayout = null;
    target.mSplashLayout = null;
    target.mNewChatBt = null;
  }
}
