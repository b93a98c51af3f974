/*
 * Maps one imoji row of the ActiveAndroid table "imojis". Each annotated field is stored under the
 * matching name in Columns, and imojiGroup links the row to an ImojiGroup row. The two ids are
 * read and written through accessors, and getAnImojiId chooses the parent id over the imoji's own
 * id. The webp getters let callers prefer webp URLs and fall back to the plain ones when a webp
 * field is null or empty. Builder copies a subset of fields from an existing imoji into a fresh
 * instance.
 */
package com.jalvizo.imoji.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.util.Log;

import java.util.ArrayList;

@Table(name="imojis")
public class Imoji extends Model {

    /**
     * Holds one of the ResourceState strings. Among the public constructors only the tag-list one
     * sets it (to NEW_PENDING_NOTIF), so the other two leave it null.
     */
    @Column(name=Columns.RESOURCE_STATE) public String state;
    /**
     * Set from System.currentTimeMillis by the tag-list constructor; otherwise 0 unless assigned
     * or loaded from the table.
     */
    @Column(name=Columns.CREATED_AT) public long created;
    @Column(name=Columns.UPDATED_AT) public long updatedAt;
    @Column(name=Columns.IS_TRANSACTING) public boolean isTransacting;
    /**
     * Starts true for every new instance; the builder constructor then overwrites it with the
     * copied value.
     */
    @Column(name=Columns.IS_SYNCABLE) public boolean isSyncable = true;

    /**
     * Read and written through getImojiId and setImojiId; getAnImojiId falls back to it when
     * parentId is absent.
     */
    @Column(name=Columns.IMOJI_ID)
    protected String imojiId;

    /**
     * May hold a real null or the literal string "null"; getAnImojiId treats both as no parent.
     */
    @Column(name=Columns.PARENT_ID)
    protected String parentId;

    @Column(name=Columns.COUNTER) public int counter;
    @Column(name=Columns.SEND_COUNTER) public long sendCounter;

    @Column(name=Columns.ORIGINAL_WEB_URL) public String originalWebUrl;

    @Column(name=Columns.LOCAL_FILENAME) public String localFilename;
    @Column(name=Columns.LOCAL_THUMB_FILENAME) public String localThumbFilename;
    @Column(name=Columns.TAGS) public ArrayList<String> tags;
    @Column(name=Columns.AUTHOR) public String author;
    @Column(name=Columns.URL) public String url;
    @Column(name=Columns.ORIGINAL_WIDTH) public int originalWidth;
    @Column(name=Columns.ORIGINAL_HEIGHT) public int originalHeight;
    @Column(name=Columns.THUMB_URL) public String thumbImageUrl;
    @Column(name=Columns.THUMB_HEIGHT) public int thumbHeight;
    @Column(name=Columns.THUMB_WIDTH) public int thumbWidth;
    @Column(name=Columns.RESIZE_HEIGHT) public int thumbResizeHeight;
    @Column(name=Columns.RESIZE_WIDTH) public int thumbResizeWidth;
    @Column(name=Columns.FULL_IMAGE_MAX_HEIGHT) public int fullImageMaxHeight;
    @Column(name=Columns.FULL_IMAGE_MAX_WIDTH) public int fullImageMaxWidth;

    /**
     * Stored as a link to the group's row; ImojiGroup.getImojis(String) filters this column by the
     * group's database id.
     */
    @Column(name=Columns.IMOJI_GROUP) public ImojiGroup imojiGroup;

    /**
     * The two webp URLs win over thumbImageUrl and url when non-empty; Builder does not copy them.
     */
    @Column(name=Columns.WEBP_THUMB_URL) public String webpThumbImageUrl;
    @Column(name=Columns.WEBP_ORIGINAL_URL) public String webpFullImageUrl;

    public Imoji() {
        super();
    }

    /**
     * Links the new imoji to a group but leaves state null and created at 0.
     */
    public Imoji(ImojiGroup imoji_group) {
        super();
        this.imojiGroup = imoji_group;
    }

    /**
     * Stamps the creation time and marks the imoji NEW_PENDING_NOTIF; the list is kept by
     * reference, so later changes to it show here.
     */
    public Imoji(ArrayList<String> tags) {
        this.tags = tags;
        this.created = System.currentTimeMillis();
        state = ResourceState.NEW_PENDING_NOTIF;
    }

    /**
     * Returns the parent id when one is set, otherwise the imoji's own id.
     */
    public String getAnImojiId() {
        String id = null;

        // The string "null" counts as absent as well as a real null: parentId "null" with imojiId
        // "abc" returns "abc". If both are missing the result is null.
        if(parentId == null || "null".equals(parentId)) {
            id = imojiId;
        } else {
            Log.d("imoji", "parentId:" + parentId);
            id = parentId;
        }

        return id;
    }

    public String getImojiId() {
        return imojiId;
    }

    public String getParentImojiId() {
        return parentId;
    }

    public void setImojiId(String id) {
        imojiId = id;
    }

    public void setParentImojiId(String pid) {
        parentId = pid;
    }

    /**
     * True only for a non-null, non-empty webp thumbnail URL; getWebpThumbIfAvailable uses the
     * same test to pick its fallback.
     */
    public boolean hasWebpThumb(){
        return (webpThumbImageUrl != null && !webpThumbImageUrl.isEmpty()) ? true : false;
    }

    public boolean hasWebpUrl(){
        return (webpFullImageUrl != null && !webpFullImageUrl.isEmpty()) ? true : false;
    }

    /**
     * Example: webpThumbImageUrl "" gives thumbImageUrl, which may itself be null.
     */
    public String getWebpThumbIfAvailable(){
        if(webpThumbImageUrl != null && !webpThumbImageUrl.isEmpty()){
            return webpThumbImageUrl;
        } else {
            return thumbImageUrl;
        }
    }

    /**
     * Falls back to url under the same null-or-empty test as hasWebpUrl.
     */
    public String getWebpImageIfAvailable(){
        if(webpFullImageUrl != null && !webpFullImageUrl.isEmpty()){
            return webpFullImageUrl;
        } else {
            return url;
        }
    }

    /**
     * Copies exactly the fields Builder captured. The webp URLs, all dimensions, originalWebUrl
     * and both local filenames stay at their defaults. tags and imojiGroup are shared by reference
     * with the source imoji.
     */
    private Imoji(Builder builder) {
        this.parentId = builder.parentId;
        this.imojiId = builder.imojiId;
        this.tags = builder.tags;
        this.counter = builder.counter;
        this.author = builder.author;
        this.created = builder.created;
        this.sendCounter = builder.sendCounter;
        this.url = builder.url;
        this.thumbImageUrl = builder.thumbImageUrl;
        this.isTransacting = builder.isTransacting;
        this.state = builder.state;
        this.updatedAt = builder.updatedAt;
        this.isSyncable = builder.isSyncable;
        this.imojiGroup = builder.imojiGroup;
    }

    /**
     * Copies the fields the private constructor reads from an existing imoji; build() gives a new,
     * unsaved Imoji.
     */
    public static class Builder {
        String parentId;
        String imojiId;
        ArrayList<String> tags;
        int counter;
        String author;
        long created;
        long sendCounter;
        String url;
        String thumbImageUrl;
        boolean isTransacting;
        String state;
        long updatedAt;
        boolean isSyncable;
        ImojiGroup imojiGroup;

        /**
         * Reads the protected id fields directly, which the nesting inside Imoji allows.
         */
        public Builder(Imoji imoji) {
            this.parentId = imoji.parentId;
            this.imojiId = imoji.imojiId;
            this.tags = imoji.tags;
            this.counter = imoji.counter;
            this.author = imoji.author;
            this.created = imoji.created;
            this.sendCounter = imoji.sendCounter;
            this.url = imoji.url;
            this.thumbImageUrl = imoji.thumbImageUrl;
            this.isTransacting = imoji.isTransacting;
            this.state = imoji.state;
            this.updatedAt = imoji.updatedAt;
            this.isSyncable = imoji.isSyncable;
            this.imojiGroup = imoji.imojiGroup;
        }

        public Imoji build() {
            return new Imoji(this);
        }
    }

    @Override
    public String toString() {
        // Includes the database row id from getId next to the server-side ids; dimensions, local
        // filenames and imojiGroup are left out.
        return "Imoji{" +
                ", id=" + getId() +
                "parentId='" + parentId + '\'' +
                ", imojiId='" + imojiId + '\'' +
                ", tags=" + tags +
                ", counter=" + counter +
                ", author='" + author + '\'' +
                ", created=" + created +
                ", sendCounter=" + sendCounter +
                ", url='" + url + '\'' +
                ", thumbImageUrl='" + thumbImageUrl + '\'' +
                ", isTransacting=" + isTransacting +
                ", state='" + state + '\'' +
                ", updatedAt=" + updatedAt +
                ", isSyncable=" + isSyncable +
                ", webpthumb=" + webpThumbImageUrl +
                ", webpfull=" + webpFullImageUrl +
            '}';
    }

    /**
     * Values here are the table column names used by the annotations above, so changing one remaps
     * its field to a different column.
     */
    public static interface Columns {

        public static final String PARENT_ID = "parent_id";
        public static final String IMOJI_ID = "imoji_id";
        public static final String TAGS = "tags";
        public static final String RESIZE_HEIGHT = "resize_height";
        public static final String RESIZE_WIDTH = "resize_width";
        public static final String FULL_IMAGE_MAX_HEIGHT = "full_image_max_height";
        public static final String FULL_IMAGE_MAX_WIDTH = "full_image_max_width";
        public static final String IMOJI_GROUP = "imoji_group";
        public static final String UPDATED_AT = "updated_at";
        public static final String COUNTER = "counter";
        public static final String AUTHOR = "author";
        public static final String URL = "url";
        public static final String CREATED_AT = "created_at";
        public static final String RESOURCE_STATE = "state";
        public static final String IS_TRANSACTING = "is_transacting";
        public static final String IS_SYNCABLE = "is_syncable";
        public static final String SEND_COUNTER = "send_counter";
        public static final String ORIGINAL_WEB_URL = "original_web_url";
        public static final String LOCAL_FILENAME = "local_filename";
        public static final String LOCAL_THUMB_FILENAME = "local_thumb_filename";
        public static final String ORIGINAL_WIDTH = "original_width";
        public static final String ORIGINAL_HEIGHT = "original_height";
        public static final String THUMB_URL = "thumb_url";
        public static final String THUMB_HEIGHT = "thumb_height";
        public static final String THUMB_WIDTH = "thumb_width";

        public static final String WEBP_THUMB_URL = "webp_thumb_url";
        public static final String WEBP_ORIGINAL_URL = "wepb_original_url";

    }

    /**
     * Lifecycle labels stored in state; this class itself assigns only NEW_PENDING_NOTIF.
     */
    public static interface ResourceState {

        public static final String NEW_PENDING_NOTIF = "NEW_PENDING_NOTIF";
        public static final String PENDING_UPLOAD = "PENDING_UPLOAD";
        public static final String SYNC_INFO = "SYNC_INFO";
        public static final String SYNCED = "SYNCED";
        public static final String SYNCING_INFO = "SYNCING_INFO";
        public static final String UPLOADING = "UPLOADING";
        public static final String NOTIFYING = "NOTIFYING";
        public static final String PENDING_ACK = "PENDING_ACK";
        public static final String ACKING = "ACKING";
    }

    static class AccessTag {
    }

}
