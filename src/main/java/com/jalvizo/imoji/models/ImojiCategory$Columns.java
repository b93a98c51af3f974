package com.jalvizo.imoji.models;

/**
 * IMOJI_ID holds the id string; IMOJI_DB_ID holds the local Imoji row link.
 */
public interface ImojiCategory$Columns {

    public static final String ID = "category_id";
    public static final String TITLE = "title";
    public static final String IMOJI_ID = "imoji_id";
    public static final String IMOJI_DB_ID = "imoji_db_id";

}
