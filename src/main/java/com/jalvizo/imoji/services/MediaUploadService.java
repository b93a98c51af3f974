package com.jalvizo.imoji.services;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.messaging.MessageUtil;
import com.jalvizo.imoji.models.MediaItem;
import com.jalvizo.imoji.networking.ImojiApi;
import com.jalvizo.imoji.networking.response.RegisterPhotoResponse;
import com.jalvizo.imoji.util.NetworkUtils;
import com.jalvizo.imoji.util.Utils;
import com.calroto.sdk.messaging.Message;
import com.google.common.io.ByteStreams;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uploads the gallery photos and videos of a message the user just sent, then sends the message
 * with each local item replaced by a reference to its uploaded copy (MessageUtil.splitByMediaItems).
 * The message itself waits in MediaMessageHolder under its uid; MessageFragment stores it there
 * before starting the service. Either outcome is posted with that uid, success only after the
 * messages went out.
 */
public class MediaUploadService extends IntentService {

    static final String LOG_TAG = MediaUploadService.class.getSimpleName();

    public MediaUploadService() {
        super(LOG_TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        long[] mediaIds = intent.getLongArrayExtra("MEDIA_IDS_BUNDLE_ARG_KEY");
        int[] mediaTypes = intent.getIntArrayExtra("MIMETYPES_BUNDLE_ARG_KEY");
        String uid = intent.getStringExtra("UID_BUNDLE_ARG_KEY");
        Log.d(LOG_TAG, "upload for message " + intent.getStringExtra("MESSAGE_ID_BUNDLE_ARG_KEY")
                + " in " + intent.getStringExtra("CONVO_ID_BUNDLE_ARG_KEY"));

        Message message = MediaMessageHolder.getInstance().removeMessage(uid);
        List<MediaItem> mediaItems = new ArrayList<>();
        boolean success = message != null;
        for (int i = 0; success && i < mediaIds.length; i++) {
            MediaItem item = uploadMedia(mediaIds[i], mediaTypes[i]);
            if (item == null) {
                success = false;
            } else {
                mediaItems.add(item);
            }
        }

        if (success) {
            for (Message part : MessageUtil.splitByMediaItems(message, mediaItems)) {
                Utils.getLayerClient().sendMessage(part);
            }
            EventBus.getDefault().post(new Events.MediaUpload.OnUploadSuccess(uid));
        } else {
            Log.w(LOG_TAG, "media upload failed for " + uid);
            EventBus.getDefault().post(new Events.MediaUpload.OnUploadFailed(uid));
        }
    }

    /**
     * Type 1 is a photo, 3 a video (the media store's codes). A photo is its own thumbnail; a
     * video gets the media store's mini thumbnail uploaded beside it. Returns null on any failure.
     */
    private MediaItem uploadMedia(long mediaId, int mediaType) {
        Uri uri = Utils.getMediaUri(mediaId, mediaType);
        MediaItem item = new MediaItem();
        item.original = new MediaItem.ImageInfo();
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            byte[] data;
            try {
                data = ByteStreams.toByteArray(in);
            } finally {
                in.close();
            }
            item.original.url = upload(getContentResolver().getType(uri), data);
            if (item.original.url == null) {
                return null;
            }

            if (mediaType == 1) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, options);
                item.original.width = options.outWidth;
                item.original.height = options.outHeight;
                item.thumbnail = item.original;
            } else {
                Bitmap frame = MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(), mediaId,
                        MediaStore.Video.Thumbnails.MINI_KIND, null);
                if (frame == null) {
                    return null;
                }
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                frame.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                item.thumbnail = new MediaItem.ImageInfo();
                item.thumbnail.width = frame.getWidth();
                item.thumbnail.height = frame.getHeight();
                item.thumbnail.url = upload("image/jpeg", stream.toByteArray());
                if (item.thumbnail.url == null) {
                    return null;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return item;
    }

    /**
     * Registers one upload with the server and PUTs the bytes to the address it gives. Returns
     * the address the upload can be read from, or null.
     */
    private String upload(String mimeType, byte[] data) throws IOException {
        RegisterPhotoResponse response = ImojiApi.registerPhoto(mimeType);
        if (response == null || !response.isSuccess()) {
            return null;
        }
        RequestBody body = RequestBody.create(mimeType != null ? MediaType.parse(mimeType) : null, data);
        Response r = NetworkUtils.executeRequest(body, response.uploadUrl);
        try {
            return r.isSuccessful() ? response.url : null;
        } finally {
            r.body().close();
        }
    }

    /**
     * Messages waiting for their media, keyed by the uid in their first part. Shared between the
     * screen that stores a message and the service that takes it.
     */
    public static class MediaMessageHolder {
        private static MediaMessageHolder instance;
        private final Map<String, Message> messages = new HashMap<>();

        public static synchronized MediaMessageHolder getInstance() {
            if (instance == null) {
                instance = new MediaMessageHolder();
            }
            return instance;
        }

        public synchronized void storeMessage(String uid, Message message) {
            messages.put(uid, message);
        }

        public synchronized Message removeMessage(String uid) {
            return messages.remove(uid);
        }
    }
}
