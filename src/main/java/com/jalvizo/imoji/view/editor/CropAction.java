/*
 * Produces the cropped image for the editor. It draws the source bitmap through the editor's
 * transform onto a bitmap the size of the editor. It erases every pixel outside an oval crop
 * frame. It then hands the result to the editor along with the rectangle where the frame overlaps
 * the transformed image. Geometry is fixed when the action is built, and apply then does the
 * drawing and posts a crop-complete event on the default EventBus.
 */
package com.jalvizo.imoji.view.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.Log;

import com.jalvizo.imoji.events.Events;

import de.greenrobot.event.EventBus;

public class CropAction implements EditorAction
{
	private Bitmap croppedBitmap;
	private int width, height;
	/**
	 * Copied in the constructor, so later changes to the caller's rectangle do not change the
	 * crop.
	 */
	private RectF frame;
	/**
	 * Where the whole source bitmap lands in editor coordinates after the matrix is applied.
	 */
	private Rect sourceRect;
	private Matrix matrix;
	private Canvas canvas;
	private Bitmap sourceBitmap;
	private ImojiEditorView editorView;
	
	private static final String logTag = CropAction.class.getSimpleName();
	
	public CropAction(ImojiEditorView view, Bitmap source, Matrix finalMatrix, RectF cropFrame, int width, int height) {
		editorView = view;
		sourceBitmap = source;
		matrix = finalMatrix;
		this.width = width;
		this.height = height;
		// Float edges are truncated to int, so a mapped left of 10.7 becomes 10.
		frame = new RectF(cropFrame);
		
		RectF mappedSource = new RectF(0, 0, source.getWidth(), source.getHeight());
		// mapRect stores the bounding box of the transformed rectangle, so a rotated image gives
		// its enclosing box.
		matrix.mapRect(mappedSource);
		
		// sort out source bounds
		sourceRect = new Rect((int) mappedSource.left, (int) mappedSource.top, (int) mappedSource.right, (int) mappedSource.bottom);
		Log.d(logTag, "sourceRect: " + sourceRect.toShortString());
		// The output is as large as the editor area, not the crop, and areas outside the drawn
		// image stay transparent.
		croppedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(croppedBitmap);
	}
	
	@Override
	public void apply() {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(0xff000000);
		canvas.save(Canvas.MATRIX_SAVE_FLAG |
                Canvas.CLIP_SAVE_FLAG |
                Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		// The image must be drawn before the clip below, so the full transformed image is in place
		// before the outside is erased.
		canvas.drawBitmap(sourceBitmap, matrix, paint);
		
		// clear everything outside the oval crop frame
		Path clippingPath = new Path();
		clippingPath.setFillType(Path.FillType.WINDING);
		clippingPath.addOval(frame, Path.Direction.CW);
		// DIFFERENCE limits further drawing to the area outside the oval.
		canvas.clipPath(clippingPath, Region.Op.DIFFERENCE);
		// DST_OUT with opaque paint clears whatever it covers, so the rectangle drawn next wipes
		// everything outside the oval to transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		canvas.drawRect(0, 0, width, height, paint);
		
		// calculate intersection rect between the crop frame, and the source image frame. this is the bitmap we want to export
		Rect cropBitmapRect = new Rect();
		// If the frame is (50,50,250,250) and the source rect is (0,100,300,200), the result is
		// (50,100,250,200). When they do not overlap, setIntersect leaves the rectangle empty.
		cropBitmapRect.setIntersect(new Rect((int) frame.left, (int) frame.top, (int) frame.right, (int) frame.bottom), sourceRect);
		Log.d(logTag, "frame rect: " + frame.toString() + " sourceRect: " + sourceRect.toString() + " intersect: " + cropBitmapRect.toString());
		editorView.setCropBitmapRect(cropBitmapRect);
		editorView.setCroppedImage(croppedBitmap);
		
		// Posted after the editor has both the bitmap and the rect, so listeners see complete crop
		// state.
		EventBus.getDefault().post(new Events.Editor.OnCropCompleteEvent() {});
	}

	@Override
	public void undo() {
	}

}
