package com.jalvizo.imoji.models;

/**
 * Image URL and its size; width and height default to 0.
 */
public class MediaItem$ImageInfo {

    public String url;
    public int height;
    public int width;

}
