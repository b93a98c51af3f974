/*
 * Fills a MessageAdapter.ViewHolder's view fields by looking each id up under source through
 * ButterKnife's Finder, and reset clears the same sixteen fields again. Twelve lookups are
 * optional and four are required, so code that uses a holder must expect null in any optional
 * field, such as linkTitleView for a row without tv_link_title.
 */
package com.jalvizo.imoji.fragments.messaging;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.widget.CustomTextView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

/**
 * Binds MessageAdapter.ViewHolder as its @InjectView annotations say: the @Optional fields stay
 * null when the row layout lacks the id, the four status and indicator views are required.
 */
public class MessageAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, MessageAdapter.ViewHolder target, Object source) {
    // findOptionalView returns null for an absent id, so this lookup never fails and a row without
    // it simply leaves emptyView null.
    target.emptyView = finder.findOptionalView(source, R.id.empty);
    // Each cast throws ClassCastException if the view under that id has another type, while a null
    // from an absent id passes the cast unchanged.
    target.shareTextView = (CustomTextView) finder.findOptionalView(source, R.id.tv_share);
    target.messageTextView = (CustomTextView) finder.findOptionalView(source, R.id.tv_message);
    target.linkImageView = (ImageView) finder.findOptionalView(source, R.id.iv_link_image);
    target.linkDescriptionView = (CustomTextView) finder.findOptionalView(source, R.id.tv_link_description);
    target.linkTitleView = (CustomTextView) finder.findOptionalView(source, R.id.tv_link_title);
    target.loadingProgressBar = (SmoothProgressBar) finder.findOptionalView(source, R.id.pb_loading);
    target.timestampView = (CustomTextView) finder.findOptionalView(source, R.id.tv_timestamp);
    // Kept as a plain View with no cast, so any view type under this id is accepted.
    target.indicatorView = finder.findOptionalView(source, R.id.iv_indicator);
    target.senderNameView = (CustomTextView) finder.findOptionalView(source, R.id.tv_sender_name);
    target.mediaImageView = (ImageView) finder.findOptionalView(source, R.id.iv_gallery_media);
    target.playButton = (ImageButton) finder.findOptionalView(source, R.id.ib_playbtn);
    // From here on the lookups are required: a missing id makes findRequiredView fail with the
    // quoted field name in its message, so every layout bound here must carry these four ids.
    target.linkIndicatorView = finder.findRequiredView(source, R.id.iv_indicator_link, "field 'linkIndicatorView'");
    target.mediaIndicatorView = finder.findRequiredView(source, R.id.iv_indicator_media, "field 'mediaIndicatorView'");
    target.messageStatusView = (ImageView) finder.findRequiredView(source, R.id.iv_message_status, "field 'messageStatusView'");
    target.messageStatusTextView = (CustomTextView) finder.findRequiredView(source, R.id.tv_message_status, "field 'messageStatusTextView'");
  }

  /**
   * Nulls every field inject set, required ones included, so the holder keeps no view references;
   * all sixteen fields then read null until inject runs again.
   */
  public static void reset(MessageAdapter.ViewHolder target) {
    target.emptyView = null;
    target.shareTextView = null;
    target.messageTextView = null;
    target.linkImageView = null;
    target.linkDescriptionView = null;
    target.linkTitleView = null;
    target.loadingProgressBar = null;
    target.timestampView = null;
    target.indicatorView = null;
    target.senderNameView = null;
    target.mediaImageView = null;
    target.playButton = null;
    target.linkIndicatorView = null;
    target.mediaIndicatorView = null;
    target.messageStatusView = null;
    target.messageStatusTextView = null;
  }
}
