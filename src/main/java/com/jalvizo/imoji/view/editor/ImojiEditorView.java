/*
 * An Android view group that shows a source bitmap under an oval frame overlay. The user can pan,
 * pinch-scale and rotate the bitmap, then crop it, erase from a working copy and trim that copy.
 * Touch events go to scale, gesture and rotation detectors, and to the eraser while erasing. The
 * detectors' listeners write shared fields (translation, scaleFactor, rotationDelta) and call
 * invalidate, and onDraw folds those fields into the matrix through updateTransform. The matrix,
 * displayRect and detectors exist only after setSourceBitmap, and workingBitmap and croppedCanvas
 * only after setCroppedImage. Crops and successful trims are pushed as EditorAction objects onto
 * undoList so undo can reverse them.
 */
package com.jalvizo.imoji.view.editor;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;

import com.jalvizo.imoji.Constants;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.renderscript.ImojiSmoother;
import com.jalvizo.imoji.util.Utils;
import com.jalvizo.imoji.view.touch.RotationGestureDetector;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.LinkedList;

public class ImojiEditorView extends ViewGroup  implements Target {
    static final String logTag = ImojiEditorView.class.getSimpleName();
	/**
	 * Receives each action that undo reverses, newest at the head.
	 */
	LinkedList<EditorAction> redoList;
    /**
     * Stack of applied actions, newest at the head; package-visible so Trimmer can push its trim
     * actions onto it.
     */
    LinkedList<EditorAction> undoList;
    private boolean transformEnabled;
    private boolean sourceVisible;
    private Bitmap sourceBitmap;
    private Bitmap croppedBitmap;
    private Bitmap workingBitmap;
    /**
     * Top-left of displayRect in view pixels, accumulated from the scroll translation in
     * updateTransform.
     */
    private float offsetX;
    private float offsetY;
    private float velocityX;
    private float velocityY;
    /**
     * Minimum pointer movement in pixels, exposed through getEraserMovementThreshold; defaults to
     * the dim_4dp resource.
     */
    private float eraserThreshold;
    /**
     * When true, onDraw rebuilds workingBitmap from croppedBitmap on each frame and touches are
     * also passed to the eraser.
     */
    private boolean erasing;

    /**
     * Frame insets from the view's style; half the top/bottom difference shifts the image's
     * vertical start in onSizeChanged.
     */
    private int frameInsetLeft;
    private int frameInsetTop;
    private int frameInsetRight;
    private int frameInsetBottom;

    private OvalFrameView frameView;

    private VelocityTracker velocityTracker = null;

    /**
     * Last absolute angle reported by the rotation detector; RotationListener subtracts the new
     * angle from it to get rotationDelta.
     */
    float rotationAngle;


    private Rect sourceRect;
    private Rect displayRect;
    private Matrix matrix;
    private ScaleListener scaleListener;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private RotationGestureDetector rotationDetector;


    /**
     * Per-gesture deltas, together with translation below, written by the listeners and consumed
     * by updateTransform on the next draw.
     */
    float rotationDelta;
    float scaleFactor;
    PointF translation = new PointF();
	private Eraser eraser;
    /**
     * Draws into workingBitmap, the mutable copy shown in place of the source once the crop is
     * visible.
     */
    private Canvas croppedCanvas;

    private float defaultOffset = -100;
    private boolean showCroppedImage;
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    boolean flinging;

    /**
     * Crop region in cropped-bitmap pixels; it bounds contour tracing and is the starting
     * rectangle for the output bounds.
     */
    private Rect cropRect;

    public ImojiEditorView(Context context) {
        super(context);
        initAttributes(null, 0);
    }

    public ImojiEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public ImojiEditorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs, defStyle);
    }

    /**
     * Reads the frame insets and eraser threshold by styleable index, then builds the undo and
     * redo stacks, the full-size frame child and the eraser and trimmer helpers.
     * setWillNotDraw(false) is needed because a ViewGroup skips onDraw by default.
     */
    private void initAttributes(AttributeSet attrs, int defStyle) {
        TypedArray typedArray = getContext().obtainStyledAttributes(
                attrs, R.styleable.ImojiEditorView, defStyle, 0);


        // Indices 1 to 4 hold the left, top, right and bottom insets and index 0 the eraser
        // threshold, the same order OvalFrameView reads.
        frameInsetLeft = typedArray.getDimensionPixelSize(1, 0);
        frameInsetTop = typedArray.getDimensionPixelSize(2, 0);
        frameInsetRight = typedArray.getDimensionPixelSize(3, 0);
        frameInsetBottom = typedArray.getDimensionPixelSize(4, 0);
        eraserThreshold = typedArray.getDimensionPixelSize(
                0, getResources().
                        getDimensionPixelSize(R.dimen.dim_4dp));

        typedArray.recycle();

        undoList = new LinkedList<EditorAction>();
        redoList = new LinkedList<EditorAction>();

        sourceVisible = true;
        transformEnabled = true;
        // The frame child gets the same attrs so its oval uses the same insets as this view.
        frameView = new OvalFrameView(getContext(), attrs, defStyle);
        frameView.setLayoutParams(new MarginLayoutParams(MarginLayoutParams.MATCH_PARENT, MarginLayoutParams.MATCH_PARENT));
        addView(frameView);
        setWillNotDraw(false);

        eraser = new Eraser(this);

        trimmer = new Trimmer(this);

        outputBounds = new RectF();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Returns early for a zero size or before any bitmap is set, since displayRect is only
        // created by setSourceBitmap.
        if (w == 0 && h == 0 || sourceBitmap == null) {
            return;
        }

        offsetX = 0;
        // Centres displayRect vertically, then shifts it by half the top/bottom inset difference;
        // e.g. view height 1000, rect height 400 and insets 100 and 60 give 500 - 200 + 20 = 320.
        offsetY = getHeight()/2 - displayRect.height()/2 + (frameInsetTop - frameInsetBottom)/2;
        displayRect.offsetTo((int)offsetX, (int)offsetY);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);

            if (child.getVisibility() != GONE) {
                // Every visible child, here the frame overlay, fills the whole view.
                child.layout(0, 0, r - l, b - t);
            }
        }
    }

    /**
     * Draw order: the transformed source first. While erasing, workingBitmap is then reset from
     * croppedBitmap. Everything outside the trim paths is cut away, eraser strokes are applied,
     * and finally workingBitmap is blitted if the crop is shown.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (sourceVisible) {
            drawSource(canvas);
        }

        if (erasing) {
            // Clearing and redrawing croppedBitmap restores the unerased pixels, so trims and
            // eraser strokes are reapplied from scratch on every frame.
            croppedCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            croppedCanvas.drawBitmap(croppedBitmap, 0, 0, null);
        }

        // Runs even when not erasing; with no trim paths it draws nothing.
        trimmer.drawTrims(croppedCanvas);

        if (erasing) {
            eraser.draw(croppedCanvas);
        }

        if (showCroppedImage) {
            canvas.drawBitmap(workingBitmap, 0, 0, null);
        }
    }

    private void drawSource(Canvas canvas) {
        if (sourceBitmap == null) {
            return;
        }

        if (sourceVisible) {
            canvas.drawBitmap(sourceBitmap, matrix, null);
            updateTransform(canvas);
        }
    }

    /**
     * Folds the pending gesture deltas into the matrix once per draw. Rotation and scale pivot on
     * the bitmap's centre in bitmap coordinates.
     */
    private void updateTransform(Canvas canvas) {
        if(transformEnabled) {
            // The offsets move with the scroll only when no pinch is in progress, though the
            // matrix is post-translated either way below.
            if (!scaleDetector.isInProgress()) {
                offsetX += translation.x;
                offsetY += translation.y;
                displayRect.offsetTo((int) offsetX, (int) offsetY);
            }

            // preRotate applies the turn in bitmap space, before the scale and translation already
            // in the matrix. When no rotation is active the stored angle resets, so the next
            // gesture's first delta is measured from zero.
            if (rotationDetector.isInProgress()) {
                matrix.preRotate(rotationDelta,
                        sourceBitmap.getWidth() / 2,
                        sourceBitmap.getHeight() / 2);
            } else {
                rotationAngle = 0;
            }


            // scaleFactor holds the detector's latest ratio, so e.g. 1.1 enlarges the current
            // matrix by another 10 percent.
            if (scaleDetector.isInProgress()) {
                matrix.postScale(scaleFactor,
                        scaleFactor,
                        sourceBitmap.getWidth() / 2,
                        sourceBitmap.getHeight() / 2);
            }

            float[] v = new float[9];
            matrix.getValues(v);

            Log.d(logTag, "matrix: " + matrix.toShortString());
            matrix.postTranslate(translation.x, translation.y);


            // While flinging, translation becomes one hundredth of the stored velocity and the
            // view invalidates itself to keep drawing. It stops once both velocities are zero.
            if (flinging) {
                long dt = System.currentTimeMillis() - lastFrameTime;
                lastFrameTime = System.currentTimeMillis();
                translation.x = velocityX / 100;
                translation.y = velocityY / 100;

                if (velocityX == 0 && velocityY == 0) {
                    flinging = false;
                }

                this.invalidate();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every non-null detector sees each event: the bitwise OR keeps one result from
        // short-circuiting the others, and the event counts as handled if any of them took it.
        boolean handled = false;

        if (scaleDetector != null) {
            handled |= scaleDetector.onTouchEvent(event);
        }
       if  (gestureDetector != null) {
           handled |= gestureDetector.onTouchEvent(event);
       }
        if (rotationDetector != null) {
            handled |= rotationDetector.onTouchEvent(event);

        }

        if (erasing) {
            handled |= eraser.handleTouch(event);
        }

        return handled;
    }

    /**
     * Resets the matrix and detectors for a new image. Images no wider than Constants.shorterSide
     * and shorter than Constants.longerSide are shifted down so they start within the frame, while
     * larger ones start at the origin.
     */
    void setSourceBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
        matrix = new Matrix();

        if (bitmap.getWidth() > Constants.shorterSide || bitmap.getHeight() >= Constants.longerSide) {

        } else {
            // small images are moved down so they start inside the frame
            int offset =
                    (Constants.longerSide - Utils.getDimenPixelSize(R.dimen.dim_180dp) + Utils.getDimenPixelSize(R.dimen.dim_68dp))/2;

             Log.d(logTag, "adjust initial position: y:" + (offset - bitmap.getHeight()/2));

            // The shift is the computed offset minus half the bitmap height, clamped at zero; e.g.
            // an offset of 300 with height 400 gives 100, and with height 800 gives 0.
            matrix.preTranslate(0, Math.max(offset - bitmap.getHeight() /2, 0));
        }

        sourceRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // displayRect refers to the same Rect object as sourceRect, so later offsetTo calls move
        // both.
        displayRect = sourceRect;

        scaleListener = new ScaleListener(this);
        scaleDetector = new ScaleGestureDetector(getContext(), scaleListener);
        gestureDetector = new GestureDetector(getContext(), new GestureListener(this));
        rotationDetector = new RotationGestureDetector(new RotationListener(this));

        invalidate();
    }

    /**
     * croppedBitmap stays as the unedited reference; edits go through croppedCanvas into
     * workingBitmap, a mutable ARGB_8888 copy.
     */
    void setCroppedImage(Bitmap bitmap){

        croppedBitmap = bitmap;
        workingBitmap = croppedBitmap.copy(Bitmap.Config.ARGB_8888, true);
        croppedCanvas = new Canvas(workingBitmap);
    }

    void setCropBitmapRect(Rect rect) {
        cropRect = rect;

    }


    void setShowCroppedImage(boolean visible) {
        showCroppedImage = visible;
    }

    void showFrame() {
        frameView.setVisibility(VISIBLE);
    }

    void hideFrame() {
        frameView.setVisibility(GONE);
    }

    public void enableEraser() {
        erasing = true;
    }

    public void disableEraser() {
        erasing = false;
    }

    float getEraserMovementThreshold() {
        return eraserThreshold;
    }

    /**
     * Hiding the source also stops gesture transforms, since updateTransform acts only while
     * transformEnabled is set.
     */
    void setSourceVisible(boolean visible) {
        sourceVisible = visible;
        transformEnabled = visible;
    }

    private long lastFrameTime;

    private RectF outputBounds;
    private Trimmer trimmer;


    /**
     * Snapshots the frame oval's current rect into a new RectF and passes it, with the matrix,
     * source bitmap and view size, to a CropAction.
     */
    CropAction getCropAction() {
        RectF frameRect = new RectF();
        frameView.copyFrameRect(frameRect);

        return new CropAction(this, sourceBitmap, matrix, frameRect, getWidth(), getHeight());
    }


    /**
     * Builds one grouped action that crops, hides the frame and source and shows the cropped
     * layer, applies it and pushes it as a single undo entry. Returns false when there is no
     * source bitmap.
     */
    public boolean cropImage() {
        if (sourceBitmap == null) {
            Log.w(logTag, "no image loaded. Can't perform crop");
            return false;
        }

        EditorAction action = new EditorActionGroup.Builder(this).
                addCropAction().
                showFrame(false).
                showSource(false).
                showCrop(true).
                build();

        action.apply();
        undoList.push(action);
        invalidate();

        return true;
    }

    /**
     * Delegates to the trimmer, which traces a contour on workingBitmap within cropRect and
     * records an undo entry only when the trace succeeds.
     */
    public void trimImage() {
        Log.d(logTag, "create trimmed bitmap");

        trimmer.trim(workingBitmap, cropRect);
        invalidate();
    }

    /**
     * Pops the newest action, moves it to redoList and reverses it; an empty list only logs.
     */
    public void undo() {
        if (undoList.isEmpty()) {
            Log.w(logTag, "reached end of undo list");
            return;
        }

        EditorAction action = undoList.pop();
        redoList.push(action);
        action.undo();
        invalidate();
    }

    /**
     * The output region is cropRect narrowed to the latest trim path's bounds, grown by a padding
     * and clamped to the bitmap. The same region is cut from the untouched croppedBitmap and the
     * edited workingBitmap, and both go to ImojiSmoother with the padding.
     */
    public Bitmap getOutputBitmap() {
        outputBounds.set(cropRect);
        trimmer.clipToTrim(outputBounds);
        Log.d(logTag, "output bounds: " + outputBounds.toString());

        // create the best fit trimmed cutout that keeps the view
        // space between the erased image and the border

        int padding = Math.min(25, Math.max(croppedBitmap.getWidth(), croppedBitmap.getHeight())/30);
        // Padding is a thirtieth of the longer side, capped at 25; e.g. 300x450 gives 15. The
        // origin is pulled back by the padding but not below zero, and the width gains padding on
        // both sides but is clamped to what fits from x. E.g. left 10, width 200, padding 25 and
        // bitmap width 300 give x = 0 and width min(250, 300) = 250.
        int x = Math.max((int) outputBounds.left - padding, 0);
        int y = Math.max((int) outputBounds.top - padding, 0);
        int width = Math.max(Math.min((int) outputBounds.width() + padding*2, croppedBitmap.getWidth() - x), 0);
        int height = Math.max(Math.min((int) outputBounds.height() + padding*2, croppedBitmap.getHeight() - y), 0);

        Bitmap bitmapLeft = Bitmap.createBitmap(croppedBitmap, x, y, width, height);

        // The same bounds are recomputed against workingBitmap, which was made as a copy of
        // croppedBitmap.
        x = Math.max((int) outputBounds.left - padding, 0);
        y = Math.max((int) outputBounds.top - padding, 0);
        width = Math.max(Math.min((int) outputBounds.width() + padding*2, workingBitmap.getWidth() - x), 0);
        height = Math.max(Math.min((int) outputBounds.height() + padding*2, workingBitmap.getHeight() - y), 0);

        Bitmap bitmapRight = Bitmap.createBitmap(workingBitmap, x, y, width, height);
        ImojiSmoother smoother = new ImojiSmoother(getContext(), bitmapLeft, bitmapRight, padding);

        Bitmap smoothBitmap = smoother.smooth();



        Log.d(logTag, "output bitmap: " + smoothBitmap.getWidth() + "x" + smoothBitmap.getHeight());

        return smoothBitmap;
    }

    /**
     * Picasso callback: a non-null loaded bitmap becomes the new source, while a failure only
     * logs.
     */
    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        if (bitmap != null) {
            Log.d(logTag, "bitmap successfully loaded");
            setSourceBitmap(bitmap);
        }
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        Log.d(logTag, "bitmap load failed");
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {

    }

    /**
     * Records the detector's latest scale ratio for updateTransform to apply on the next draw.
     */
    static class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
    {
        final ImojiEditorView editorView;

        ScaleListener(ImojiEditorView editorView)
        {
            super();
            this.editorView = editorView;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            this.editorView.scaleFactor = detector.getScaleFactor();
            Log.d(ImojiEditorView.logTag, "scale factor: " + this.editorView.scaleFactor);
            this.editorView.invalidate();
            return true;
        }
    }

    /**
     * onDown cancels any fling and returns true so the detector keeps receiving the gesture.
     * Scroll distances are negated because GestureDetector reports them from the new position back
     * to the old one.
     */
    static class GestureListener extends GestureDetector.SimpleOnGestureListener
    {
        final ImojiEditorView editorView;

        GestureListener(ImojiEditorView editorView)
        {
            super();
            this.editorView = editorView;
        }

        @Override
        public boolean onDown(MotionEvent event)
        {
            this.editorView.flinging = false;
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            this.editorView.translation.x = (-distanceX);
            this.editorView.translation.y = (-distanceY);
            this.editorView.invalidate();
            return true;
        }
    }

    /**
     * The delta is the previous angle minus the new one; e.g. 10 then 15 gives -5.
     */
    static class RotationListener implements RotationGestureDetector.OnRotationGestureListener
    {
        final ImojiEditorView editorView;

        RotationListener(ImojiEditorView editorView)
        {
            this.editorView = editorView;
        }

        @Override
        public void onRotation(RotationGestureDetector detector)
        {
            this.editorView.rotationDelta = this.editorView.rotationAngle - detector.getAngle();
            this.editorView.rotationAngle = detector.getAngle();
            Log.d(ImojiEditorView.logTag, "rD: " + this.editorView.rotationDelta + " rA: " + this.editorView.rotationAngle);
        }
    }
}
