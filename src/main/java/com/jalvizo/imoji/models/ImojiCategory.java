/*
 * Persists a category in the table "imoji_categories", pairing a category id and title with one
 * imoji. The imoji is held both as a row link, which is transient so Gson skips it, and as an id
 * string that Gson reads from the "imoji" key.
 */
package com.jalvizo.imoji.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

@Table(name = "imoji_categories")
public class ImojiCategory extends Model {

    @Column(name = Columns.ID)
    public String id;

    @Column(name = Columns.TITLE)
    public String title;

    @Column(name = Columns.IMOJI_DB_ID)
    public transient Imoji imoji;

    @SerializedName(value = "imoji")
    @Column(name = Columns.IMOJI_ID)
    public String imoji_id;

    public static interface Columns {

        public static final String ID = "category_id";
        public static final String TITLE = "title";
        public static final String IMOJI_ID = "imoji_id";
        public static final String IMOJI_DB_ID = "imoji_db_id";

    }
}
