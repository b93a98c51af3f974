package com.jalvizo.imoji.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalvizo.imoji.fbmessenger.prod.R;

/**
 * TextView in the app's text font. Styled by the theme's customTextViewStyle. When the font asset
 * is not packaged the view keeps the default typeface.
 */
public class CustomTextView extends TextView {

    /**
     * The app's text font, the one FontManager names "graphik-regular".
     */
    static final String FONT_ASSET = "fonts/Graphik-Regular.otf";

    private static Typeface typeface;
    private static boolean typefaceLoaded;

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
     * Sets the app's text font on the view, keeping its bold/italic style. The font is read from
     * the assets once per process; a missing asset leaves the view's typeface as it is.
     */
    static void applyFont(TextView view) {
        if (!typefaceLoaded) {
            typefaceLoaded = true;
            try {
                typeface = Typeface.createFromAsset(view.getContext().getAssets(), FONT_ASSET);
            } catch (RuntimeException e) {
                typeface = null;
            }
        }
        if (typeface != null) {
            Typeface current = view.getTypeface();
            view.setTypeface(typeface, current != null ? current.getStyle() : Typeface.NORMAL);
        }
    }
}
