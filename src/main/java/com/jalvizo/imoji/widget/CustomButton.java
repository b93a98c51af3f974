/*
 * Each constructor lets Button apply its attributes and style first, then swaps in the app font
 * through CustomTextView.applyFont, which keeps the bold or italic style already set.
 */
package com.jalvizo.imoji.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button in the app's text font (see CustomTextView).
 */
public class CustomButton extends Button {

    public CustomButton(Context context) {
        super(context);
        CustomTextView.applyFont(this);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomTextView.applyFont(this);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        CustomTextView.applyFont(this);
    }
}
