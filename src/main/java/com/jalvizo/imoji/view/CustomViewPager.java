/*
 * Creates a ViewPager whose swiping can be turned off from XML or from code. With swiping off,
 * both touch hooks return false, so the pager neither intercepts nor consumes touch events. Page
 * changes are then left to code.
 */
package com.jalvizo.imoji.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.jalvizo.imoji.R;

public class CustomViewPager extends ViewPager {
    private boolean swipeEnabled;

    public CustomViewPager(Context context) {
        this(context, null);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CustomViewPager, 0, 0);
        try {
            // Swiping stays on unless the styled attribute turns it off.
            swipeEnabled = attributes.getBoolean(0, true);
        } finally {
            // Recycled in finally so the TypedArray is released even if reading fails.
            attributes.recycle();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false lets child views and parents get the gesture instead of the pager.
        return swipeEnabled ? super.onInterceptTouchEvent(ev) : false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeEnabled ? super.onTouchEvent(event) : false;
    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    public void setSwipeEnabled(boolean enabled) {
        // Applies from the next touch event on.
        this.swipeEnabled = enabled;
    }
}
