/*
 * Plain holder for a thumbnail and an original image, each given by URL, height and width.
 */
package com.jalvizo.imoji.models;

public class MediaItem {

    public ImageInfo thumbnail;
    public ImageInfo original;

    public static class ImageInfo {

        public String url;
        public int height;
        public int width;

    }

}
