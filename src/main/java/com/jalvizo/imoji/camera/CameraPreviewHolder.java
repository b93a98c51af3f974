/*
 * Resolves its own size from the parent's specs, then measures its one SurfaceView at an exact
 * size from surfaceSize and centres it in onLayout. setPreviewSize changes the target shape and
 * triggers a new pass.
 */
package com.jalvizo.imoji.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds the camera preview's SurfaceView. Once the preview size is known the surface keeps its
 * aspect ratio, as large as fits and centred; before that it fills the holder.
 */
public class CameraPreviewHolder extends ViewGroup {

    private final SurfaceView surfaceView;
    private int previewWidth;
    private int previewHeight;

    public CameraPreviewHolder(Context context) {
        this(context, null);
    }

    public CameraPreviewHolder(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraPreviewHolder(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        surfaceView = new SurfaceView(context);
        addView(surfaceView);
    }

    public SurfaceHolder getSurfaceHolder() {
        return surfaceView.getHolder();
    }

    /**
     * Size of the preview frames as they appear on screen (already turned by the display
     * orientation).
     */
    public void setPreviewSize(int width, int height) {
        // Only a real change triggers a new measure and layout pass.
        if (width != previewWidth || height != previewHeight) {
            previewWidth = width;
            previewHeight = height;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a suggested minimum of zero, an EXACTLY or AT_MOST spec gives the holder the full
        // offered size.
        int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);

        // The child is sized only after the holder's own size is fixed, from that size.
        int[] size = surfaceSize(width, height);
        surfaceView.measure(MeasureSpec.makeMeasureSpec(size[0], MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(size[1], MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        View child = surfaceView;
        // Halving the leftover space centres the surface, so the unused strips on either side are
        // equal.
        int left = (width - child.getMeasuredWidth()) / 2;
        int top = (height - child.getMeasuredHeight()) / 2;
        child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
    }

    private int[] surfaceSize(int width, int height) {
        // An unknown preview size or a zero-sized holder leaves the surface filling the holder.
        if (previewWidth <= 0 || previewHeight <= 0 || width <= 0 || height <= 0) {
            return new int[]{width, height};
        }
        // Cross-multiplying compares the two aspect ratios without division. For a 1080x1920
        // holder and a 1080x1440 preview, 1080*1440 is not greater than 1920*1080, so the width is
        // kept and the height becomes 1080*1440/1080 = 1440.
        if (width * previewHeight > height * previewWidth) {
            // The holder is wider in shape, so the full height is kept and the width is scaled
            // down to match.
            return new int[]{height * previewWidth / previewHeight, height};
        }
        return new int[]{width, width * previewHeight / previewWidth};
    }
}
