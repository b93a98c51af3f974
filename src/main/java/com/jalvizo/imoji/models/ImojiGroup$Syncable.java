package com.jalvizo.imoji.models;

/**
 * Readable names for the isSyncable argument of ImojiGroup.instantiate.
 */
public interface ImojiGroup$Syncable {
    boolean NOT_SYNCABLE = false;
    boolean SYNCABLE = true;
}
