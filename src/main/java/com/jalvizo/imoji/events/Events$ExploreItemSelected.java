package com.jalvizo.imoji.events;

import android.graphics.Bitmap;

import com.jalvizo.imoji.models.Imoji;

/**
 * Stores both references as passed; neither is checked for null.
 */
public class Events$ExploreItemSelected {
        public Imoji imoji;
        public Bitmap bitmap;

        public Events$ExploreItemSelected(Imoji imoji, Bitmap bitmap) {
            this.imoji = imoji;
            this.bitmap = bitmap;
        }
    }
