/*
 * A state-list drawable whose addPressedColor adds a solid colour for the pressed state and
 * returns itself for chaining.
 */
package com.jalvizo.imoji.view;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;

public final class ItemBackground extends StateListDrawable {

    public ItemBackground addPressedColor(int color) {
        addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(color));
        return this;
    }

}
