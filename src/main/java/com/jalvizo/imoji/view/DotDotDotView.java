/*
 * Animates a row of one to three filled dots that grows and restarts. Each onDraw paints dotIndex
 * + 1 dots, then advances the index from 0 to 1 to 2 and back to 0. It then posts a Runnable that
 * invalidates the view after frameDelay milliseconds. That invalidate brings the next onDraw, so
 * the animation keeps going through the view's own handler.
 */
package com.jalvizo.imoji.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.jalvizo.imoji.R;

public class DotDotDotView extends View {

	private int dotColor;
	private int secondColor;
	private int thirdColor;
	private int fourthColor;
	private int dotRadius;
	/**
	 * Milliseconds between frames, with a default of 100.
	 */
	private int frameDelay;
	
	private Paint dotPaint;
	
	/**
	 * Range 0 to 2, giving one, two or three dots on the next draw.
	 */
	private int dotIndex = 0;
	
	public DotDotDotView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DotDotDotView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.DotDotDotView, defStyle, 0);
		dotColor = attributes.getColor(0, 0);
		secondColor = attributes.getColor(1, 0xffffffff);
		thirdColor = attributes.getColor(2, 0xffffffff);
		fourthColor = attributes.getColor(3, 0xffffffff);
		dotRadius = attributes.getDimensionPixelSize(4, 0);
		frameDelay = attributes.getInt(5, 100);
		attributes.recycle();
		
		dotPaint = new Paint();
		dotPaint.setColor(dotColor);
		dotPaint.setStyle(Paint.Style.FILL);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// The width is split into sixths, and the dot centers fall at 1/6, 3/6 and 5/6. For a
		// width of 600 these are x = 100, 300 and 500.
		int sectorOffset = width / 6;
		int verticalCenter = height / 2;
		
		// Draws from the highest index down to 0, so the leftmost dot is always present.
		for(int i = dotIndex; i >= 0; --i) {
			canvas.drawCircle((1 + (i * 2)) * sectorOffset, verticalCenter, dotRadius, dotPaint);
		}
		
		++dotIndex;
		if(dotIndex == 3) {
			dotIndex = 0;
		}
		
		// redraw after the frame delay to advance the animation
		getHandler().removeCallbacks(animationRunnable);
        getHandler().postDelayed(animationRunnable, frameDelay);
	}
	
	/**
	 * Only calls invalidate, so each frame step runs inside onDraw.
	 */
	private Runnable animationRunnable = new Runnable() {
		@Override
		public void run() {
			invalidate();
		}
	};
	
}
