/*
 * Holds the title text view and three buttons of the action bar, filled in by the matching view
 * injector.
 */
package com.jalvizo.imoji.view;

import android.widget.ImageButton;

import com.jalvizo.imoji.widget.CustomTextView;

public class ImojiActionBarViewHolder {

    public CustomTextView title;
    public ImageButton leftButton;
    public ImageButton centerButton;
    public ImageButton rightButton;

}
