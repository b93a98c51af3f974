package com.jalvizo.imoji.models;

public interface Imoji$Columns {

    public static final String PARENT_ID = "parent_id";
    public static final String IMOJI_ID = "imoji_id";
    public static final String TAGS = "tags";
    public static final String RESIZE_HEIGHT = "resize_height";
    public static final String RESIZE_WIDTH = "resize_width";
    public static final String FULL_IMAGE_MAX_HEIGHT = "full_image_max_height";
    public static final String FULL_IMAGE_MAX_WIDTH = "full_image_max_width";
    /**
     * ImojiGroup.getImojis(String) spells "imoji_group" out in its query, so keep both in step.
     */
    public static final String IMOJI_GROUP = "imoji_group";
    public static final String UPDATED_AT = "updated_at";
    public static final String COUNTER = "counter";
    public static final String AUTHOR = "author";
    public static final String URL = "url";
    public static final String CREATED_AT = "created_at";
    public static final String RESOURCE_STATE = "state";
    public static final String IS_TRANSACTING = "is_transacting";
    public static final String IS_SYNCABLE = "is_syncable";
    public static final String SEND_COUNTER = "send_counter";
    public static final String ORIGINAL_WEB_URL = "original_web_url";
    public static final String LOCAL_FILENAME = "local_filename";
    public static final String LOCAL_THUMB_FILENAME = "local_thumb_filename";
    public static final String ORIGINAL_WIDTH = "original_width";
    public static final String ORIGINAL_HEIGHT = "original_height";
    public static final String THUMB_URL = "thumb_url";
    public static final String THUMB_HEIGHT = "thumb_height";
    public static final String THUMB_WIDTH = "thumb_width";

    public static final String WEBP_THUMB_URL = "webp_thumb_url";
    /**
     * This exact string is the stored column name; changing it points the field at another column.
     */
    public static final String WEBP_ORIGINAL_URL = "wepb_original_url";

}
