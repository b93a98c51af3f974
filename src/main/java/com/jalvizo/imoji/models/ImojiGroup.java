package com.jalvizo.imoji.models;

import android.util.Log;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.util.Utils;

import java.util.LinkedHashMap;
import java.util.List;

@Table(name = "imoji_groups")
public class ImojiGroup extends Model {

    private static final String LOG_TAG = ImojiGroup.class.getSimpleName();

    /**
     * Holds the group's id string, separate from the local row id that Model.getId() returns.
     */
    @Column(index = true, name = ImojiGroup$Columns.GROUP_ID) public String id;
    @Column(name = ImojiGroup$Columns.PROFILE_ID) public String profileIdentifier;
    @Column(name = ImojiGroup$Columns.TITLE) public String title;
    @Column(name = ImojiGroup$Columns.SEND_COUNT) public int totalSendCount;
    @Column(name = ImojiGroup$Columns.CREATED_AT) public long creationTimestamp;
    @Column(name = ImojiGroup$Columns.COLOR) public int color;
    @Column(name = ImojiGroup$Columns.IS_TRANSACTING) public boolean isTransacting;
    @Column(name = ImojiGroup$Columns.RESOURCE_STATE) public String state;
    @Column(name = ImojiGroup$Columns.GROUP_TYPE) public String groupType;
    @Column(name = ImojiGroup$Columns.IS_SYNCABLE) public boolean isSyncable = true;
    /**
     * Not a column, so this map is never persisted and is null for rows read back from the table.
     */
    public LinkedHashMap<String, Imoji> imojis;

    public static final String DEFAULT_IMOJI_GROUP_NAME = "Your Imojis";
    public static final String DOWNLOADED_IMOJI_GORUP_NAME = "Downloaded Imojis";
    public static final String CREATED_IMOJI_GROUP_NAME = "Created Imojis";
    public static final String RECENTS_IMOJI_GROUP_NAME = "Recent Imojis";

    /**
     * Cached on first lookup; clearGroups resets all of these except sDefault.
     */
    private volatile static ImojiGroup sDefault;
    private volatile static ImojiGroup sDownloadGroup;
    private volatile static ImojiGroup sRecentsGroup;
    private volatile static ImojiGroup sCreatedGroup;

    public ImojiGroup() {
        super();
    }

    /**
     * Copies every field from the builder, so the isSyncable initializer is always overwritten by
     * the builder value.
     */
    ImojiGroup(ImojiGroup$Builder builder) {
        this.title = builder.title;
        this.profileIdentifier = builder.profileIdentifier;
        this.creationTimestamp = builder.creationTimestamp;
        this.color = builder.color;
        this.id = builder.id;
        this.totalSendCount = builder.totalSendCount;
        this.isTransacting = builder.isTransacting;
        this.state = builder.state;
        this.isSyncable = builder.isSyncable;
        this.groupType = builder.groupType;
        this.imojis = builder.imojis;
    }

    /**
     * The sort string goes straight into ORDER BY, so it must be a valid column expression for the
     * imojis table.
     */
    public List<Imoji> getImojis(String sort) {
        List<Imoji> imojis = null;

        imojis = new Select().from(Imoji.class).where(Cache.getTableName(Imoji.class) + ".imoji_group=?", getId()).orderBy(sort).execute();

        return imojis;
    }

    /**
     * Same rows with no ordering, found through the imoji_group column.
     */
    public List<Imoji> getImojis() {
        return getMany(Imoji.class, Imoji.Columns.IMOJI_GROUP);
    }

    /**
     * Builds an unsaved group with a fresh empty map; callers must save() it themselves.
     */
    public static ImojiGroup instantiate() {

        ImojiGroup group = new ImojiGroup();
        group.title = Utils.getResources().getString(R.string.new_card);
        group.creationTimestamp = System.currentTimeMillis();
        group.color = Utils.pickCardColor();
        group.totalSendCount = 0;
        group.isTransacting = false;
        group.state = ImojiGroup$ResourceState.NEW_PENDING_SYNC;
        group.imojis = new LinkedHashMap<String, Imoji>();

        return group;
    }

    /**
     * Unlike instantiate(), this saves the row before returning, overriding the default title and
     * color.
     */
    public static ImojiGroup instantiate(String title, String groupType, boolean isSyncable, int color) {

        Log.d(LOG_TAG, "create group: " + title);

        ImojiGroup group = instantiate();
        group.title = title;
        group.isSyncable = isSyncable;
        group.groupType = groupType;
        group.state = ImojiGroup$ResourceState.NEW_PENDING_SYNC;
        group.color = color;
        group.save();

        return group;
    }

    /**
     * Changes the field only; nothing is written until save().
     */
    public void setTransacting() {
        this.isTransacting = true;
    }

    public void clearTransacting() {
        this.isTransacting = false;
    }

    /**
     * Steps NEW_PENDING_SYNC to NEW_SYNCING to PENDING_SYNC to SYNCING to SYNCED. SYNCED, null or
     * any other value throws. Changes the field only; the caller saves.
     */
    public void transitionToNextState() {
        if(ImojiGroup$ResourceState.NEW_PENDING_SYNC.equals(state)){
            state = ImojiGroup$ResourceState.NEW_SYNCING;
        } else if(ImojiGroup$ResourceState.NEW_SYNCING.equals(state)){
            state = ImojiGroup$ResourceState.PENDING_SYNC;
        } else if(ImojiGroup$ResourceState.PENDING_SYNC.equals(state)) {
            state = ImojiGroup$ResourceState.SYNCING;
        } else if(ImojiGroup$ResourceState.SYNCING.equals(state)){
            state = ImojiGroup$ResourceState.SYNCED;
        } else {
            throw new IllegalStateException("Can't go to next state - current state is: "+state);
        }
    }

    /**
     * Only the two syncing states can roll back, each to its pending state; anything else throws.
     */
    public void rollbackState() {
        if(ImojiGroup$ResourceState.SYNCING.equals(state)){
            state = ImojiGroup$ResourceState.PENDING_SYNC;
        } else if(ImojiGroup$ResourceState.NEW_SYNCING.equals(state)){
            state = ImojiGroup$ResourceState.NEW_PENDING_SYNC;
        } else {
            throw new IllegalStateException("Can't rollback state - current state is: "+state);
        }
    }

    /**
     * Found by title rather than group type; a null result is not cached, so the query runs again.
     */
    public static ImojiGroup getDefault() {
        if(sDefault == null) {
            sDefault = new Select().from(ImojiGroup.class).where(ImojiGroup$Columns.TITLE + "=?", DEFAULT_IMOJI_GROUP_NAME).executeSingle();
        }
        return sDefault;
    }

    /**
     * Double-checked lookup by group type; the volatile field makes the value written inside the
     * lock visible to other threads.
     */
    public static ImojiGroup getDownloadGroup() {
        if(sDownloadGroup == null) {
            synchronized (ImojiGroup.class) {
                if(sDownloadGroup == null) {
                    sDownloadGroup = new Select().from(ImojiGroup.class).where(ImojiGroup$Columns.GROUP_TYPE + "=?", ImojiGroup$Type.DOWNLOADED).executeSingle();
                }
            }
        }
        return sDownloadGroup;
    }

    /**
     * Found by title, unlike the download and created groups, which go by group type.
     */
    public static ImojiGroup getRecentsGroup() {
        if(sRecentsGroup == null) {
            synchronized (ImojiGroup.class) {
                if(sRecentsGroup == null) {
                    sRecentsGroup = new Select().from(ImojiGroup.class).where(ImojiGroup$Columns.TITLE + "=?", RECENTS_IMOJI_GROUP_NAME).executeSingle();
                }
            }
        }
        return sRecentsGroup;
    }

    public static ImojiGroup getCreatedGroup() {
        if(sCreatedGroup == null) {
            synchronized (ImojiGroup.class) {
                if(sCreatedGroup == null) {
                    sCreatedGroup = new Select().from(ImojiGroup.class).where(ImojiGroup$Columns.GROUP_TYPE + "=?", ImojiGroup$Type.USER_GENERATED).executeSingle();
                }
            }
        }
        return sCreatedGroup;
    }

    /**
     * sDefault stays cached, so getDefault keeps returning its first non-null result.
     */
    public static void clearGroups() {
        sDownloadGroup = null;
        sRecentsGroup = null;
        sCreatedGroup = null;
    }

    @Override
    public String toString() {
        return "ImojiGroup{" +
                "title='" + title + '\'' +
                ", profileIdentifier='" + profileIdentifier + '\'' +
                ", creationTimestamp=" + creationTimestamp +
                ", color=" + color +
                ", id='" + id + '\'' +
                ", groupType='" + groupType + '\'' +
                ", totalSendCount=" + totalSendCount +
                ", isTransacting=" + isTransacting +
                ", state='" + state + '\'' +
                ", isSyncable=" + isSyncable +
                ", imojis=" + imojis +
                '}';
    }

}
