/*
 * Fills the view's padded area with a repeating two-color checkerboard. Colors and tile size come
 * from styled attributes at construction. A single tile bitmap is built once and held in a
 * repeating BitmapShader. onDraw then draws only one rectangle with that shader.
 */
package com.jalvizo.imoji.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.jalvizo.imoji.R;

public class CheckeredView extends View {

	private int firstColor;
	private int secondColor;
	private int tileSize;
	private Paint tilePaint;

	public CheckeredView(Context context) {
		super(context);
		applyAttributes(null, 0);
	}

	public CheckeredView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(attrs, 0);
	}

	public CheckeredView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyAttributes(attrs, defStyle);
	}

	/**
	 * Every constructor calls this, with null attributes when none are given, so the colors, size
	 * and paint are set before the first draw.
	 */
	private void applyAttributes(AttributeSet attrs, int defStyle) {
		TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.CheckeredView, defStyle, 0);
		firstColor = attributes.getColor(1, Color.BLUE);
		secondColor = attributes.getColor(2, Color.CYAN);
		// The default of 16 is raw pixels, not scaled for density.
		tileSize = attributes.getDimensionPixelSize(0, (int) (16));
		// round the tile size up to an even number so both halves are equal
		int remainder = (tileSize % 2 == 0) ? tileSize : tileSize + 1;
		tileSize = remainder;
		
		attributes.recycle();

		// The shader must be rebuilt after tileSize or the colors change, because the bitmap holds
		// them as pixels.
		buildShader();
	}
	
	/**
	 * For a 16-pixel tile, the top-left and bottom-right 8x8 quarters take firstColor and the
	 * other two quarters take secondColor.
	 */
	private void buildShader() {
		Bitmap repeatBitmap = Bitmap.createBitmap(tileSize, tileSize, Bitmap.Config.ARGB_8888);
				
		for(int x = 0; x < tileSize; ++x) {
			for(int y = 0; y < tileSize; ++y) {
				if((x < tileSize / 2 && y < tileSize / 2) || (x >= tileSize / 2 && y >= tileSize / 2)) {
					repeatBitmap.setPixel(x, y, firstColor);
				} else {
					repeatBitmap.setPixel(x, y, secondColor);
				}
			}
		}
		
		// REPEAT on both axes tiles the bitmap across whatever area is drawn, so the pattern
		// covers any view size.
		Shader repeatShader = new BitmapShader(repeatBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		tilePaint = new Paint();
		tilePaint.setShader(repeatShader);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int paddingLeft = getPaddingLeft();
		int paddingRight = getPaddingRight();
		int paddingTop = getPaddingTop();
		int paddingBottom = getPaddingBottom();
		
		// The rectangle is inset by the padding on every side, so padding areas show through.
		canvas.drawRect(paddingLeft, paddingTop, getWidth() - paddingRight, getHeight() - paddingBottom, tilePaint);
	}
	
}
