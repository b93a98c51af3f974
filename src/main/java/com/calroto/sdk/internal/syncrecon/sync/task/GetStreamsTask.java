/*
 * syncStreams makes one blocking call for the whole server list, then walks it against a map of
 * local streams indexed by id; local streams without an id are left out of both the matching and
 * the deletion pass. Remote stream objects are changed in place before storage, so the returned
 * list carries local versions and adjusted metadata key sets. A storage error stops the walk part
 * way, is reported, and turns the result into null, and changes already written stay in place.
 */
package com.calroto.sdk.internal.syncrecon.sync.task;

import com.calroto.core.tasks.FailureEvent;
import com.calroto.core.tasks.Task;
import com.calroto.sdk.exceptions.LayerException;
import com.calroto.sdk.internal.syncrecon.sync.SyncMaster;
import com.calroto.transport.client.Connection;
import com.calroto.transport.client.Stream;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Reconciles local streams with the full server list. Unknown streams are inserted, known ones
 * updated, and local streams with an id absent from the list are marked deleted.
 */
public class GetStreamsTask extends Task {
    private final String identity;
    private final Connection transport;
    private final SyncMaster.Persistence persistence;

    @Override
    protected final Object execute(Object obj) {
        return syncStreams((Void) obj);
    }

    public GetStreamsTask(String identity, Connection transport, SyncMaster.Persistence persistence) {
        super(null);
        this.identity = identity;
        this.transport = transport;
        this.persistence = persistence;
    }

    private List<Stream> syncStreams(Void param) {
        List<Stream> remoteStreams;
        try {
            remoteStreams = this.transport.getStreams();
        } catch (Exception e) {
			FailureEvent failure = new FailureEvent(this, param, e.getMessage(), e);
			reportFailure(failure);
			return null;
        }

        try {
            List<Stream> localStreams = persistence.getStreams();

            Map<UUID, Stream> local = new HashMap<>();
            for (Stream localStream : localStreams) {
                if (localStream.getId() != null) {
                    local.put(localStream.getId(), localStream);
                }
            }

            Map<UUID, Stream> remote = new HashMap<>();
            Stream alreadyInserted;
            for (Stream remoteStream : remoteStreams) {
                remote.put(remoteStream.getId(), remoteStream);
                alreadyInserted = local.get(remoteStream.getId());

                // A stream that is not shared, or has no key set, gets an empty set. A shared
                // stream with keys also gets the identity added, e.g. keys {a} become {a,
                // identity}.
                if (!remoteStream.isShared() || remoteStream.metadataKeys == null) {
                    remoteStream.metadataKeys = new HashSet<>();
                } else {
                    if (remoteStream.metadataKeys == null) {
                        remoteStream.metadataKeys = new HashSet<>();
                    }
                    remoteStream.metadataKeys.add(identity);
                }

                if (alreadyInserted == null)
                    insertStream(remoteStream);
                else
                    updateStream(alreadyInserted, remoteStream);
            }

            // Runs only after every remote stream has been put into the map. Any local stream
            // that has an id not among them is marked deleted.
            for (Stream localStream : localStreams)
                if (localStream.getId() != null && !remote.containsKey(localStream.getId())) {
                    persistence.markStreamDeleted(localStream, new Date());
                }
        } catch (LayerException re) {
			reportFailure(new FailureEvent(this, param, re.getMessage(), re));
            remoteStreams = null;
        }

        return remoteStreams;
    }

    private void insertStream(Stream remoteStream) {
        persistence.insertStreams(Arrays.asList(remoteStream));
    }

    private void updateStream(Stream localStream, Stream remoteStream) {
        // Copying the local version keys the remote copy to the same local stream before any
        // write.
        remoteStream.setVersion(localStream.getVersion());

        boolean markAsChanged = false;

        // A timestamp mismatch clears the stream's stored events and forces a rewrite.
        if (remoteStream.timestamp != localStream.timestamp) {
            persistence.clearStreamEvents(remoteStream.getId());
            markAsChanged = true;
        }

        if (remoteStream.checksum != null && !remoteStream.checksum.equals(localStream.checksum)) {
            markAsChanged = true;
        }

        // Keys the server has that the local copy lacks only force a rewrite. Keys the local copy
        // has that the server lacks are each marked deleted, all with one shared date.
        Set<String> metadataToUpdade = new HashSet<>();
        for (String key : remoteStream.metadataKeys) {
            if (!localStream.metadataKeys.contains(key)) {
                metadataToUpdade.add(key);
                markAsChanged = true;
            }
        }

        Date deletedAt = new Date();
        for (String key : localStream.metadataKeys) {
            if (!remoteStream.metadataKeys.contains(key)) {
                this.persistence.markStreamKeyDeleted(localStream, key, deletedAt);
                markAsChanged = true;
            }
        }

        // The remote copy is written only if something differed, so an unchanged stream causes no
        // write.
        if (markAsChanged) {
            persistence.insertStreams(Arrays.asList(remoteStream));
        }
    }
}
