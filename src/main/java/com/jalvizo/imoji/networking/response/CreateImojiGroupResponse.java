package com.jalvizo.imoji.networking.response;

public class CreateImojiGroupResponse extends BasicResponse {
    public String groupId;

    /**
     * Set by the app, not read from JSON: the payload the caller passed to createGroup.
     */
    public transient Object mCallerPayload;
}
