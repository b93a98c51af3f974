/*
 * Pulls a stream's syncable metadata from the server and reconciles the local key-value rows for
 * that stream, keyed by its version. With no sequence, the response is treated as the full current
 * set: local keys it lacks are marked deleted and its values are saved. With a sequence, the
 * response is treated as a delta whose values are saved and whose deleted keys are marked. In both
 * modes a non-null response advances the stored stream sequence.
 */
package com.calroto.sdk.internal.syncrecon.sync.task;

import com.calroto.core.tasks.FailureEvent;
import com.calroto.core.tasks.Task;
import com.calroto.sdk.exceptions.LayerException;
import com.calroto.sdk.internal.messaging.models.RemoteKeyedValueImpl;
import com.calroto.sdk.internal.messaging.models.RemoteKeyedValueImpl.KeyType;
import com.calroto.sdk.internal.messaging.models.RemoteKeyedValueImpl.ObjectType;
import com.calroto.sdk.internal.syncrecon.sync.SyncMaster;
import com.calroto.sdk.internal.utils.Metadata;
import com.calroto.transport.client.Connection;
import com.calroto.transport.client.Stream;
import com.calroto.transport.thrift.sync.StreamMetadata;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GetStreamMetadataTask extends Task {

    private final Stream stream;
    /**
     * Null selects the full-set branch below, and a value selects the delta branch; the value is
     * also sent with the request.
     */
    private final Long sequence;
    private final Connection transport;
    private final SyncMaster.Persistence persistence;

    @Override
    protected final Object execute(Object obj) {
        return fetchMetadata((Void) obj);
    }

    public GetStreamMetadataTask(Stream stream, Long sequence, Connection transport, SyncMaster.Persistence persistence) {
        super(null);
        this.stream = stream;
        this.sequence = sequence;
        this.transport = transport;
        this.persistence = persistence;
    }

    private StreamMetadata fetchMetadata(Void param) {
        StreamMetadata metadata;

        try {
            metadata = this.transport.getStreamMetadata(this.stream.getId(), this.sequence);
        } catch (Exception e) {
			FailureEvent failureEvent = new FailureEvent(this, param, e.getMessage(), e);
			reportFailure(failureEvent);
			return null;
        }

        try {
            if (this.sequence == null) {
                Map<String, String> local = Metadata.fromRemoteValues(persistence.getRemoteValues(
                        ObjectType.STREAM, this.stream.getVersion(), KeyType.SYNCABLE_METADATA));

                Long timestamp;
                List<String> deletedKeys;
                // In full-set mode a null response is treated as an empty set: every local key is
                // marked deleted, stamped with the current time.
                if (metadata == null) {
                    deletedKeys = new LinkedList<>();
                    deletedKeys.addAll(local.keySet());
                    timestamp = new Date().getTime();
                } else {
                    // Keys present locally but absent from the server values become deletions. The
                    // server's sequence becomes the timestamp when it is set; otherwise the
                    // current time in milliseconds is used.
                    deletedKeys = Metadata.keysNotIn(local, metadata.values);
                    timestamp = metadata.isSetSequence() ? metadata.sequence : new Date().getTime();
                }

                if (!deletedKeys.isEmpty())
                    markMetadataKeys(timestamp, deletedKeys);

                if (metadata != null && metadata.isSetValues())
                    saveMetadata(timestamp, metadata.values);
            } else if (metadata != null) {
                // This branch only runs for a non-null response; a null response carries no
                // changes.
                Long timestamp = metadata.sequence;

                if (metadata.isSetValues())
                    saveMetadata(timestamp, metadata.values);

                if (metadata.isSetDeletedKeys())
                    markMetadataKeys(timestamp, metadata.deletedKeys);
            }

            // The stored sequence moves only when a response arrived; a storage failure before
            // this line leaves the old sequence in place.
            if (metadata != null)
                this.persistence.updateStreamSequence(this.stream.getId(), metadata.sequence);
        } catch (LayerException re) {
            reportFailure(new FailureEvent(this, param, re.getMessage(), re));
            metadata = null;
        }

        return metadata;
    }

    /**
     * Builds one row per entry, each tied to the stream version with the given timestamp and no
     * deletion date, and inserts them all in one call.
     */
    private void saveMetadata(Long timestamp, Map<String, String> map) {
        List<RemoteKeyedValueImpl> list = new LinkedList<>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            RemoteKeyedValueImpl rmv = new RemoteKeyedValueImpl();
            rmv.setObjectType(ObjectType.STREAM);
            rmv.setObjectId(this.stream.getVersion());
            rmv.setKeyType(KeyType.SYNCABLE_METADATA);
            rmv.setKey(entry.getKey());
            rmv.setValue(entry.getValue());
            rmv.setTimestamp(timestamp);
            rmv.setDeletedAt((Date) null);
            list.add(rmv);
        }
        this.persistence.insertMetadata(list);
    }

    /**
     * The timestamp is read as milliseconds since the epoch and becomes the one deletion date
     * shared by every key.
     */
    private void markMetadataKeys(Long timestamp, Iterable<String> keys) {
        Date deletedAt = new Date(timestamp);
        for (String key : keys)
            this.persistence.markMetadataDeleted(
                    ObjectType.STREAM, this.stream.getVersion(), key, deletedAt);
    }
}
