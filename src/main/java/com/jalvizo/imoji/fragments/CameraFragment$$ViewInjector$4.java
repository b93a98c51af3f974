package com.jalvizo.imoji.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Debounced click handler for the cancel button; calls onImageButtonClick.
 */
final class CameraFragment$$ViewInjector$4 extends DebouncingOnClickListener {
  final CameraFragment fragment;

  CameraFragment$$ViewInjector$4(CameraFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void doClick(View view) {
    fragment.onImageButtonClick(view);
  }
}
