/*
 * Reply listing prospective users, each with a user id, a phone number and a phone id.
 */
package com.jalvizo.imoji.networking.response;

import java.util.ArrayList;

public class RegisterProspectiveUserResponse extends BasicResponse {
    public ArrayList<ProspectiveUser> users;

    public static class ProspectiveUser {
        public String userId;
        public String phoneNumber;
        public String phoneId;
    }
}
