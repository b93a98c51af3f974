package com.jalvizo.imoji.networking.response;

/**
 * OAuth token reply. Field names are the OAuth 2 JSON keys; expires_in is in seconds.
 */
public class GetAuthTokenResponse extends BasicResponse {
    public String access_token;
    public String refresh_token;
    public long expires_in;
}
