/*
 * Persists the upload status of one media item in the table "media_state", identified by a uid and
 * a uri. The state column holds one of the four string constants declared below, and isTransacting
 * flags a row that is being worked on.
 */
package com.jalvizo.imoji.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "media_state")
public class MediaState extends Model {

    @Column(name = Columns.UID) public String uid;
    @Column(name = Columns.URI) public String uri;
    @Column(name = Columns.STATE) public String state;
    @Column(name = Columns.IS_TRANSACTING) public boolean isTransacting;

    public static final String PENDING_UPLOAD = "pending_upload";
    public static final String UPLOADING = "uploading";
    public static final String UPLOAD_COMPLETE = "upload_complete";
    public static final String UPLOAD_FAILED = "upload_failed";

    public static interface Columns {

        public static final String UID = "uid";
        public static final String URI = "uri";
        public static final String STATE = "state";
        public static final String IS_TRANSACTING = "is_transacting";
    }

}
