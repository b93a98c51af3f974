package com.calroto.sdk.internal.syncrecon.sync.taskmaster;

import com.calroto.scheduler.TaskMaster;
import com.calroto.scheduler.context.SyncContext;
import com.calroto.scheduler.task.TaskRequest;
import com.calroto.sdk.internal.syncrecon.sync.SyncMaster.Persistence;
import com.calroto.sdk.internal.syncrecon.sync.task.GetStreamMetadataTask;
import com.calroto.transport.client.Connection;
import com.calroto.transport.client.RemoteStream;

import java.util.Map;

/**
 * Coordinates a {@link GetStreamMetadataTask} for each Stream in the given map.
 */
public class GetStreamMetadataTaskMaster extends TaskMaster {
    private final Persistence persistence;
    private final Connection transport;
    private final Map<RemoteStream, Long> streamVersions;

    public GetStreamMetadataTaskMaster(SyncContext context, Persistence persistence, Connection transport,
                                       Map<RemoteStream, Long> streamVersions) {
        super(context);
        this.persistence = persistence;
        this.transport = transport;
        this.streamVersions = streamVersions;
    }

    /**
     * One GetStreamMetadataTask per stream, each given the version mapped to that stream.
     */
    @Override
    public final boolean execute() {
        // An empty map finishes with status 3 without enqueuing or checking pending requests.
        if (streamVersions.isEmpty()) {
            // No streams to get metadata for
            setStatus(3);
            return false;
        }

        // Enqueue all requests
        for (Map.Entry<RemoteStream, Long> entry : streamVersions.entrySet()) {
            enqueue(new TaskRequest[]{new GetStreamMetadataTask(entry.getKey(), entry.getValue(), transport, persistence).request()});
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
        // Only result code 1 sends the request back to the Scheduler; other codes are ignored.
        switch (resultCode) {
            case 1:
                schedule(request);
                break;
        }
    }
}
