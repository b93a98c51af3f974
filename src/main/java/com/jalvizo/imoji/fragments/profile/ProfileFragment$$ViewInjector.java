/*
 * Looks up each view of the profile layout by id through the Finder, casts it to the type of the
 * matching ProfileFragment field and stores it there, and hooks clickable views to onActionClick
 * through debouncing listeners. ProfileFragment calls ButterKnife.inject in onCreateView and
 * ButterKnife.reset in onDestroyView, and ButterKnife routes these calls to inject and reset here.
 * So the fields are usable from onViewCreated until the view is destroyed. reset clears the same
 * fields that inject sets.
 */
package com.jalvizo.imoji.fragments.profile;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife.Finder;

import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.widget.CustomEditText;
import com.jalvizo.imoji.widget.CustomTextView;

/**
 * Binds ProfileFragment's view fields and click handlers to the views in fragment_profile by id.
 */
public class ProfileFragment$$ViewInjector {
  /**
   * Each field is set right after its view is looked up. Clickable views send every click to
   * target.onActionClick, and DebouncingOnClickListener drops a click that comes right after
   * another.
   */
  public static void inject(Finder finder, final com.jalvizo.imoji.fragments.profile.ProfileFragment target, Object source) {
    // One local is reused for every lookup. Each value is stored on target or given a listener
    // before the next lookup replaces it.
    View view;
    // If an id is missing from source, findRequiredView fails. The description string is used in
    // that failure message, so injection stops at the first missing id and later fields stay
    // unset.
    view = finder.findRequiredView(source, R.id.bt_logout, "field 'mLogoutBt' and method 'onActionClick'");
    // The cast must match the view class in the layout. Otherwise it throws ClassCastException
    // before any listener is attached.
    target.logoutButton = (CustomTextView) view;
    // Each listener captures the final parameter target, not the field. A click after reset still
    // reaches onActionClick on the same fragment.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          // The clicked view is passed through, so onActionClick can pick its action from
          // v.getId().
          target.onActionClick(v);
        }
      });
    // This id and bt_what_you_think both lead to the same feedback action in onActionClick.
    view = finder.findRequiredView(source, R.id.tv_tell_us_what_you_think, "field 'mWhatYouThinkBt' and method 'onActionClick'");
    // This field is bound from tv_tell_us_what_you_think. ProfileFragment gives it the
    // pressed-state background in onViewCreated.
    target.whatYouThinkButton = (CustomTextView) view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.onActionClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.bt_contact_support, "field 'mContactSupportBt' and method 'onActionClick'");
    target.contactSupportButton = (CustomTextView) view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.onActionClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.bt_privacy_policy, "field 'mPrivacyPolicyBt' and method 'onActionClick'");
    target.privacyPolicyButton = (CustomTextView) view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.onActionClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.bt_tos, "field 'mTermsOfService' and method 'onActionClick'");
    target.termsOfServiceButton = (CustomTextView) view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.onActionClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.bt_copyright, "field 'mCopyRightBt' and method 'onActionClick'");
    target.copyRightButton = (CustomTextView) view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.onActionClick(v);
        }
      });
    // The views from here on are bound as fields only, with no click listener. Their listeners are
    // set in setupListeners.
    view = finder.findRequiredView(source, R.id.tv_username, "field 'mUsernameTv'");
    target.usernameTextView = (CustomTextView) view;
    view = finder.findRequiredView(source, R.id.tv_share_app, "field 'mShareAppTv'");
    target.shareAppTextView = (CustomTextView) view;
    view = finder.findRequiredView(source, R.id.visible_settings_container, "field 'mVisibleContainer'");
    // visibleContainer is stored without a cast, so the layout may use any View subclass for it.
    target.visibleContainer = view;
    view = finder.findRequiredView(source, R.id.iv_profile_photo, "field 'mProfileIv'");
    target.profileImageView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.ib_expand_settings, "field 'mExpandSettingsBt'");
    target.expandSettingsButton = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.settings_container, "field 'mSettingsContainer'");
    // Like visibleContainer, settingsContainer is a plain View. ProfileFragment only toggles its
    // visibility.
    target.settingsContainer = view;
    view = finder.findRequiredView(source, R.id.tv_edit, "field 'mEditBt'");
    target.editButton = (CustomTextView) view;
    view = finder.findRequiredView(source, R.id.ib_cancel_edit, "field 'mCancelBt'");
    target.cancelEditButton = (ImageButton) view;
    view = finder.findRequiredView(source, R.id.et_inhouse_searchbox, "field 'mSearchBox'");
    // searchBox gets its editor-action, focus and click listeners in setupListeners, after
    // injection has returned.
    target.searchBox = (CustomEditText) view;
    view = finder.findRequiredView(source, R.id.rv_color_grid, "field 'mColorGridRecyclerView'");
    // The RecyclerView gets its layout manager and adapter in onViewCreated. Binding here only
    // stores the reference.
    target.colorGridRecyclerView = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.imoji_tab_container, "field 'mImojiTabContainer'");
    // ProfileFragment adds the tab manager child fragment into this id and animates the
    // container's translationY.
    target.imojiTabContainer = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.tv_done, "field 'mDoneTv'");
    target.doneTextView = (CustomTextView) view;
    view = finder.findRequiredView(source, R.id.action_bar, "field 'mToolbar'");
    // The cast is to the support-library Toolbar, so the layout must use that class for
    // action_bar.
    target.toolbar = (Toolbar) view;
    view = finder.findRequiredView(source, R.id.profile_parent_view, "field 'mProfileParentViewGroup'");
    // profileParentView is handed to the message notification code, and its post runs the
    // callback's UI work.
    target.profileParentView = (RelativeLayout) view;
    // Bound for its click only. No field holds this view, so reset has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.bt_what_you_think, "method 'onActionClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.onActionClick(v);
        }
      });
  }

  /**
   * Sets every bound field to null. The listeners stay on the views themselves.
   */
  public static void reset(com.jalvizo.imoji.fragments.profile.ProfileFragment target) {
    // Only the twenty fields set in inject are cleared. bt_what_you_think has no field, so it
    // needs no entry here.
    target.logoutButton = null;
    target.whatYouThinkButton = null;
    target.contactSupportButton = null;
    target.privacyPolicyButton = null;
    target.termsOfServiceButton = null;
    target.copyRightButton = null;
    target.usernameTextView = null;
    target.shareAppTextView = null;
    target.visibleContainer = null;
    target.profileImageView = null;
    target.expandSettingsButton = null;
    target.settingsContainer = null;
    target.editButton = null;
    target.cancelEditButton = null;
    target.searchBox = null;
    target.colorGridRecyclerView = null;
    target.imojiTabContainer = null;
    target.doneTextView = null;
    target.toolbar = null;
    // After this point, any handler that touches one of these fields before the next inject sees
    // null.
    target.profileParentView = null;
  }
}
