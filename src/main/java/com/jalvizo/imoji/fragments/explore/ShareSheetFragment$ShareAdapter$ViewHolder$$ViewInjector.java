package com.jalvizo.imoji.fragments.explore;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jalvizo.imoji.fbmessenger.prod.R;

/**
 * Binds the two @InjectView fields of a share_item_layout row; ButterKnife.inject(this, view) in
 * the holder's constructor finds this class by name.
 */
public class ShareSheetFragment$ShareAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, ShareSheetFragment.ShareAdapter.ViewHolder target, Object source) {
    target.shareName = (TextView) finder.findRequiredView(source, R.id.tv_share_name, "field 'shareName'");
    target.shareIcon = (ImageView) finder.findRequiredView(source, R.id.iv_share_icon, "field 'shareIcon'");
  }

  public static void reset(ShareSheetFragment.ShareAdapter.ViewHolder target) {
    target.shareName = null;
    target.shareIcon = null;
  }
}
