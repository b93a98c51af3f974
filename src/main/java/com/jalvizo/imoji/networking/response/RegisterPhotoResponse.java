package com.jalvizo.imoji.networking.response;

public class RegisterPhotoResponse extends BasicResponse {
    /** Where the media's bytes are PUT, and where they can be read afterwards. */
    public String uploadUrl;
    public String url;
}
