package com.jalvizo.imoji.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Debounced click handler for the search-web button; calls onImageButtonClick.
 */
final class CameraFragment$$ViewInjector$2 extends DebouncingOnClickListener {
  final CameraFragment fragment;

  CameraFragment$$ViewInjector$2(CameraFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void doClick(View view) {
    fragment.onImageButtonClick(view);
  }
}
