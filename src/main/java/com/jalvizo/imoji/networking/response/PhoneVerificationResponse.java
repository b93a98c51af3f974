/*
 * Reply to a phone verification: the status string and a converted user id.
 */
package com.jalvizo.imoji.networking.response;

public class PhoneVerificationResponse extends BasicResponse {
    /**
     * One of {@link com.jalvizo.imoji.models.User.VerificationStatus}.
     */
    public String verificationStatus;
    public String convertedUserId;
}
