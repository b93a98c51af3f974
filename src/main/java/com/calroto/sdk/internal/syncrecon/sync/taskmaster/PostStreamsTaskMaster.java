/*
 * Enqueues one DeleteStreamTask for each stream persistence lists for deletion, then one
 * CreateStreamTask for each stream it lists for creation. Deletes are enqueued before creates, but
 * no dependency is set between the tasks. While any request is pending, execute returns true and
 * pushes status-1 requests back into the scheduler. Otherwise it sets status 3 and returns false.
 */
package com.calroto.sdk.internal.syncrecon.sync.taskmaster;

import com.calroto.scheduler.TaskMaster;
import com.calroto.scheduler.context.SyncContext;
import com.calroto.scheduler.task.TaskRequest;
import com.calroto.sdk.internal.syncrecon.sync.SyncMaster.Persistence;
import com.calroto.sdk.internal.syncrecon.sync.task.CreateStreamTask;
import com.calroto.sdk.internal.syncrecon.sync.task.DeleteStreamTask;
import com.calroto.transport.client.Connection;
import com.calroto.transport.client.RemoteStream;

public class PostStreamsTaskMaster extends TaskMaster {
    private final Persistence persistence;
    private final Connection transport;

    public PostStreamsTaskMaster(SyncContext context, Persistence persistence, Connection transport) {
        super(context);
        this.persistence = persistence;
        this.transport = transport;
    }

    @Override
    public final boolean execute() {
        // Each call to execute enqueues new tasks for whatever persistence currently lists; an
        // empty list here adds nothing.
        for (RemoteStream stream : persistence.getStreamsToDelete()) {
            enqueue(new TaskRequest[]{new DeleteStreamTask(transport, persistence, stream).request()});
        }

        for (RemoteStream stream : persistence.getStreamsToCreate()) {
            enqueue(new TaskRequest[]{new CreateStreamTask(transport, persistence, stream).request()});
        }

        // Return active status if unfinished requests exist
        if (pendingRequests().isEmpty()) {
            // With both lists empty, nothing was enqueued, so the master finishes at once with
            // status 3.
            setStatus(3);
            return false;
        } else {
            // Just in case there's something queued in the Scheduler that had not gotten picked up
            // from the TaskMaster yet: push it back into the Scheduler
            for (TaskRequest req : pendingRequests()) {
                // Only requests with status 1 are pushed back; requests in any other status are
                // left alone.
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
            // Result code 1 puts the request back into the scheduler; other codes are ignored.
            case 1:
                schedule(request);
                break;
        }
    }
}
