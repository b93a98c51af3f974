/*
 * Fetches the streams for one conversation through a single GetStreamsTask. The master keeps the
 * first list returned by a request finishing with code 3 or 4, and getStreams exposes it. execute
 * always returns true and creates a fresh task on every call.
 */
package com.calroto.sdk.internal.syncrecon.sync.taskmaster;

import com.calroto.scheduler.TaskMaster;
import com.calroto.scheduler.context.SyncContext;
import com.calroto.scheduler.task.TaskRequest;
import com.calroto.sdk.internal.syncrecon.sync.SyncMaster.Persistence;
import com.calroto.sdk.internal.syncrecon.sync.task.GetStreamsTask;
import com.calroto.transport.client.Connection;
import com.calroto.transport.client.RemoteStream;

import java.util.List;

public class GetStreamsTaskMaster extends TaskMaster {
    private final String conversationId;
    private final Persistence persistence;
    private final Connection transport;
    /**
     * Stays null until onResult sees code 3 or 4, so getStreams returns null before that.
     */
    private List<RemoteStream> streams;

    public GetStreamsTaskMaster(String conversationId, SyncContext context, Persistence persistence,
                                Connection transport) {
        super(context);
        this.conversationId = conversationId;
        this.persistence = persistence;
        this.transport = transport;
    }

    @Override
    public final boolean execute() {
        // Enqueue all requests
        GetStreamsTask task = new GetStreamsTask(conversationId, transport, persistence);
        enqueue(new TaskRequest[]{task.request()});

        // The new task is scheduled right after enqueuing, without checking pending requests as
        // the other masters do.
        schedule(task);
        return true;
    }

    @Override
    protected final void onResult(TaskRequest request, int resultCode) {
        switch (resultCode) {
            case 1:
                schedule(request);
                break;
            case 3:
            case 4:
                // Only the first result is kept; results from later requests are ignored.
                if (streams == null) {
                    // The cast assumes the task result is a List<RemoteStream>.
                    streams = (List<RemoteStream>) ((GetStreamsTask) request).getResult();
                }
                break;
        }
    }

    public final List<RemoteStream> getStreams() {
        return streams;
    }
}
