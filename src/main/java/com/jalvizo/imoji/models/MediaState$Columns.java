package com.jalvizo.imoji.models;

/**
 * Column names for MediaState; STATE holds one of MediaState's lowercase constants.
 */
public interface MediaState$Columns {

    public static final String UID = "uid";
    public static final String URI = "uri";
    public static final String STATE = "state";
    public static final String IS_TRANSACTING = "is_transacting";
}
