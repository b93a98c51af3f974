package com.jalvizo.imoji.models;

/**
 * CREATED_AT and RESOURCE_STATE reuse Imoji's column strings, but in the imoji_groups table.
 */
public interface ImojiGroup$Columns {

    String GROUP_ID = "group_id";
    String PROFILE_ID = "profile_id";
    String TITLE = "title";
    String SEND_COUNT = "send_count";
    String CREATED_AT = "created_at";
    String COLOR = "color";
    String IS_TRANSACTING = "is_transacting";
    String RESOURCE_STATE = "state";
    String GROUP_TYPE = "group_type";
    String IS_SYNCABLE = "is_syncable";
}
