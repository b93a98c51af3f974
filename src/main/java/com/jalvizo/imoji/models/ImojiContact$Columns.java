package com.jalvizo.imoji.models;

/**
 * Constant names and stored strings differ in places: PHONE_NUMBER is "phone" and
 * VERIFICATION_STATUS backs the status field.
 */
public interface ImojiContact$Columns {

    public static final String USER_ID = "user_id";
    public static final String PROFILE_IMOJI_ID = "profile_imoji_id";
    public static final String PHONE_NUMBER = "phone";
    public static final String USERNAME = "username";
    public static final String VERIFICATION_STATUS = "verification_status";
    public static final String DISPLAY_NAME = "display_name";
    public static final String DEIVICE_CONTACT_ID = "device_contact_id";
    public static final String PHONE_TYPE = "phone_type";
    public static final String PHONE_ID = "phone_id";
    public static final String PHOTO_ID = "photo_id";
    public static final String FIRST_NAME = "first_name";
    public static final String LAST_NAME = "last_name";
    public static final String PHOTO_URI = "photo_uri";

}
