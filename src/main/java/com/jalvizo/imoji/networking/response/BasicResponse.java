package com.jalvizo.imoji.networking.response;

/**
 * Fields shared by every API reply. The server sets status to "SUCCESS" when the call worked and to
 * an error code (e.g. "USER_EXISTS") otherwise; the app itself uses "NETWORK_ERROR".
 */
public class BasicResponse {
    public String status;

    public boolean isSuccess() {
        return "SUCCESS".equals(status);
    }
}
