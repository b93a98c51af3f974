/*
 * Loads six bundled font files from the app's assets once, in the static initializer, and hands
 * them out by short key names. The loading runs when the class is first used, so
 * ImojiApplication.getInstance() must already return an instance by then.
 */
package com.jalvizo.imoji.util;

import android.graphics.Typeface;

import com.jalvizo.imoji.ImojiApplication;

import java.util.HashMap;
import java.util.Map;

public class FontManager {

    /**
     * The map is public and mutable, so other code can add or replace typefaces under any key.
     */
    public static Map<String, Typeface> typefaces = new HashMap<String, Typeface>();

    static {
        typefaces.put("graphik-regular", Typeface.createFromAsset(ImojiApplication.getInstance().getAssets(), String.format("fonts/%s", "Graphik-Regular.otf")));
        typefaces.put("imoji-brand", Typeface.createFromAsset(ImojiApplication.getInstance().getAssets(), String.format("fonts/%s", "Imoji_Regular.otf")));
        typefaces.put("helvetica-neue", Typeface.createFromAsset(ImojiApplication.getInstance().getAssets(), String.format("fonts/%s", "HelveticaNeue.otf")));
        typefaces.put("helvetica-neue-medium", Typeface.createFromAsset(ImojiApplication.getInstance().getAssets(), String.format("fonts/%s", "HelveticaNeue-Medium.otf")));
        typefaces.put("helvetica-neue-light", Typeface.createFromAsset(ImojiApplication.getInstance().getAssets(), String.format("fonts/%s", "HelveticaNeue-Light.otf")));
        typefaces.put("roboto-regular", Typeface.createFromAsset(ImojiApplication.getInstance().getAssets(), String.format("fonts/%s", "Roboto-Regular.ttf")));
    }

    public static Typeface getTypeface(String  font) {
        // A null or empty name returns null without a lookup, and a name with no entry also yields
        // null.
        if(font != null && !"".equals(font)) {
            return typefaces.get(font);
        }

        return null;
    }
}
