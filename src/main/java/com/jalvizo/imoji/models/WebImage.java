/*
 * Serializable holder for a titled web image, with full-size and thumbnail URLs and their sizes
 * kept as strings.
 */
package com.jalvizo.imoji.models;

import java.io.Serializable;

public class WebImage implements Serializable {
    public String title;

    public ImageInfo fullImage;

    public ImageInfo thumbnailImage;

    public static class ImageInfo implements Serializable {
        public String url;
        public String width;
        public String height;
    }
}
