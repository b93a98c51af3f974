/*
 * Sends local metadata edits for a stream to the server as one patch, then reconciles local rows
 * with the server's answer. patchMetadata first folds the caller's values into a request: rows
 * with a deletion date become deleted keys, and the rest become key-value pairs. After the server
 * replies, local rows are reconciled in full-set or delta mode depending on whether a sequence was
 * given. The caller's rows are then stamped with the returned sequence and stored, and the stream
 * sequence advances.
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PatchStreamMetadataTask extends Task {

    private final Stream stream;
    /**
     * Owned by the caller; its elements are changed in place and stored again after the server
     * call succeeds.
     */
    private final Iterable<RemoteKeyedValueImpl> metadataValues;
    private final Long sequence;
    private final Connection transport;
    private final SyncMaster.Persistence persistence;

    @Override
    protected final Object execute(Object obj) {
        return patchMetadata((Void) obj);
    }

    public PatchStreamMetadataTask(Stream stream, Iterable<RemoteKeyedValueImpl> metadataValues, Long sequence, Connection transport, SyncMaster.Persistence persistence) {
        super(null);
        this.stream = stream;
        this.metadataValues = metadataValues;
        this.sequence = sequence;
        this.transport = transport;
        this.persistence = persistence;
    }

    private StreamMetadata patchMetadata(Void param) {
        StreamMetadata metadata = new StreamMetadata();
        // Both collections start null and are created on first use, so an input with no deletions
        // leaves deletedKeys null. A key repeated in the input keeps only its last value.
        for (RemoteKeyedValueImpl rmv : this.metadataValues) {
            if (rmv.getDeletedAt() != null) {
                String key = rmv.getKey();
                if (metadata.deletedKeys == null) {
                    metadata.deletedKeys = new HashSet<>();
                }

                metadata.deletedKeys.add(key);
            } else {
                String key = rmv.getKey();
                String value = rmv.getValue();
                if (metadata.values == null) {
                    metadata.values = new HashMap<>();
                }

                metadata.values.put(key, value);
            }
        }

        try {
            // The request object is replaced by the server's response; a transport failure returns
            // null before any local write.
            metadata = this.transport.patchStreamMetadata(this.stream.getId(), metadata, this.sequence);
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
                // In full-set mode a null response empties local metadata: every local key is
                // marked deleted at the current time.
                if (metadata == null) {
                    deletedKeys = new LinkedList<>();
                    deletedKeys.addAll(local.keySet());
                    timestamp = new Date().getTime();
                } else {
                    // Local keys missing from the server's values are marked deleted, e.g. local
                    // {a, b} against server {b, c} deletes a and saves b and c.
                    deletedKeys = Metadata.keysNotIn(local, metadata.values);
                    timestamp = metadata.isSetSequence() ? metadata.sequence : new Date().getTime();
                }

                if (!deletedKeys.isEmpty())
                    markMetadataKeys(timestamp, deletedKeys);

                if (metadata != null && metadata.isSetValues())
                    saveMetadata(timestamp, metadata.values);
            } else if (metadata != null) {
                // In delta mode the response's values and deleted keys are applied, with its
                // sequence as the timestamp.
                Long timestamp = metadata.sequence;

                if (metadata.isSetValues())
                    saveMetadata(timestamp, metadata.values);

                if (metadata.isSetDeletedKeys())
                    markMetadataKeys(timestamp, metadata.deletedKeys);
            }

            // set metadata values timestamp to the given metadata sequence
            for (RemoteKeyedValueImpl rmv : this.metadataValues) {
                // This step reads the response only when one arrived. It changes the caller's
                // own value objects in place.
                if (metadata != null)
                    rmv.setTimestamp(metadata.sequence);
            }

            // The caller's rows are stored whether or not a response arrived; without a response
            // they keep whatever timestamp they had.
            this.persistence.insertMetadata(this.metadataValues);

            if (metadata != null)
                this.persistence.updateStreamSequence(this.stream.getId(), metadata.sequence);

        } catch (LayerException le) {
			FailureEvent failureEvent = new FailureEvent(this, param, le.getMessage(), le);
			reportFailure(failureEvent);
			metadata = null;
        }

        return metadata;
    }

    /**
     * Each row uses the stream version as its object id, the syncable metadata key type, and no
     * deletion date.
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
     * Each key gets the same deletion date, built from the timestamp as epoch milliseconds.
     */
    private void markMetadataKeys(Long timestamp, Iterable<String> keys) {
        Date deletedAt = new Date(timestamp);
        for (String key : keys)
            this.persistence.markMetadataDeleted(ObjectType.STREAM, this.stream.getVersion(), key, deletedAt);
    }
}
