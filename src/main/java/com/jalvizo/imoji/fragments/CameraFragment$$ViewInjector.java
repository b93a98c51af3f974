package com.jalvizo.imoji.fragments;

import android.view.View;
import android.widget.ImageButton;

import butterknife.ButterKnife.Finder;

import com.jalvizo.imoji.camera.CameraPreviewHolder;
import com.jalvizo.imoji.fbmessenger.prod.R;

/**
 * Finds each view by id and assigns the field. The rotate, search, gallery and cancel buttons also
 * get click listeners.
 */
public class CameraFragment$$ViewInjector {
  public static void inject(Finder finder, final CameraFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.preview_holder, "field 'mPreviewHolder'");
    target.previewHolder = (CameraPreviewHolder) view;
    view = finder.findRequiredView(source, R.id.ib_take_photo, "field 'mTakePhotoBt'");
    target.takePhotoButton = (ImageButton) view;
    // The listener calls rotateCamera; the method named in the description string is only text
    // passed to the lookup.
    view = finder.findRequiredView(source, R.id.ib_rotate, "field 'mRotateBt' and method 'onRotateClick'");
    target.rotateButton = (ImageButton) view;
    view.setOnClickListener(new CameraFragment$$ViewInjector$1(target));
    // Search, gallery and cancel each get their own listener instance. All of them call
    // onImageButtonClick, which tells them apart by view id.
    view = finder.findRequiredView(source, R.id.ib_search_web, "field 'mSearchWebBt' and method 'onImageButtonClick'");
    target.searchWebButton = (ImageButton) view;
    view.setOnClickListener(new CameraFragment$$ViewInjector$2(target));
    view = finder.findRequiredView(source, R.id.ib_gallery_pick, "field 'mPickGalleryIb' and method 'onImageButtonClick'");
    target.galleryPickButton = (ImageButton) view;
    view.setOnClickListener(new CameraFragment$$ViewInjector$3(target));
    view = finder.findRequiredView(source, R.id.ib_cancel, "field 'mCancelBt' and method 'onImageButtonClick'");
    target.cancelButton = (ImageButton) view;
    view.setOnClickListener(new CameraFragment$$ViewInjector$4(target));
  }

  /**
   * Only the fields are cleared; listeners set during inject stay on the views.
   */
  public static void reset(CameraFragment target) {
    target.previewHolder = null;
    target.takePhotoButton = null;
    target.rotateButton = null;
    target.searchWebButton = null;
    target.galleryPickButton = null;
    target.cancelButton = null;
  }
}
