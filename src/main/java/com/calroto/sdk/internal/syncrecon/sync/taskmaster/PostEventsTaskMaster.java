/*
 * Reads pending events from persistence and skips those without a path. It splits the rest into
 * membership events (added or removed) and all others, and posts each group in its own
 * PostEventsTask. When both groups exist, the non-member task depends on the member task. The
 * master stays active while any request is pending and reschedules requests with status 1.
 */
package com.calroto.sdk.internal.syncrecon.sync.taskmaster;

import com.calroto.scheduler.TaskMaster;
import com.calroto.scheduler.context.SyncContext;
import com.calroto.scheduler.task.Task;
import com.calroto.scheduler.task.TaskRequest;
import com.calroto.sdk.internal.syncrecon.sync.SyncMaster.Persistence;
import com.calroto.sdk.internal.syncrecon.sync.task.PostEventsTask;
import com.calroto.transport.client.Connection;
import com.calroto.transport.client.RemoteEvent;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class PostEventsTaskMaster extends TaskMaster {
    private final Persistence persistence;
    private final Connection transport;

    public PostEventsTaskMaster(SyncContext context, Persistence persistence, Connection transport) {
        super(context);
        this.persistence = persistence;
        this.transport = transport;
    }

    @Override
    public final boolean execute() {
        // Check for events that need to be pushed to the server
        List<RemoteEvent> pendingEvents = persistence.getPendingEvents();
        List<RemoteEvent> memberEvents = new LinkedList<RemoteEvent>();
        List<RemoteEvent> nonMemberEvents = new LinkedList<RemoteEvent>();
        for (RemoteEvent event : pendingEvents) {
            // Events with a null path are left out of this pass and never handed to a task.
            if (event.getPath() == null) {
                continue;
            }
            switch (event.type) {
                case MEMBER_ADDED:
                case MEMBER_REMOVED:
                    memberEvents.add(event);
                    break;
                default:
                    nonMemberEvents.add(event);
                    break;
            }
        }
        // The list returned by persistence is cleared only after its events were copied into the
        // two group lists, so the tasks keep their own lists.
        pendingEvents.clear();

        // Construct requests; non-member events wait for member events to be posted first
        PostEventsTask memberPost = null;
        // Example: pending events MEMBER_ADDED, a message and MEMBER_REMOVED give a member task
        // with two events and a non-member task with one that waits for it.
        if (!memberEvents.isEmpty()) {
            memberPost = new PostEventsTask(transport, persistence, memberEvents);
            enqueue(new TaskRequest[]{memberPost.request()});
        }

        if (!nonMemberEvents.isEmpty()) {
            PostEventsTask nonMemberTask = new PostEventsTask(transport, persistence, nonMemberEvents);
            if (memberPost != null) {
                // The dependency is set only when a member task exists; otherwise the non-member
                // task has no prerequisite.
                nonMemberTask.dependsOn(Arrays.asList((Task) memberPost));
            }
            enqueue(new TaskRequest[]{nonMemberTask.request()});
        }

        // Return active status if unfinished requests exist
        if (pendingRequests().isEmpty()) {
            // Reached when both groups are empty; status 3 is set and false returned.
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
                // Result code 1 puts the request back into the scheduler; other codes need no
                // action here.
                schedule(request);
                break;
        }
    }
}
