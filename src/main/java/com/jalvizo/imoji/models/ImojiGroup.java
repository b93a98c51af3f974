/*
 * Persists a group of imojis in the table "imoji_groups" and drives its sync lifecycle. The
 * factories create groups with a resource title, a picked colour and state NEW_PENDING_SYNC.
 * transitionToNextState and rollbackState move state along a fixed chain, while setTransacting and
 * clearTransacting flag work in progress. Four named groups are looked up by title or group type
 * and cached in static fields, three of which clearGroups resets. Member imojis are read back from
 * the Imoji table through its imoji_group column; the in-memory imojis map is not a column and is
 * set by instantiate or the Builder.
 */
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
     * Server-side group id, indexed; it is distinct from the database row id returned by getId,
     * which getImojis filters on.
     */
    @Column(index = true, name = Columns.GROUP_ID) public String id;
    @Column(name = Columns.PROFILE_ID) public String profileIdentifier;
    @Column(name = Columns.TITLE) public String title;
    @Column(name = Columns.SEND_COUNT) public int totalSendCount;
    @Column(name = Columns.CREATED_AT) public long creationTimestamp;
    /**
     * Picked by Utils.pickCardColor in instantiate() or supplied by the caller of the
     * four-argument form.
     */
    @Column(name = Columns.COLOR) public int color;
    @Column(name = Columns.IS_TRANSACTING) public boolean isTransacting;
    /**
     * One of ResourceState; transitionToNextState throws on SYNCED or on any other value,
     * including null.
     */
    @Column(name = Columns.RESOURCE_STATE) public String state;
    @Column(name = Columns.GROUP_TYPE) public String groupType;
    @Column(name = Columns.IS_SYNCABLE) public boolean isSyncable = true;
    /**
     * Not a column, so it is never saved; a group loaded from the table comes through the
     * no-argument constructor and has it null.
     */
    public LinkedHashMap<String, Imoji> imojis;

    /**
     * getDefault and getRecentsGroup match groups by these exact titles. The download and created
     * groups are found by groupType instead, so those two names take no part in lookup.
     */
    public static final String DEFAULT_IMOJI_GROUP_NAME = "Your Imojis";
    public static final String DOWNLOADED_IMOJI_GORUP_NAME = "Downloaded Imojis";
    public static final String CREATED_IMOJI_GROUP_NAME = "Created Imojis";
    public static final String RECENTS_IMOJI_GROUP_NAME = "Recent Imojis";

    /**
     * Lazily filled caches for the lookups below; volatile so a reference written by one thread is
     * seen by others.
     */
    private volatile static ImojiGroup sDefault;
    private volatile static ImojiGroup sDownloadGroup;
    private volatile static ImojiGroup sRecentsGroup;
    private volatile static ImojiGroup sCreatedGroup;

    public ImojiGroup() {
        super();
    }

    /**
     * Package-private and reached through Builder.build; copies every Builder field and shares the
     * imojis map by reference.
     */
    ImojiGroup(Builder builder) {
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
     * Filters on this group's database row id, qualified with the Imoji table name. sort is passed
     * straight to orderBy, for example "created_at DESC".
     */
    public List<Imoji> getImojis(String sort) {
        List<Imoji> imojis = null;

        imojis = new Select().from(Imoji.class).where(Cache.getTableName(Imoji.class) + ".imoji_group=?", getId()).orderBy(sort).execute();

        return imojis;
    }

    /**
     * Unordered form, built on ActiveAndroid's getMany over the imoji_group column.
     */
    public List<Imoji> getImojis() {
        return getMany(Imoji.class, Imoji.Columns.IMOJI_GROUP);
    }

    /**
     * Builds an unsaved group in memory; isSyncable stays true from its field initializer and
     * groupType stays null. The title comes from a string resource, so Utils.getResources must be
     * ready when this runs.
     */
    public static ImojiGroup instantiate() {

        ImojiGroup group = new ImojiGroup();
        group.title = Utils.getResources().getString(R.string.new_card);
        group.creationTimestamp = System.currentTimeMillis();
        group.color = Utils.pickCardColor();
        group.totalSendCount = 0;
        group.isTransacting = false;
        group.state = ResourceState.NEW_PENDING_SYNC;
        group.imojis = new LinkedHashMap<String, Imoji>();

        return group;
    }

    /**
     * Overrides the defaults from instantiate() and saves the row, so unlike the no-argument form
     * the returned group already has a database id.
     */
    public static ImojiGroup instantiate(String title, String groupType, boolean isSyncable, int color) {

        Log.d(LOG_TAG, "create group: " + title);

        ImojiGroup group = instantiate();
        group.title = title;
        group.isSyncable = isSyncable;
        group.groupType = groupType;
        group.state = ResourceState.NEW_PENDING_SYNC;
        group.color = color;
        group.save();

        return group;
    }

    /**
     * Changes only the in-memory flag; it reaches the table on the next save.
     */
    public void setTransacting() {
        this.isTransacting = true;
    }

    public void clearTransacting() {
        this.isTransacting = false;
    }

    /**
     * The chain is NEW_PENDING_SYNC, NEW_SYNCING, PENDING_SYNC, SYNCING, then SYNCED, so a new
     * group passes through both syncing stages. For example, from NEW_SYNCING the next call gives
     * PENDING_SYNC, not SYNCED. Nothing is saved here.
     */
    public void transitionToNextState() {
        if(ResourceState.NEW_PENDING_SYNC.equals(state)){
            state = ResourceState.NEW_SYNCING;
        } else if(ResourceState.NEW_SYNCING.equals(state)){
            state = ResourceState.PENDING_SYNC;
        } else if(ResourceState.PENDING_SYNC.equals(state)) {
            state = ResourceState.SYNCING;
        } else if(ResourceState.SYNCING.equals(state)){
            state = ResourceState.SYNCED;
        } else {
            throw new IllegalStateException("Can't go to next state - current state is: "+state);
        }
    }

    /**
     * Undoes a started sync: only the two in-flight states step back, each to the pending state
     * before it. A pending or SYNCED group, or a null state, throws IllegalStateException.
     */
    public void rollbackState() {
        if(ResourceState.SYNCING.equals(state)){
            state = ResourceState.PENDING_SYNC;
        } else if(ResourceState.NEW_SYNCING.equals(state)){
            state = ResourceState.NEW_PENDING_SYNC;
        } else {
            throw new IllegalStateException("Can't rollback state - current state is: "+state);
        }
    }

    /**
     * Caches the first group titled DEFAULT_IMOJI_GROUP_NAME, and clearGroups leaves this cache in
     * place. If no row matches, null is returned and the query runs again on the next call.
     */
    public static ImojiGroup getDefault() {
        if(sDefault == null) {
            sDefault = new Select().from(ImojiGroup.class).where(Columns.TITLE + "=?", DEFAULT_IMOJI_GROUP_NAME).executeSingle();
        }
        return sDefault;
    }

    /**
     * The lock is taken only while the cache is empty, and the second check stops two waiting
     * threads from both querying. A null result is not cached, so a missing group is queried again
     * on every call.
     */
    public static ImojiGroup getDownloadGroup() {
        if(sDownloadGroup == null) {
            synchronized (ImojiGroup.class) {
                if(sDownloadGroup == null) {
                    sDownloadGroup = new Select().from(ImojiGroup.class).where(Columns.GROUP_TYPE + "=?", Type.DOWNLOADED).executeSingle();
                }
            }
        }
        return sDownloadGroup;
    }

    /**
     * Same pattern, but matched by the title RECENTS_IMOJI_GROUP_NAME rather than by type.
     */
    public static ImojiGroup getRecentsGroup() {
        if(sRecentsGroup == null) {
            synchronized (ImojiGroup.class) {
                if(sRecentsGroup == null) {
                    sRecentsGroup = new Select().from(ImojiGroup.class).where(Columns.TITLE + "=?", RECENTS_IMOJI_GROUP_NAME).executeSingle();
                }
            }
        }
        return sRecentsGroup;
    }

    /**
     * Same pattern, matched by the group type user_generated.
     */
    public static ImojiGroup getCreatedGroup() {
        if(sCreatedGroup == null) {
            synchronized (ImojiGroup.class) {
                if(sCreatedGroup == null) {
                    sCreatedGroup = new Select().from(ImojiGroup.class).where(Columns.GROUP_TYPE + "=?", Type.USER_GENERATED).executeSingle();
                }
            }
        }
        return sCreatedGroup;
    }

    /**
     * Makes the next call to each of these three getters query the table again; sDefault is not
     * reset.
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

    /**
     * TITLE and GROUP_TYPE also appear in the where clauses of the cached lookups, so renaming
     * them changes those queries too.
     */
    public static interface Columns {

        String GROUP_ID = "group_id";
        String PROFILE_ID = "profile_id";
        String TITLE = "title";
        String SEND_COUNT = "send_count";
        String CREATED_AT = "created_at";
        String COLOR = "color";
        String IS_TRANSACTING = "is_transacting";
        String RESOURCE_STATE = "state";
        String GROUP_TYPE = "group_type";
        String IS_SYNCABLE = "is_syncable";
    }

    public static interface ResourceState {

        public static final String NEW_PENDING_SYNC = "NEW_PENDING_SYNC";
        public static final String NEW_SYNCING = "NEW_SYNCING";
        public static final String PENDING_SYNC = "PENDING_SYNC";
        public static final String SYNCED = "SYNCED";
        public static final String SYNCING = "SYNCING";

    }

    /**
     * Values for groupType; getDownloadGroup matches DOWNLOADED and getCreatedGroup matches
     * USER_GENERATED.
     */
    public static interface Type {
        String UNSPECIFIED = "unspecified";
        String DOWNLOADED = "downloaded";
        String USER_GENERATED = "user_generated";
    }

    /**
     * Named values for the isSyncable argument of the four-argument instantiate.
     */
    public static interface Syncable {
        boolean NOT_SYNCABLE = false;
        boolean SYNCABLE = true;
    }

    /**
     * Unset fields keep Java defaults, so a group from the empty Builder has isSyncable false and
     * a null state, unlike one from instantiate().
     */
    public static final class Builder {
        String title;
        String profileIdentifier;
        long creationTimestamp;
        int color;
        String id;
        int totalSendCount;
        boolean isTransacting;
        String state;
        String groupType;
        boolean isSyncable;
        LinkedHashMap<String, Imoji> imojis;

        public Builder() { }

        /**
         * Copies every field, sharing the same imojis map with the source group.
         */
        public Builder(ImojiGroup group) {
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

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder profileIdentifier(String identifier) {
            this.profileIdentifier = identifier;
            return this;
        }

        public Builder creationTimestamp(long timestamp) {
            this.creationTimestamp = timestamp;
            return this;
        }

        public Builder color(int color) {
            this.color = color;
            return this;
        }

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder groupType(String type) {
            this.groupType = type;
            return this;
        }

        public Builder totalSendCount(int count) {
            this.totalSendCount = count;
            return this;
        }

        public Builder isTransacting(boolean is) {
            this.isTransacting = is;
            return this;
        }

        public Builder state(String state) {
            this.state = state;
            return this;
        }

        public Builder isSyncable(boolean is) {
            this.isSyncable = is;
            return this;
        }

        public Builder imojis(LinkedHashMap<String, Imoji> map) {
            this.imojis = map;
            return this;
        }

        public ImojiGroup build() {
            return new ImojiGroup(this);
        }

    }

    static class AccessTag {
    }

}
