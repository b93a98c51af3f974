package com.jalvizo.imoji.events;

import com.jalvizo.imoji.models.Imoji;

/**
 * Holds the Imoji reference as passed; it is not copied.
 */
public class Events$ShareImoji {
        public Imoji imoji;

        public Events$ShareImoji(Imoji imoji) {
            this.imoji = imoji;
        }
    }
