/*
 * Full-size overlay that dims everything outside an oval and outlines the oval with two dashed
 * strokes. The whole picture is rendered into maskBitmap whenever the size changes to non-zero
 * values, and onDraw only blits it. frameRect, the oval's bounds, is read by the editor through
 * copyFrameRect when a crop is taken, so it is set only after such a size change.
 */
package com.jalvizo.imoji.view.editor;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.activeandroid.util.Log;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.util.Utils;

public class OvalFrameView extends View
{
  private static final String logTag = OvalFrameView.class.getSimpleName();
  /**
   * Cached overlay rendered in onSizeChanged; onDraw draws it directly.
   */
  private Bitmap maskBitmap;
  private Paint maskPaint;
  private int insetBottom;
  private int insetLeft;
  private int insetRight;
  private int insetTop;
  /**
   * Oval bounds in view pixels: the view rect shrunk by the four insets.
   */
  private RectF frameRect;

  public OvalFrameView(Context context)
  {
    super(context);
    initAttributes(null, 0);
  }

  public OvalFrameView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initAttributes(attrs, 0);
  }

  public OvalFrameView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    initAttributes(attrs, defStyle);
  }

  private void initAttributes(AttributeSet attrs, int defStyle)
  {
    // Uses the editor's styleable with the same indices so both views agree on the insets.
    TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ImojiEditorView, defStyle, 0);
    this.insetLeft = typedArray.getDimensionPixelSize(1, 0);
    this.insetTop = typedArray.getDimensionPixelSize(2, 0);
    this.insetRight = typedArray.getDimensionPixelSize(3, 0);
    this.insetBottom = typedArray.getDimensionPixelSize(4, 0);
    typedArray.recycle();
  }

  /**
   * Copies the values into the caller's rect, so changes to it do not reach frameRect.
   */
  public void copyFrameRect(RectF rect)
  {
    rect.set(this.frameRect);
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    int paddingLeft = getPaddingLeft();
    int paddingTop = getPaddingTop();
    int paddingRight = getPaddingRight();
    int paddingBottom = getPaddingBottom();
    int contentWidth = getWidth() - paddingLeft - paddingRight;
    int contentHeight = getHeight() - paddingTop - paddingBottom;
    canvas.drawBitmap(this.maskBitmap, 0.0F, 0.0F, null);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh)
  {
    super.onSizeChanged(w, h, oldw, oldh);
    Log.d(logTag, "size changed: " + w + ", " + h + ", " + oldw + ", " + oldh);
    // The mask is rebuilt on every size change where both sides are non-zero.
    if ((w != 0) && (h != 0))
    {
      // dim the whole view, cut out the oval and outline it with two dashed strokes
      this.maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(this.maskBitmap);
      this.maskPaint = new Paint();
      this.maskPaint.setStyle(Paint.Style.FILL_AND_STROKE);
      this.maskPaint.setColor(Color.parseColor("#4C000000"));
      canvas.drawRect(0.0F, 0.0F, w, h, this.maskPaint);
      // DST_OUT removes destination pixels where the oval is drawn, punching a hole in the dim
      // fill; only the paint's alpha affects the result.
      this.maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
      this.maskPaint.setColor(-16776961);
      this.frameRect = new RectF(this.insetLeft, this.insetTop, getWidth() - this.insetRight, getHeight() - this.insetBottom);
      canvas.drawOval(this.frameRect, this.maskPaint);
      Paint paint = new Paint();
      paint.setAntiAlias(true);
      paint.setColor(-2147483648);
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(Utils.getDimenPixelSize(R.dimen.dim_1_5dp));
      // Both strokes use the same dash lengths, but this one has a phase of one dash and the next
      // has none, so their dashes alternate around the outline.
      paint.setPathEffect(new DashPathEffect(new float[] { Utils.getDimenPixelSize(R.dimen.dim_3dp), Utils.getDimenPixelSize(R.dimen.dim_3dp) }, Utils.getDimenPixelSize(R.dimen.dim_3dp)));
      canvas.drawOval(this.frameRect, paint);
      paint.setColor(-2130706433);
      paint.setPathEffect(new DashPathEffect(new float[] { Utils.getDimenPixelSize(R.dimen.dim_3dp), Utils.getDimenPixelSize(R.dimen.dim_3dp) }, 0.0F));
      canvas.drawOval(this.frameRect, paint);
      invalidate();
    }
  }
}
