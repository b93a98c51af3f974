package com.jalvizo.imoji.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Debounced click handler for the rotate button; calls rotateCamera.
 */
final class CameraFragment$$ViewInjector$1 extends DebouncingOnClickListener {
  final CameraFragment fragment;

  CameraFragment$$ViewInjector$1(CameraFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void doClick(View view) {
    fragment.rotateCamera();
  }
}
