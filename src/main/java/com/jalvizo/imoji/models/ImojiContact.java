/*
 * Stores a contact in the ActiveAndroid table "contacts" and exposes it through BasicContact via
 * getDisplayName, getUserId and isVerified. The fields carry both account data (user id, username,
 * verification status, profile imoji id) and device address-book data (contact id, phone id and
 * type, photo id and URI). Each field sits under the column name given in Columns.
 */
package com.jalvizo.imoji.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.jalvizo.imoji.contacts.BasicContact;

@Table(name = "contacts")
public class ImojiContact extends Model implements BasicContact {

    /**
     * Indexed, so queries by user id can use the index instead of scanning the table.
     */
    @Column(name=Columns.USER_ID, index = true) public String userId;
    @Column(name=Columns.PROFILE_IMOJI_ID) public String profileImojiId;
    @Column(name=Columns.PHONE_NUMBER) public String number;
    @Column(name=Columns.USERNAME) public String userName;
    @Column(name=Columns.DISPLAY_NAME) public String displayName;
    @Column(name=Columns.FIRST_NAME) public String firstName;
    @Column(name=Columns.LAST_NAME) public String lastName;
    /**
     * isVerified compares this against User.VerificationStatus.VERIFIED; null or any other string
     * reads as unverified.
     */
    @Column(name=Columns.VERIFICATION_STATUS) public String status;
    /**
     * Address-book id on the device; stays 0 when never set.
     */
    @Column(name=Columns.DEIVICE_CONTACT_ID) public long deviceContactId;
    @Column(name=Columns.PHONE_TYPE) public String phoneType;
    @Column(name=Columns.PHONE_ID) public String phoneId;
    @Column(name=Columns.PHOTO_ID) public int photoId;
    @Column(name=Columns.PHOTO_URI) public String photoUri;

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    /** True only when the stored status is exactly User.VerificationStatus.VERIFIED. */
    @Override
    public boolean isVerified() {
        return User.VerificationStatus.VERIFIED.equals(status);
    }

    @Override
    public String toString() {
        // Lists every column except profileImojiId, and leaves out the database row id.
        return "ImojiContact{" +
                "deviceContactId=" + deviceContactId +
                ", phoneType='" + phoneType + '\'' +
                ", phoneId='" + phoneId + '\'' +
                ", photoId=" + photoId +
                ", photoUri='" + photoUri + '\'' +
                ", userId='" + userId + '\'' +
                ", userName='" + userName + '\'' +
                ", number='" + number + '\'' +
                ", status='" + status + '\'' +
                ", displayName='" + displayName + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                '}';
    }

    public static interface Columns {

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
}
