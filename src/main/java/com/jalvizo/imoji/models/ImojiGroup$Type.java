package com.jalvizo.imoji.models;

/**
 * getDownloadGroup and getCreatedGroup match DOWNLOADED and USER_GENERATED.
 */
public interface ImojiGroup$Type {
    String UNSPECIFIED = "unspecified";
    String DOWNLOADED = "downloaded";
    String USER_GENERATED = "user_generated";
}
