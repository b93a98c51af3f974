/*
 * Counts the entries across all lists in the pending-events map. If there are any, it enqueues one
 * GetEventsTask carrying that total and the map itself. While requests remain pending, execute
 * returns true and pushes back into the scheduler any request whose status is 1. Each call with a
 * non-empty map enqueues another task.
 */
package com.calroto.sdk.internal.syncrecon.sync.taskmaster;

import com.calroto.scheduler.TaskMaster;
import com.calroto.scheduler.context.SyncContext;
import com.calroto.scheduler.task.TaskRequest;
import com.calroto.sdk.internal.syncrecon.sync.SyncMaster.Persistence;
import com.calroto.sdk.internal.syncrecon.sync.task.GetEventsTask;
import com.calroto.transport.client.Connection;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GetEventsTaskMaster extends TaskMaster {
    private final Persistence persistence;
    private final Connection transport;
    private final Map<UUID, List<Integer>> pendingEvents;

    public GetEventsTaskMaster(SyncContext context, Persistence persistence, Connection transport,
                               Map<UUID, List<Integer>> pendingEvents) {
        super(context);
        this.persistence = persistence;
        this.transport = transport;
        this.pendingEvents = pendingEvents;
    }

    @Override
    public final boolean execute() {
        // Enqueue all requests
        int tmp = 0;
        // tmp is the total number of entries across all lists; lists of sizes 3 and 2 give 5, and
        // 0 means nothing is enqueued.
        for (List<Integer> list : pendingEvents.values()) {
            tmp += list.size();
        }
        if (tmp != 0) {
            enqueue(new TaskRequest[]{new GetEventsTask(transport, persistence, new GetEventsTask.Arg(tmp, pendingEvents)).request()});
        }

        // Return active status if unfinished requests exist
        if (pendingRequests().isEmpty()) {
            // With nothing pending, the master sets status 3 and returns false to report it is no
            // longer active.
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
            // Result code 1 puts the request back into the scheduler; every other code is ignored
            // here.
            case 1:
                schedule(request);
                break;
        }
    }
}
