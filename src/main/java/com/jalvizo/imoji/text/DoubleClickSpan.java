/*
 * Marks text that reacts to a double click without changing how it is drawn; subclasses supply the
 * action.
 */
package com.jalvizo.imoji.text;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.view.View;

public abstract class DoubleClickSpan extends CharacterStyle {
    @Override
    public void updateDrawState(TextPaint ds) {
        //do nothing
    }

    public abstract void onDoubleClick(View widget);
}
