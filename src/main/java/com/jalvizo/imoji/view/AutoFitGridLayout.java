/*
 * Lays out children in a GridLayout by measured width, so each child gets as many columns as its
 * width needs and wraps to a new row when the current row is full. The real work happens in
 * onMeasure. After the normal measure pass, it rewrites every visible child's row and column specs
 * and then requests another layout. The layoutPending flag limits this rewrite to once per batch
 * of added views, because each rewrite triggers a fresh measure.
 */
package com.jalvizo.imoji.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

public class AutoFitGridLayout extends GridLayout {

	private static final String logTag = AutoFitGridLayout.class.getSimpleName();

	/**
	 * Starts true so the first measure assigns cells; addView sets it again and onMeasure clears
	 * it.
	 */
	private boolean layoutPending = true;
	
	public AutoFitGridLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public AutoFitGridLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public AutoFitGridLayout(Context context) {
		this(context, null);
	}
	
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Set before adding so the next measure places the new child.
		layoutPending = true;
		super.addView(child, index, params);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children must be measured first, since their measured widths drive the spans computed
		// below.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if(layoutPending) {
			// Cleared before requestLayout so the measure pass it causes does not rebuild the
			// specs and loop forever.
			layoutPending = false;
			
			int measuredWidth = getMeasuredWidth();
			int columnCount = getColumnCount();
			int currentColumn = 0;
			int currentRow = 0;
			// With a width of 300 and 3 columns, each cell is 100 pixels wide.
			int cellWidth = measuredWidth / columnCount;
			int remainingWidth = measuredWidth;
			int childCount = getChildCount();
			for(int i = 0; i < childCount; ++i) {
				View child = getChildAt(i);
				if(child.getVisibility() != View.GONE) {
					int width = child.getMeasuredWidth();
					// A 150-pixel child over 100-pixel cells gives ceil(1.5) = 2 columns; the
					// clamps keep the span between 1 and columnCount.
					int colSpan = (int) Math.ceil(width / (float) cellWidth);
					colSpan = Math.max(colSpan, 1);
					colSpan = Math.min(colSpan, columnCount);
					
					// Wrap when the child is wider than what is left of the row, or its span would
					// pass the last column. After a span-2 child at column 0, a second span-2
					// child gives 2 + 2 > 3, so it starts row 1.
					if(width > remainingWidth || (currentColumn + colSpan) > columnCount) {
						currentRow += 1;
						currentColumn = 0;
						remainingWidth = measuredWidth;
					}
					
					GridLayout.LayoutParams layoutParams = (GridLayout.LayoutParams) child.getLayoutParams();
					layoutParams.columnSpec = GridLayout.spec(currentColumn, colSpan);
					layoutParams.rowSpec = GridLayout.spec(currentRow);
					child.setLayoutParams(layoutParams);
					remainingWidth -= width;
					currentColumn += colSpan;
					// A row that is filled exactly resets here, so the next child starts at column
					// 0 of a new row without testing the wrap rule.
					if(currentColumn == columnCount) {
						currentRow += 1;
						currentColumn = 0;
						remainingWidth = measuredWidth;
					}
				}
			}
			// Changing the layout params needs a new layout pass for GridLayout to place children
			// in their new cells.
			requestLayout();
		}
	}
	
}
