package com.jalvizo.imoji.events;

import android.graphics.Bitmap;

import com.jalvizo.imoji.models.Imoji;

/**
 * Has no constructor, so bitmap and imoji stay null until assigned.
 */
public class Events$ImojiEvent$OnImojiCreatedEvent {
            public Bitmap bitmap;
            public Imoji imoji;
        }
