package com.jalvizo.imoji.events;

import android.graphics.Bitmap;

import com.jalvizo.imoji.models.Imoji;

/**
 * Has no constructor, so bitmap and imoji stay null until assigned directly.
 */
public class Events$Editor$OnEditorFinishedEvent {
    public Bitmap bitmap;
    public Imoji imoji;
}
