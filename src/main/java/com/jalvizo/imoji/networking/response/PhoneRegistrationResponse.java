/*
 * Reply to registering a phone: the phone's id and its verification status.
 */
package com.jalvizo.imoji.networking.response;

public class PhoneRegistrationResponse extends BasicResponse {
    public String phoneId;
    /**
     * One of {@link com.jalvizo.imoji.models.User.VerificationStatus}.
     */
    public String phoneStatus;
}
