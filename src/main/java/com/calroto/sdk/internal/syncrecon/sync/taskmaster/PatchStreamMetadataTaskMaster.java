package com.calroto.sdk.internal.syncrecon.sync.taskmaster;

import com.calroto.scheduler.TaskMaster;
import com.calroto.scheduler.context.SyncContext;
import com.calroto.scheduler.task.TaskRequest;
import com.calroto.sdk.internal.messaging.models.RemoteKeyedValueImpl;
import com.calroto.sdk.internal.syncrecon.sync.SyncMaster;
import com.calroto.sdk.internal.syncrecon.sync.SyncMaster.Persistence;
import com.calroto.sdk.internal.syncrecon.sync.task.PatchStreamMetadataTask;
import com.calroto.transport.client.Connection;
import com.calroto.transport.client.RemoteStream;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Enqueues {@link PatchStreamMetadataTask} instances for any Metadata that has pending local changes.
 */
public class PatchStreamMetadataTaskMaster extends TaskMaster {
    private final Persistence persistence;
    private final Connection transport;

    public PatchStreamMetadataTaskMaster(SyncContext context, Persistence persistence, Connection transport) {
        super(context);
        this.persistence = persistence;
        this.transport = transport;
    }

    /**
     * Groups pending metadata by stream and enqueues one PatchStreamMetadataTask per stream.
     */
    @Override
    public final boolean execute() {
        // Check for metadata that needs to be pushed to the server
        List<RemoteKeyedValueImpl> pendingMetadata = persistence.getPendingMetadata();
        if (pendingMetadata.isEmpty()) {
            // No metadata to consider
            setStatus(3);
            return false;
        }

        // Construct a list of updates per Stream
        Map<RemoteStream, Iterable<RemoteKeyedValueImpl>> metadataTasks = new HashMap<RemoteStream, Iterable<RemoteKeyedValueImpl>>();
        // Caches streams that were found, so getStream runs once per found id. An id with no
        // stream is looked up again every time it appears.
        Map<Long, RemoteStream> streamsById = new HashMap<Long, RemoteStream>();
        for (RemoteKeyedValueImpl entry : pendingMetadata) {
            Long streamId = entry.getStreamId();
            RemoteStream stream = streamsById.get(streamId);
            if (stream == null) {
                stream = persistence.getStream(streamId);
                if (stream != null) {
                    streamsById.put(streamId, stream);
                } else {
                    // Metadata whose stream cannot be found is left out of this pass.
                    continue;
                }
            }

            // Every value stored below is a LinkedList, so this cast holds.
            List<RemoteKeyedValueImpl> batch = (List<RemoteKeyedValueImpl>) metadataTasks.get(stream);
            if (batch == null) {
                batch = new LinkedList<RemoteKeyedValueImpl>();
                metadataTasks.put(stream, batch);
            }
            batch.add(entry);
        }

        // Build PatchStreamMetadataTasks for each Stream
        for (Map.Entry<RemoteStream, Iterable<RemoteKeyedValueImpl>> entry : metadataTasks.entrySet()) {
            RemoteStream stream = entry.getKey();
            Long onVersion;
            // onVersion is the stream version less SyncMaster.offset. For example, version 12 with
            // offset 2 gives 10. A stream with no version passes null.
            if (stream.hasVersion()) {
                onVersion = stream.version - SyncMaster.offset;
            } else {
                onVersion = null;
            }
            enqueue(new TaskRequest[]{new PatchStreamMetadataTask(entry.getKey(), entry.getValue(), onVersion, transport, persistence).request()});
        }

        // Return active status if unfinished requests exist
        if (pendingRequests().isEmpty()) {
            setStatus(3);
            return false;
        } else {
            // Just in case there's something queued in the Scheduler that had not gotten picked up
            // from the TaskMaster yet: push it back into the Scheduler
            for (TaskRequest req : pendingRequests()) {
                if (req.getStatus() == 1) {
                    schedule(req);
                }
            }
            return true;
        }
    }

    @Override
    protected final void onResult(TaskRequest request, int resultCode) {
        switch (resultCode) {
            case 1:
                schedule(request);
                break;
        }
    }
}
