package com.jalvizo.imoji.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.jalvizo.imoji.contacts.BasicContact;

@Table(name = "contacts")
public class ImojiContact extends Model implements BasicContact {

    /**
     * Indexed, since contacts are looked up by user id.
     */
    @Column(name=ImojiContact$Columns.USER_ID, index = true) public String userId;
    @Column(name=ImojiContact$Columns.PROFILE_IMOJI_ID) public String profileImojiId;
    @Column(name=ImojiContact$Columns.PHONE_NUMBER) public String number;
    @Column(name=ImojiContact$Columns.USERNAME) public String userName;
    @Column(name=ImojiContact$Columns.DISPLAY_NAME) public String displayName;
    @Column(name=ImojiContact$Columns.FIRST_NAME) public String firstName;
    @Column(name=ImojiContact$Columns.LAST_NAME) public String lastName;
    @Column(name=ImojiContact$Columns.VERIFICATION_STATUS) public String status;
    /**
     * Held as a long, while photoId below is an int; keep the column types to match.
     */
    @Column(name=ImojiContact$Columns.DEIVICE_CONTACT_ID) public long deviceContactId;
    @Column(name=ImojiContact$Columns.PHONE_TYPE) public String phoneType;
    @Column(name=ImojiContact$Columns.PHONE_ID) public String phoneId;
    @Column(name=ImojiContact$Columns.PHOTO_ID) public int photoId;
    @Column(name=ImojiContact$Columns.PHOTO_URI) public String photoUri;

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

    /**
     * Leaves out profileImojiId, so logged output never shows it.
     */
    @Override
    public String toString() {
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
}
