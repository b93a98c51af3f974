package com.jalvizo.imoji.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.util.FontManager;

/**
 * TextView in the app's text font, FontManager's "graphik-regular". Styled by the theme's
 * customTextViewStyle.
 */
public class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        this(context, null);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.customTextViewStyle);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(this);
    }

    /**
     * Sets the app's text font on the view, keeping its bold/italic style.
     */
    static void applyFont(TextView view) {
        Typeface current = view.getTypeface();
        view.setTypeface(FontManager.getTypeface("graphik-regular"), current != null ? current.getStyle() : Typeface.NORMAL);
    }
}
