package com.jalvizo.imoji.events;

import com.jalvizo.imoji.models.ImojiCategory;

import java.util.List;

/**
 * Keeps the caller's list reference, so later changes to that list show here.
 */
public class Events$OnImojiCategoriesLoaded {
        public List<ImojiCategory> categories;

        public Events$OnImojiCategoriesLoaded(List<ImojiCategory> categories) {
            this.categories = categories;
        }
    }
