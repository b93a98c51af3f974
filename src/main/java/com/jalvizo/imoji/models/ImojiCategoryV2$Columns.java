package com.jalvizo.imoji.models;

/**
 * Same strings as ImojiCategory.Columns; changing one set leaves the other untouched.
 */
public interface ImojiCategoryV2$Columns {

    public static final String ID = "category_id";
    public static final String TITLE = "title";
    public static final String IMOJI_ID = "imoji_id";
    public static final String IMOJI_DB_ID = "imoji_db_id";

}
