/*
 * Draws a divider drawable under every visible RecyclerView child, after the children so it lies
 * on top of their content. The divider starts just below each child's bottom margin. It takes the
 * drawable's own height, or a fixed height from the dim_1dp resource when the drawable reports
 * none.
 */
package com.jalvizo.imoji.widget.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.util.Utils;

/**
 * {@link android.support.v7.widget.RecyclerView.ItemDecoration} to show a divider between items.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Resolved once, when the class loads, through Utils.getContext, and shared by every instance.
     */
    private static final int dividerHeight = Utils.getContext().getResources()
            .getDimensionPixelSize(R.dimen.dim_1dp);
    private boolean includePadding;
    private boolean useFixedHeight;
    private Drawable divider;
    private Context context;

    /**
     * @param context        Context to fetch drawables from, etc.
     * @param drawable       Drawable to show between items.
     * @param includePadding Whether the divider spans the parent's padded width rather than each child's padded width.
     */
    public DividerItemDecoration(Context context, Drawable drawable, boolean includePadding) {
        this.context = context;
        divider = drawable;
        this.includePadding = includePadding;

        // An intrinsic height of -1 means the drawable has no size of its own, as with a
        // ColorDrawable, so the fixed height is used instead.
        if (divider.getIntrinsicHeight() == -1) {
            useFixedHeight = true;
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();

            int top = child.getBottom() + params.bottomMargin;
            int bottom;

            if (useFixedHeight) {
                bottom = top + dividerHeight;
            } else {
                bottom = top + divider.getIntrinsicHeight();
            }

            // Without parent padding, each divider spans the child's bounds minus the child's own
            // left and right padding, recomputed for every child.
            if (!includePadding) {
                left = child.getLeft() + child.getPaddingLeft();
                right = child.getRight() - child.getPaddingRight();
            }

            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }
}
