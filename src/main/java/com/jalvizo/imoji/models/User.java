/*
 * Stores a user's account, session, phone and profile data as an ActiveAndroid row in the users
 * table. Column names are gathered in Columns, and the strings allowed for phone verification are
 * kept in VerificationStatus. The model has two notions of verification: the stored isVerified
 * column, and the isVerified() method, which judges only phoneVerificationStatus. The two are
 * never synchronised here, so code reading one does not see changes to the other. toString dumps
 * every column for logging.
 */
package com.jalvizo.imoji.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

@Table(name = "users")
public class User extends Model {
    @Column(name = User.Columns.USER_ID)
    public String userId;

    @Column(name = User.Columns.EMAIL)
    public String email;

    /**
     * With SerializedName, Gson reads and writes this field under the JSON key userName, matching
     * the userName form field ApiV1 sends. The database column stays username.
     */
    @Column(name = User.Columns.USERNAME)
    @SerializedName("userName")
    public String username;

    @Column(name = User.Columns.SESSION_ID)
    public String sessionId;

    /**
     * Independent of isVerified(), which never reads this column, so the two can disagree.
     */
    @Column(name = User.Columns.IS_VERIFIED)
    public boolean isVerified;

    @Column(name = User.Columns.AGE)
    public int age;

    @Column(name = User.Columns.PHONE)
    public String phone;

    /**
     * Expected to hold one of the VerificationStatus strings; any other value, or null, counts as
     * not verified.
     */
    @Column(name = User.Columns.VERIFICATION_STATUS)
    public String phoneVerificationStatus;

    @Column(name = User.Columns.PHONE_ID)
    public String phoneId;

    @Column(name = User.Columns.PROFILE_IMOJI_ID)
    public String profileImojiId;

    @Column(name = User.Columns.PROFILE_THEME_COLOR)
    public String profileThemeColor;

    //the actual core fields of the user table
    public interface Columns {
        public static final String USER_ID = "user_id";
        public static final String EMAIL = "email";
        public static final String USERNAME = "username";
        public static final String SESSION_ID = "session_id";
        public static final String IS_VERIFIED = "is_verified";
        public static final String AGE = "age";
        public static final String PHONE = "phone";
        public static final String VERIFICATION_STATUS = "verification_status";
        public static final String PHONE_ID = "phone_id";
        public static final String PROFILE_IMOJI_ID = "profile_imoji_id";
        public static final String PROFILE_THEME_COLOR = "profile_theme_color";
    }

    //values for the (phone) verification status of the user
    public interface VerificationStatus {
        public static final String VERIFIED = "verified";
        public static final String UNVERIFIED = "unverified";
        public static final String INVITED = "invited";
    }

    /**
     * Calls equals on the constant rather than the field, so a null status returns false instead
     * of throwing. For example, "invited" gives false and "verified" gives true.
     */
    public boolean isVerified() {
        return VerificationStatus.VERIFIED.equals(this.phoneVerificationStatus);
    }

    /**
     * Each String is wrapped in single quotes, so a null field prints as 'null' and can't be told
     * apart from the literal text null.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("User{");
        sb.append("userId='").append(userId).append('\'');
        sb.append(", email='").append(email).append('\'');
        sb.append(", username='").append(username).append('\'');
        sb.append(", sessionId='").append(sessionId).append('\'');
        sb.append(", isVerified=").append(isVerified);
        sb.append(", age=").append(age);
        sb.append(", phone='").append(phone).append('\'');
        sb.append(", phoneVerificationStatus='").append(phoneVerificationStatus).append('\'');
        sb.append(", phoneId='").append(phoneId).append('\'');
        sb.append(", profileImojiId='").append(profileImojiId).append('\'');
        sb.append(", profileThemeColor='").append(profileThemeColor).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
