package com.calroto.transport.model;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.Set;

/**
 * A sync stream as stored in the streams table: the server's stream id (null while pending), its
 * sequence, the client id, the synced sequence range, the metadata timestamp, members and
 * configuration.
 */
public class Stream {
    public ByteBuffer streamId;
    public int seq;
    public String clientId;
    public int metadataTimestamp;
    public Set<String> members;
    public Map<String, String> configuration;

    private Long databaseId;
    private boolean seqIsSet;
    private boolean metadataTimestampIsSet;
    private Integer minSyncedSeq;
    private Integer maxSyncedSeq;

    public Long getDatabaseId() {
        return databaseId;
    }

    public void setDatabaseId(Long databaseId) {
        this.databaseId = databaseId;
    }

    public boolean isSetSeq() {
        return seqIsSet;
    }

    public void setSeqIsSet(boolean value) {
        this.seqIsSet = value;
    }

    public void setMetadataTimestampIsSet(boolean value) {
        this.metadataTimestampIsSet = value;
    }

    public void setMinSyncedSeq(Integer minSyncedSeq) {
        this.minSyncedSeq = minSyncedSeq;
    }

    public void setMaxSyncedSeq(Integer maxSyncedSeq) {
        this.maxSyncedSeq = maxSyncedSeq;
    }
}
