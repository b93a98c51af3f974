package com.jalvizo.imoji.models;

/**
 * Plain object, not a Model: nothing here is persisted, and imoji embeds a full Imoji.
 */
public class ImojiCategoryV2 {

    public String id;
    public String title;
    public Imoji imoji;

}
