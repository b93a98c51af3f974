/*
 * Adds, finds, styles and removes views on a support Toolbar. Added views carry the tags "LOGO"
 * and "CUSTOM_TITLE" so later calls find them again instead of adding copies. setCustomTitle and
 * addLogo reuse a tagged view or create one, getTitle reads the title back, and clearTags removes
 * both. styleToolbar and setBackNavigation tint the icons white.
 */
package com.jalvizo.imoji.util;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.collect.ImmutableMap;
import com.jalvizo.imoji.fbmessenger.prod.R;

import java.util.Map;

public class ToolbarUtils {

    public static class ToolbarTags {

        /**
         * clearTags removes only the tags listed in these values, so a new tagged view must be
         * added here to be cleared.
         */
        public final static Map<String, String> tags = new ImmutableMap.Builder<String, String>()
                .put("LOGO", "LOGO")
                .put("CUSTOM_TITLE", "CUSTOM_TITLE")
                .build();
    }

    public static void clearTags(Toolbar toolbar) {
        for (String tag : ToolbarTags.tags.values()) {
            // findViewWithTag returns at most one view, so each call removes one view per tag.
            View v = toolbar.findViewWithTag(tag);
            if (v != null) {
                toolbar.removeView(v);
            }
        }
    }

    public static void setCustomTitle(Context context, Toolbar toolbar, String title, int gravity) {
        // Any view tagged CUSTOM_TITLE is cast to TextView, so that tag must only go on text
        // views.
        TextView logo = (TextView) toolbar.findViewWithTag("CUSTOM_TITLE");
        // New layout params on every call reset a reused title to centred, wrap-content size.
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(
                WRAP_CONTENT,
                WRAP_CONTENT,
                Gravity.CENTER
        );

        if (logo == null) {
            // add title text view
            logo = new TextView(context, null, R.attr.customTextViewStyle);
            logo.setTypeface(FontManager.getTypeface("imoji-brand"));
            logo.setLayoutParams(params);
            logo.setTextSize(22);
            toolbar.addView(logo);

        } else {
            logo.setLayoutParams(params);
        }

        // This gravity places the text inside the view, while the layout params above centre the
        // view in the toolbar.
        logo.setGravity(gravity);
        logo.setTextColor(Color.WHITE);
        // The tag is set on every call, so the next call and getTitle can find this view.
        logo.setTag("CUSTOM_TITLE");
        logo.setText(title);
    }

    /** The text setCustomTitle put on the toolbar, or null when it has no custom title. */
    public static String getTitle(Toolbar toolbar) {
        TextView title = (TextView) toolbar.findViewWithTag("CUSTOM_TITLE");
        return title != null ? title.getText().toString() : null;
    }

    /** Tints the navigation icon and the menu icons white, like the custom title. */
    public static void styleToolbar(Toolbar toolbar) {
        Drawable navigationIcon = toolbar.getNavigationIcon();
        if (navigationIcon != null) {
            // SRC_IN keeps the icon's alpha shape and replaces its colours with white.
            navigationIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        }
        Menu menu = toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            Drawable icon = menu.getItem(i).getIcon();
            if (icon != null) {
                icon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    public static void addLogo(Context context, Toolbar toolbar) {
        // The logo is added only once, so repeated calls change nothing.
        if (toolbar.findViewWithTag("LOGO") == null) {
            // add logo image
            ImageView logo = new ImageView(context);
            logo.setTag("LOGO");
            logo.setLayoutParams(new Toolbar.LayoutParams(
                    WRAP_CONTENT,
                    WRAP_CONTENT,
                    Gravity.CENTER
            ));
            logo.setImageResource(R.drawable.navigation_header_title);
            toolbar.addView(logo);
        }

    }

    public static void setBackNavigation(Toolbar toolbar) {
        toolbar.setNavigationIcon(R.drawable.navigation_settings_back);
        // The icon is read back right after being set so the drawable the toolbar now holds gets
        // the white tint.
        toolbar.getNavigationIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
    }
}
