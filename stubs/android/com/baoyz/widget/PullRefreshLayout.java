// Stand-in for the PullRefreshLayout library (a pull-to-refresh container, not served on Maven
// Central): holds one scrolling child; pulling it down from its top past a threshold shows a
// spinning ring above it and calls the OnRefreshListener until setRefreshing(false).
package com.baoyz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class PullRefreshLayout extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /** The child moves half as far as the finger. */
    private static final float DRAG_RATE = 0.5f;

    private final int touchSlop;
    private final int refreshDistance;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();

    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean dragging;
    private float downY;
    private int offset;
    private float ringRotation;

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshDistance = (int) (64 * getResources().getDisplayMetrics().density);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        ringPaint.setColor(0xFF888888);
        setWillNotDraw(false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Shows or hides the refreshing ring. Only a pull calls the listener.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        // The child jumps to its new offset at once, while the library animates it to the refresh
        // position or back to the top.
        setOffset(refreshing ? refreshDistance : 0);
    }

    private View getTarget() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private void setOffset(int newOffset) {
        View target = getTarget();
        if (target != null) {
            target.offsetTopAndBottom(newOffset - offset);
        }
        offset = newOffset;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View target = getTarget();
        if (target != null) {
            target.measure(
                    MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View target = getTarget();
        if (target != null) {
            int top = getPaddingTop() + offset;
            target.layout(getPaddingLeft(), top, getPaddingLeft() + target.getMeasuredWidth(), top + target.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View target = getTarget();
        if (!isEnabled() || refreshing || target == null || ViewCompat.canScrollVertically(target, -1)) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop) {
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                setOffset((int) Math.max(0, (ev.getY() - downY) * DRAG_RATE));
                return true;
            case MotionEvent.ACTION_UP:
                dragging = false;
                if (offset >= refreshDistance) {
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else {
                    setOffset(0);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                setOffset(0);
                return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (offset <= 0) {
            return;
        }
        // The ring grows into the gap above the child; while refreshing it spins.
        float size = Math.min(offset, refreshDistance) * 0.5f;
        float cx = getWidth() / 2f;
        float cy = getPaddingTop() + offset / 2f;
        ringBounds.set(cx - size / 2f, cy - size / 2f, cx + size / 2f, cy + size / 2f);
        float sweep = refreshing ? 270f : 300f * Math.min(1f, offset / (float) refreshDistance);
        // A single grey arc stands in for the library's refresh drawables, and no refresh style or
        // color scheme can be set on this stub.
        canvas.drawArc(ringBounds, ringRotation, sweep, false, ringPaint);
        if (refreshing) {
            ringRotation = (ringRotation + 10f) % 360f;
            postInvalidateOnAnimation();
        }
    }
}
