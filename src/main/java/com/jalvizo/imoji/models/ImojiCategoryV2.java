/*
 * Plain holder for a category id, title and full Imoji object with no table mapping;
 * Classification lists category kinds as strings.
 */
package com.jalvizo.imoji.models;

public class ImojiCategoryV2 {

    public String id;
    public String title;
    public Imoji imoji;

    /**
     * Same strings as ImojiCategory.Columns; changing one set leaves the other untouched.
     */
    public static interface Columns {

        public static final String ID = "category_id";
        public static final String TITLE = "title";
        public static final String IMOJI_ID = "imoji_id";
        public static final String IMOJI_DB_ID = "imoji_db_id";

    }

    public static interface Classification {

        public static final String GENERIC = "generic";
        public static final String TRENDING = "trending";
        public static final String NONE = "none";

    }

}
