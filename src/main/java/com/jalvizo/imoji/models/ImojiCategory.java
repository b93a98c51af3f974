package com.jalvizo.imoji.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

@Table(name = "imoji_categories")
public class ImojiCategory extends Model {

    @Column(name = ImojiCategory$Columns.ID)
    public String id;

    @Column(name = ImojiCategory$Columns.TITLE)
    public String title;

    /**
     * Transient keeps Gson from serializing the linked row, while it still maps to imoji_db_id.
     */
    @Column(name = ImojiCategory$Columns.IMOJI_DB_ID)
    public transient Imoji imoji;

    /**
     * The JSON key "imoji" fills this id string, not the imoji field.
     */
    @SerializedName(value = "imoji")
    @Column(name = ImojiCategory$Columns.IMOJI_ID)
    public String imoji_id;
}
