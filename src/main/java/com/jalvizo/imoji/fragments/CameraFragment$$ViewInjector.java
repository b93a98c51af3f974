/*
 * Binds six required views of the camera layout to CameraFragment fields when ButterKnife injects,
 * and attaches debounced click listeners to four of them; reset nulls the same six fields. The
 * rotate button calls rotateCamera. The search-web, gallery and cancel buttons all route to
 * onImageButtonClick, which tells them apart by view id. The take-photo button gets no listener
 * here because CameraFragment sets its own.
 */
package com.jalvizo.imoji.fragments;

import android.view.View;
import android.widget.ImageButton;

import butterknife.ButterKnife.Finder;

import com.jalvizo.imoji.camera.CameraPreviewHolder;
import com.jalvizo.imoji.fbmessenger.prod.R;
import butterknife.internal.DebouncingOnClickListener;

public class CameraFragment$$ViewInjector {
  public static void inject(Finder finder, final CameraFragment target, Object source) {
    View view;
    // findRequiredView throws if the id is missing from the layout; the quoted text only names the
    // binding in that error message.
    view = finder.findRequiredView(source, R.id.preview_holder, "field 'mPreviewHolder'");
    target.previewHolder = (CameraPreviewHolder) view;
    view = finder.findRequiredView(source, R.id.ib_take_photo, "field 'mTakePhotoBt'");
    target.takePhotoButton = (ImageButton) view;
    view = finder.findRequiredView(source, R.id.ib_rotate, "field 'mRotateBt' and method 'onRotateClick'");
    target.rotateButton = (ImageButton) view;
    view.setOnClickListener(new RotateOnClick(target));
    view = finder.findRequiredView(source, R.id.ib_search_web, "field 'mSearchWebBt' and method 'onImageButtonClick'");
    target.searchWebButton = (ImageButton) view;
    view.setOnClickListener(new SearchWebOnClick(target));
    view = finder.findRequiredView(source, R.id.ib_gallery_pick, "field 'mPickGalleryIb' and method 'onImageButtonClick'");
    target.galleryPickButton = (ImageButton) view;
    view.setOnClickListener(new PickGalleryOnClick(target));
    view = finder.findRequiredView(source, R.id.ib_cancel, "field 'mCancelBt' and method 'onImageButtonClick'");
    target.cancelButton = (ImageButton) view;
    view.setOnClickListener(new CancelOnClick(target));
  }

  public static void reset(CameraFragment target) {
    target.previewHolder = null;
    target.takePhotoButton = null;
    target.rotateButton = null;
    target.searchWebButton = null;
    target.galleryPickButton = null;
    target.cancelButton = null;
  }

  /**
   * DebouncingOnClickListener ignores further clicks until a re-enable posted to the main thread
   * has run, so a fast double tap reaches doClick once.
   */
  static final class RotateOnClick extends DebouncingOnClickListener {
    final CameraFragment fragment;

    RotateOnClick(CameraFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void doClick(View view) {
      fragment.rotateCamera();
    }
  }

  /**
   * This listener and the next two differ only in class name; each forwards the clicked view so
   * onImageButtonClick can switch on its id.
   */
  static final class SearchWebOnClick extends DebouncingOnClickListener {
    final CameraFragment fragment;

    SearchWebOnClick(CameraFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void doClick(View view) {
      fragment.onImageButtonClick(view);
    }
  }

  static final class PickGalleryOnClick extends DebouncingOnClickListener {
    final CameraFragment fragment;

    PickGalleryOnClick(CameraFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void doClick(View view) {
      fragment.onImageButtonClick(view);
    }
  }

  static final class CancelOnClick extends DebouncingOnClickListener {
    final CameraFragment fragment;

    CancelOnClick(CameraFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void doClick(View view) {
      fragment.onImageButtonClick(view);
    }
  }
}
