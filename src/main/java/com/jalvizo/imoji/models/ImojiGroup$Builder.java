package com.jalvizo.imoji.models;

import java.util.LinkedHashMap;

/**
 * Setters return this for chaining; build() copies the fields into a new, unsaved ImojiGroup.
 */
public final class ImojiGroup$Builder {
    String title;
    String profileIdentifier;
    long creationTimestamp;
    int color;
    String id;
    int totalSendCount;
    boolean isTransacting;
    String state;
    String groupType;
    /**
     * Starts false, unlike ImojiGroup's true initializer; set it explicitly when building.
     */
    boolean isSyncable;
    LinkedHashMap<String, Imoji> imojis;

    public ImojiGroup$Builder() { }

    /**
     * Copies each field from the group, but imojis is the same map, not a copy.
     */
    public ImojiGroup$Builder(ImojiGroup group) {
        this.title = group.title;
        this.profileIdentifier = group.profileIdentifier;
        this.creationTimestamp = group.creationTimestamp;
        this.color = group.color;
        this.id = group.id;
        this.totalSendCount = group.totalSendCount;
        this.isTransacting = group.isTransacting;
        this.state = group.state;
        this.groupType = group.groupType;
        this.isSyncable = group.isSyncable;
        this.imojis = group.imojis;
    }

    public ImojiGroup$Builder title(String title) {
        this.title = title;
        return this;
    }

    public ImojiGroup$Builder profileIdentifier(String identifier) {
        this.profileIdentifier = identifier;
        return this;
    }

    public ImojiGroup$Builder creationTimestamp(long timestamp) {
        this.creationTimestamp = timestamp;
        return this;
    }

    public ImojiGroup$Builder color(int color) {
        this.color = color;
        return this;
    }

    public ImojiGroup$Builder id(String id) {
        this.id = id;
        return this;
    }

    public ImojiGroup$Builder groupType(String type) {
        this.groupType = type;
        return this;
    }

    public ImojiGroup$Builder totalSendCount(int count) {
        this.totalSendCount = count;
        return this;
    }

    public ImojiGroup$Builder isTransacting(boolean is) {
        this.isTransacting = is;
        return this;
    }

    public ImojiGroup$Builder state(String state) {
        this.state = state;
        return this;
    }

    public ImojiGroup$Builder isSyncable(boolean is) {
        this.isSyncable = is;
        return this;
    }

    public ImojiGroup$Builder imojis(LinkedHashMap<String, Imoji> map) {
        this.imojis = map;
        return this;
    }

    public ImojiGroup build() {
        return new ImojiGroup(this);
    }

}
