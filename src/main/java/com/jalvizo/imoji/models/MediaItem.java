package com.jalvizo.imoji.models;

/**
 * Plain holder pairing thumbnail and original image info; it is not persisted.
 */
public class MediaItem {

    public MediaItem$ImageInfo thumbnail;
    public MediaItem$ImageInfo original;

}
