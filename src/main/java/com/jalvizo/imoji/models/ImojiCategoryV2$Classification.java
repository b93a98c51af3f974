package com.jalvizo.imoji.models;

/**
 * String values for a category's classification; none of these models reads them.
 */
public interface ImojiCategoryV2$Classification {

    public static final String GENERIC = "generic";
    public static final String TRENDING = "trending";
    public static final String NONE = "none";

}
