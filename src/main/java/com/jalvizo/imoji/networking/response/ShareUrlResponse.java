package com.jalvizo.imoji.networking.response;

/**
 * Preview of a shared link: page title, description and an optional image.
 */
public class ShareUrlResponse extends BasicResponse {
    public String title;
    public String description;
    public Image image;

    public static class Image {
        public String url;
        public float width;
        public float height;
    }
}
