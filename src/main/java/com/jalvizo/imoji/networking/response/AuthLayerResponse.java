package com.jalvizo.imoji.networking.response;

/**
 * The signed identity token that answers a messaging authentication challenge.
 */
public class AuthLayerResponse extends BasicResponse {
    public String signature;
}
