/*
 * Every constructor lets EditText read its attributes and style, and only then sets the app font
 * with CustomTextView.applyFont, so any bold or italic from those attributes is kept.
 */
package com.jalvizo.imoji.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText in the app's text font (see CustomTextView).
 */
public class CustomEditText extends EditText {

    public CustomEditText(Context context) {
        super(context);
        CustomTextView.applyFont(this);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomTextView.applyFont(this);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        CustomTextView.applyFont(this);
    }
}
