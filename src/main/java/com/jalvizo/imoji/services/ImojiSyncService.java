/*
 * Pushes locally created or changed imoji groups and imojis to the server on the service's worker
 * thread, moving each database row through string states. onHandleIntent runs the group pass first
 * and then four imoji stages in a fixed order: notify, fetch parent info, upload images,
 * acknowledge. Each stage claims its rows by setting is_transacting before any network call, so a
 * row being worked on is not picked up again. The stage then records the outcome in the row's
 * state, clears the flag and posts EventBus events. Each stage's query runs after the previous
 * stage has saved, so one intent can carry a new imoji from NEW_PENDING_NOTIF through
 * PENDING_UPLOAD and PENDING_ACK to SYNCED.
 */
package com.jalvizo.imoji.services;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.jalvizo.imoji.database.ProcessSafeDbTransaction;
import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.models.Imoji;
import com.jalvizo.imoji.models.ImojiGroup;
import com.jalvizo.imoji.models.User;
import com.jalvizo.imoji.networking.ImojiApi;
import com.jalvizo.imoji.networking.response.CreateImojiGroupResponse;
import com.jalvizo.imoji.networking.response.CreateImojiResponse;
import com.jalvizo.imoji.networking.response.FetchImojisResponse;
import com.jalvizo.imoji.networking.response.UpdateGroupResponse;
import com.jalvizo.imoji.util.BitmapUtils;
import com.jalvizo.imoji.util.Utils;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImojiSyncService extends IntentService {

    static final String LOG_TAG = ImojiSyncService.class.getSimpleName();
    /**
     * Reloaded from Utils.getCurrentUser() at the start of every handled intent.
     */
    private User mUser;

    public ImojiSyncService() {
        // IntentService uses this name for its worker thread, and intents are handled one at a
        // time on that thread.
        super(LOG_TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(LOG_TAG, "sync()");

        mUser = Utils.getCurrentUser();
        // Groups are synced before imojis in every run.
        syncGroups();
        syncImojis();

        // Looks for Imoji rows still flagged as transacting after both passes; each stage clears
        // the flag on the rows it claimed before returning normally.
        List<Imoji> transactingImojis = new Select().from(Imoji.class)
                .where("is_transacting=?", true)
                .execute();
        if (!transactingImojis.isEmpty()) {
            new IllegalStateException("no imojis should be transacting!!!!");
        }


        // Does the same check for groups.
        List<ImojiGroup> transactingGroups = new Select().from(ImojiGroup.class)
                .where("is_transacting=?", true)
                .execute();
        if (!transactingGroups.isEmpty()) {
            new IllegalStateException("no groups should be transacting!!!");
        }

    }

    private void syncGroups() {

        // The whole group pass, including its network calls, runs inside one
        // ProcessSafeDbTransaction.
        ProcessSafeDbTransaction.executeTransaction(new ProcessSafeDbTransaction() {
            @Override
            public void run() {
                // Selects only groups that are waiting to be created or updated, are syncable, and
                // are not already claimed.
                List<ImojiGroup> groups = new Select().from(ImojiGroup.class)
                        .where("(state=? OR state=?) AND is_transacting=? AND is_syncable=?", "NEW_PENDING_SYNC", "PENDING_SYNC", false, true)
                        .execute();

                if (groups != null && !groups.isEmpty()) {
                    for (ImojiGroup group : groups) {
                        Log.d(LOG_TAG, "processing group: " + group.toString());
                        // Saved as transacting before any request, so another sync that queries at
                        // this point skips this group.
                        group.setTransacting();
                        group.save();


                        // Both checks read group.state after any earlier call, so the second test
                        // sees whatever state createGroup left behind.
                        if ("NEW_PENDING_SYNC".equals(group.state)) {
                            Log.d(LOG_TAG, "creating new group");
                            createGroup(group);
                        }

                        if ("PENDING_SYNC".equals(group.state)) {
                            Log.d(LOG_TAG, "updating new group");
                            updateGroup(group);
                        }

                        // The flag is cleared and saved whatever the outcome, and the group itself
                        // is posted so that subscribers can read its new state.
                        group.clearTransacting();
                        group.save();
                        EventBus.getDefault().post(group);

                    }
                } else {
                    Log.d(LOG_TAG, "groups null or empty");
                }
            }
        });
    }

    /**
     * Advances the state once before the request and again after a successful response, storing
     * the server-assigned id in between. A null or unsuccessful response rolls the state back.
     * Returns whether the server accepted the group.
     */
    final boolean createGroup(ImojiGroup group) {
        boolean success;
        group.transitionToNextState();

        final CreateImojiGroupResponse response = ImojiApi.createGroup(group.title, group.groupType);

        if (response != null && response.isSuccess()) {
            group.id = response.groupId;
            group.transitionToNextState();
            success = true;
        } else {
            Log.w(LOG_TAG, "couldn't create group - TODO: setup backoff");
            success = false;
            group.rollbackState();
        }
        return success;
    }

    /**
     * Uses the same two-step transition as createGroup: advance before the call, advance again on
     * success, roll back on a null or failed response.
     */
    final boolean updateGroup(ImojiGroup group) {
        boolean success;
        group.transitionToNextState();
        final UpdateGroupResponse response = ImojiApi.updateGroup(group);
        if (response != null && response.isSuccess()) {
            group.transitionToNextState();
            success = true;

        } else {
            Log.w(LOG_TAG, "update group failed");
            group.rollbackState();
            success = false;
        }

        return success;
    }

    /**
     * Each query is limited to one state, is_transacting false and is_syncable true. This means
     * rows claimed by another run, or rows marked unsyncable, are never touched here.
     */
    private void syncImojis() {
        // notify imoji meta info (initial)
        List<Imoji> imojis = new Select().from(Imoji.class).where("state=? AND is_transacting=? AND is_syncable=?", "NEW_PENDING_NOTIF", false, true)
                .execute();

        // Parent info and image upload depend on the state notifyServer assigns; a new imoji with
        // a parent goes to SYNC_INFO, and one without goes to PENDING_UPLOAD.
        if (imojis != null && !imojis.isEmpty()) {

            notifyServer(imojis);
        }
        // fetch the parent imoji info for imojis waiting on it
        List<Imoji> fetchImojisInfo = new Select().from(Imoji.class).where("state=? AND is_transacting=? AND is_syncable=?", "SYNC_INFO", false, true)
                .execute();

        if (fetchImojisInfo != null && !fetchImojisInfo.isEmpty()) {

            syncInfo(fetchImojisInfo);
        }

        // upload Imoji image
        List<Imoji> uploadingImojis = new Select().from(Imoji.class).where("state=? AND is_transacting=? AND is_syncable=?", "PENDING_UPLOAD", false, true).execute();
        if (uploadingImojis != null && !uploadingImojis.isEmpty()) {
            Log.d(LOG_TAG, "uploading");
            uploadImojis(uploadingImojis);
        }

        // ack uploaded images
        List<Imoji> pendingAckImojis = new Select().from(Imoji.class).where("state=? AND is_transacting=? AND is_syncable=?", "PENDING_ACK", false, true).execute();
        if (pendingAckImojis != null && !pendingAckImojis.isEmpty()) {
            Log.d(LOG_TAG, "acking");
            ackImojis(pendingAckImojis);
        }
    }

    /**
     * Claims every imoji as SYNCING_INFO, then fetches all of their parents in a single request
     * keyed by parent imoji id. Each imoji copies its parent's URLs, author, counters, creation
     * time and tags.
     */
    private void syncInfo(final List<Imoji> imojis) {
        Log.d(LOG_TAG, "syncInfo");
        List<String> imojiIds = new ArrayList<>(imojis.size());
        for (Imoji imoji : imojis) {
            imojiIds.add(imoji.getParentImojiId());
            imoji.state = "SYNCING_INFO";
            imoji.isTransacting = true;
            // Each claim is saved on its own, outside any transaction, before the network call.
            imoji.save();
        }

        // One batch request covers all parent ids; a null response means the fetch failed.
        final FetchImojisResponse response = ImojiApi.fetchImojis(imojiIds);

        ProcessSafeDbTransaction.executeTransaction(new ProcessSafeDbTransaction() {
            @Override
            public void run() {
                // Groups the saves so that they commit together. If an exception escapes before
                // setTransactionSuccessful, endTransaction discards the batch.
                ActiveAndroid.beginTransaction();
                try {

                    if (response != null) {
                        for (Imoji preStockTrackedImoji : imojis) {
                            // The results map is looked up by the same parent id that was sent in
                            // the request.
                            Imoji updatedImoji = response.results.get(preStockTrackedImoji.getParentImojiId());
                            preStockTrackedImoji.thumbImageUrl = updatedImoji.thumbImageUrl;
                            preStockTrackedImoji.url = updatedImoji.url;
                            preStockTrackedImoji.author = updatedImoji.author;
                            preStockTrackedImoji.counter = updatedImoji.counter;
                            preStockTrackedImoji.created = updatedImoji.created;
                            preStockTrackedImoji.sendCounter = updatedImoji.sendCounter;
                            preStockTrackedImoji.tags = updatedImoji.tags;

                            preStockTrackedImoji.isTransacting = false;
                            preStockTrackedImoji.state = "SYNCED";
                            preStockTrackedImoji.save();
                        }
                    } else {
                        // fetch failed - retry on the next sync
                        for (Imoji preStockTrackedImoji : imojis) {
                            preStockTrackedImoji.isTransacting = false;
                            // Restoring SYNC_INFO makes the next sync select these imojis again.
                            preStockTrackedImoji.state = "SYNC_INFO";
                            preStockTrackedImoji.save();
                        }
                    }

                    ActiveAndroid.setTransactionSuccessful();
                } finally {
                    ActiveAndroid.endTransaction();
                }
            }
        });

        // Events are posted only after the transaction ends, and only for imojis that reached
        // SYNCED.
        for (Imoji imoji : imojis) {
            if ("SYNCED".equals(imoji.state)) {

                Log.d(LOG_TAG, "broadcast imoji sync event");
                EventBus.getDefault().post(new Events.ImojiEvent.ImojiSynced(imoji));

            }
        }

    }

    /**
     * Registers each new imoji with the server. Imojis with a parent go to SYNC_INFO and the rest
     * to PENDING_UPLOAD; a null response returns the imoji to NEW_PENDING_NOTIF for the next run.
     */
    private void notifyServer(final List<Imoji> imojis) {

        Log.d(LOG_TAG, "notifying");

        // The NOTIFYING claim is committed before the network calls begin.
        ProcessSafeDbTransaction.executeTransaction(new ProcessSafeDbTransaction() {
            @Override
            public void run() {
                for (Imoji imoji : imojis) {
                    imoji.isTransacting = true;
                    imoji.state = "NOTIFYING";
                    imoji.save();
                }

            }
        });

        for (Imoji imoji : imojis) {
            final CreateImojiResponse response = ImojiApi.createImoji(imoji);

            // The only test is for a null response; the server's id, image URLs and resize
            // dimensions are stored in the row.
            if (response != null) {
                imoji.setImojiId(response.imojiId);
                imoji.thumbImageUrl = response.thumbImageUrl;
                imoji.url = response.fullImageUrl;
                imoji.originalWebUrl = response.originalImageUrl;
                imoji.fullImageMaxWidth = response.fullImageResizeWidth;
                imoji.fullImageMaxHeight = response.fullImageResizeHeight;
                imoji.thumbResizeWidth = response.resizeWidth;
                imoji.thumbResizeHeight = response.resizeHeight;

                // This save persists the server fields. The state assigned just below is persisted
                // only by the transaction that clears is_transacting.
                imoji.save();

                if (imoji.getParentImojiId() != null) {
                    imoji.state = "SYNC_INFO";
                } else {
                    imoji.state = "PENDING_UPLOAD";
                }
            } else {
                imoji.state = "NEW_PENDING_NOTIF";

                Log.w(LOG_TAG, "couldn't create imoji rolling state back to: " + imoji.state);
            }
        }

        // Clears the claim and saves the new state for every imoji in one batch.
        ProcessSafeDbTransaction.executeTransaction(new ProcessSafeDbTransaction() {
            @Override
            public void run() {
                try {
                    ActiveAndroid.beginTransaction();
                    for (Imoji imoji : imojis) {
                        imoji.isTransacting = false;
                        imoji.save();
                    }
                    ActiveAndroid.setTransactionSuccessful();
                } finally {
                    ActiveAndroid.endTransaction();
                }
            }
        });


        // A failed registration and a successful one without a parent each post an event;
        // SYNC_INFO imojis post nothing here and are announced by syncInfo.
        for (Imoji imoji : imojis) {
            if ("NEW_PENDING_NOTIF".equals(imoji.state)) {
                Log.w(LOG_TAG, "imoji notification failed");
                EventBus.getDefault().post(new Events.ImojiEvent.ImojiCreateFailEvent(imoji));
            } else if ("PENDING_UPLOAD".equals(imoji.state)) {
                Log.d(LOG_TAG, "imoji registered");
                EventBus.getDefault().post(new Events.ImojiEvent.ImojiRegistered(imoji));
            }
        }


    }

    /**
     * Uploads the full image and then the thumbnail for each claimed imoji. The imoji moves to
     * PENDING_ACK only if every attempted upload succeeded; otherwise it goes back to
     * PENDING_UPLOAD for the next run.
     */
    private void uploadImojis(final List<Imoji> imojis) {
        Log.d(LOG_TAG, "upload");
        ProcessSafeDbTransaction.executeTransaction(new ProcessSafeDbTransaction() {
            @Override
            public void run() {
                for (Imoji imoji : imojis) {
                    imoji.isTransacting = true;
                    imoji.state = "UPLOADING";
                    imoji.save();
                }

            }
        });
        for (Imoji imoji : imojis) {

            boolean success = true;
            if (imoji.url != null) {
                // A null URL skips that upload, and the skip counts as success.
                success &= upload(new File(imoji.localFilename), imoji.url, imoji.originalWidth, imoji.originalHeight, imoji.fullImageMaxWidth, imoji.fullImageMaxHeight);
            }
            if (imoji.thumbImageUrl != null) {
                // Because &= does not short-circuit, the thumbnail upload is still attempted after
                // a failed full-image upload.
                success &= upload(new File(imoji.localThumbFilename), imoji.thumbImageUrl, imoji.thumbWidth, imoji.thumbHeight, imoji.thumbResizeWidth, imoji.thumbResizeHeight);
            }

            if (success) {
                imoji.state = "PENDING_ACK";
                Log.d(LOG_TAG, "successfully uploaded both image and thumb");
            } else {
                imoji.state = "PENDING_UPLOAD";
            }
        }
        ProcessSafeDbTransaction.executeTransaction(new ProcessSafeDbTransaction() {
            @Override
            public void run() {
                try {
                    ActiveAndroid.beginTransaction();
                    for (Imoji imoji : imojis) {
                        imoji.isTransacting = false;
                        imoji.save();
                    }
                    ActiveAndroid.setTransactionSuccessful();
                } finally {
                    ActiveAndroid.endTransaction();
                }
            }
        });


        // Only imojis that fall back to PENDING_UPLOAD report a failure.
        for (Imoji imoji : imojis) {
            if ("PENDING_UPLOAD".equals(imoji.state)) {
                Log.w(LOG_TAG, "upload failed");
                EventBus.getDefault().post(new Events.ImojiEvent.ImojiCreateFailEvent(imoji));
            }
        }


    }


    // return true if success;
    private boolean upload(File file, String url, int actualWidth, int actualHeight, int desiredWidth, int desiredHeight) {

        // Sends the file's bytes unchanged when the scaled size equals the actual size; otherwise
        // the file is decoded at the scaled size and re-encoded as PNG. For example, if
        // scaledDimensions came back as 400x300 for an 800x600 file, the resize branch would run.
        boolean success = true;
        int[] scaledDimensions = BitmapUtils.getScaledDimensions(actualWidth, actualHeight, desiredWidth, desiredHeight, false);

        try {
            RequestBody body;

            if (scaledDimensions[0] == actualWidth && scaledDimensions[1] == actualHeight) {
                body = RequestBody.create(MediaType.parse("image/png"), file);
            } else {
                Log.d(LOG_TAG, "must resize imoji");
                // Picasso's get() loads synchronously, which works here because IntentService runs
                // this on a background thread.
                Bitmap bitmap = Picasso.with(this)
                        .load(file)
                        .resize(scaledDimensions[0], scaledDimensions[1])
                        .get();

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                body = RequestBody.create(MediaType.parse("image/png"), stream.toByteArray());
            }


            final Response response = upload(body, url);

            try {
                if (!response.isSuccessful()) {
                    Log.w(LOG_TAG, "launch retry logic - alarm manager");
                    success = false;
                }
            } finally {
                // The body is closed in finally so the connection is released even when the status
                // check fails.
                response.body().close();
            }

        } catch (IOException e) {
            e.printStackTrace();
            success = false;
        }

        return success;
    }

    /**
     * Sends the body with an HTTP PUT to the URL the server returned. The call blocks until the
     * response arrives, and the caller must close the body.
     */
    private Response upload(RequestBody body, String url) throws IOException {
        OkHttpClient httpClient = Utils.getHttpClient();
        Request awsUpload = new Request.Builder()
                .put(body)
                .url(url)
                .build();

        return httpClient.newCall(awsUpload).execute();
    }


    /**
     * Claims all imojis as ACKING in one transaction, then acknowledges each image to the server.
     * Successful imojis become SYNCED and have their thumbnails moved; the rest return to
     * PENDING_ACK.
     */
    private void ackImojis(final List<Imoji> imojis) {
        Log.d(LOG_TAG, "ack");
        ProcessSafeDbTransaction.executeTransaction(new ProcessSafeDbTransaction() {
            @Override
            public void run() {
                try {
                    ActiveAndroid.beginTransaction();
                    for (Imoji imoji : imojis) {

                        imoji.isTransacting = true;
                        imoji.state = "ACKING";
                        imoji.save();
                    }
                    ActiveAndroid.setTransactionSuccessful();
                } finally {
                    ActiveAndroid.endTransaction();
                }

            }
        });
        for (Imoji imoji : imojis) {
            // The return value is used directly, with no null check, unlike the other API calls in
            // this class.
            if (ImojiApi.ackImojiImage(imoji.getImojiId(), true, true).isSuccess()) {
                imoji.state = "SYNCED";
            } else {
                Log.w(LOG_TAG, "couldn't ack, kickoff backoff service");
                imoji.state = "PENDING_ACK";
            }
        }

        // Only SYNCED imojis get their thumbnail moved.
        for (Imoji imoji : imojis) {
            if (!"SYNCED".equals(imoji.state)) {
                Log.d(LOG_TAG, "skipping unsynced imoji");
                continue;
            }

            File originalThumbFile = new File(imoji.localThumbFilename);
            File newThumbFile = new File(ImojiImageService.getThumbFilename(imoji.getAnImojiId()));
            // move the thumbnail to the filename derived from the imoji id
            if (originalThumbFile.exists()) {
                Log.d(LOG_TAG, "renamed file");
                // localThumbFilename is updated only when the original file exists. The new path
                // is persisted by the transaction that follows.
                originalThumbFile.renameTo(newThumbFile);
                imoji.localThumbFilename = newThumbFile.getAbsolutePath();
            }
        }


        // Clears the claim and persists both the final state and any new thumbnail path.
        ProcessSafeDbTransaction.executeTransaction(new ProcessSafeDbTransaction() {
            @Override
            public void run() {

                for (Imoji imoji : imojis) {
                    imoji.isTransacting = false;
                    imoji.save();
                }

            }
        });

        // Each acknowledged imoji posts either a success event or a failure event.
        for (Imoji imoji : imojis) {
            if ("SYNCED".equals(imoji.state)) {
                EventBus.getDefault().post(new Events.ImojiEvent.ImojiAckSuccessEvent(imoji));
            } else {

                EventBus.getDefault().post(new Events.ImojiEvent.ImojiCreateFailEvent(imoji));
            }
        }
    }


}
