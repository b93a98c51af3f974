package com.jalvizo.imoji.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * The welcome screens' "next" button: a CustomButton with a forward chevron drawn at its end in
 * the current text colour, so it dims with the text when the button is disabled.
 */
public class NavigateForwardButton extends CustomButton {

    private final Paint chevronPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path chevron = new Path();

    public NavigateForwardButton(Context context) {
        this(context, null);
    }

    public NavigateForwardButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public NavigateForwardButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        chevronPaint.setStyle(Paint.Style.STROKE);
        chevronPaint.setStrokeCap(Paint.Cap.ROUND);
        chevronPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The chevron is as tall as half the text and sits inside the end padding.
        float half = getTextSize() / 4f;
        float centerY = getHeight() / 2f;
        float tipX = getWidth() - getPaddingRight() / 2f - half / 2f;
        chevron.reset();
        chevron.moveTo(tipX - half, centerY - half);
        chevron.lineTo(tipX, centerY);
        chevron.lineTo(tipX - half, centerY + half);

        chevronPaint.setColor(getCurrentTextColor());
        chevronPaint.setStrokeWidth(Math.max(1f, getTextSize() / 10f));
        canvas.drawPath(chevron, chevronPaint);
    }
}
