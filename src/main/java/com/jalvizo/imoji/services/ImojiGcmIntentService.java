/*
 * Turns a push message into a notification. It reads the message text and JSON metadata from the
 * intent extras. When an imoji id is given, it fetches that imoji and loads its thumbnail,
 * outlined in white, as the large icon. It then posts the notification with a tap action that
 * opens MainActivity on the explore page, carrying any search query, and finally releases the wake
 * lock taken by ImojiGcmReceiver.
 */
package com.jalvizo.imoji.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.jalvizo.imoji.ImojiGcmReceiver;
import com.jalvizo.imoji.MainActivity;
import com.jalvizo.imoji.MainActivity.PAGE;
import com.jalvizo.imoji.ProfileUtils;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.networking.ImojiApi;
import com.jalvizo.imoji.networking.response.FetchImojisResponse;
import com.jalvizo.imoji.renderscript.ImojiOutline;
import com.jalvizo.imoji.util.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class ImojiGcmIntentService extends IntentService {

    private static final String LOG_TAG = ImojiGcmIntentService.class.getSimpleName();

    public ImojiGcmIntentService() {
        super(ImojiGcmIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Bundle extras = intent.getExtras();
        String message = extras.getString("message");
        // Gson returns null for a null string, so a missing metadata extra leaves metadata null,
        // which every later check allows for.
        NotificationMetadata metadata = Utils.getGson().fromJson(extras.getString("metadata"), NotificationMetadata.class);

        Log.d(LOG_TAG, "sweet, launched service, and now we'll show the beuatiful marvelous notification");

        Bitmap imojiNotificationImage = null;
        if (metadata != null && metadata.imojiId != null && !metadata.imojiId.isEmpty()) {
            List <String> imojiIdList = new LinkedList<String>();
            imojiIdList.add(metadata.imojiId);
            FetchImojisResponse response = ImojiApi.fetchImojis(imojiIdList);
            // The response map must contain the requested id; a failed or incomplete fetch leaves
            // the icon null.
            if (response != null && response.isSuccess() && response.results.containsKey(metadata.imojiId)) {
                String thumbImageUrl = response.results.get(metadata.imojiId).thumbImageUrl;
                try {
                    // get() loads synchronously, which is allowed here because onHandleIntent runs
                    // on a worker thread.
                    imojiNotificationImage = Picasso.with(this)
                            .load(thumbImageUrl)
                            .resize(Utils.getDimenPixelSize(R.dimen.dim_48dp), Utils.getDimenPixelSize(R.dimen.dim_48dp)).centerCrop()
                            .transform(new Transformation() {
                                @Override
                                public Bitmap transform(Bitmap source) {
                                    // The outline returns a new, larger bitmap, so the source is
                                    // recycled, as Picasso requires when a transformation returns
                                    // a different bitmap. For example, a 144-pixel thumbnail gets
                                    // padding2 10 and comes back at 184 pixels.
                                    Bitmap out = new ImojiOutline(ImojiGcmIntentService.this, source, Color.WHITE).createOutline();
                                    source.recycle();
                                    return out;
                                }

                                @Override
                                public String key() {
                                    // The key keeps this outlined bitmap separate in Picasso's
                                    // cache from untransformed loads of the same URL.
                                    return "outline_" + Color.WHITE;
                                }
                            })
                            .get();
                } catch (IOException e) {
                    // A load failure is not fatal; the notification is still posted, just without
                    // the large icon.
                    e.printStackTrace();
                    imojiNotificationImage = null;
                }
            }
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.external_notification_icon)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setCategory(NotificationCompat.CATEGORY_SOCIAL)
                .setColor(ProfileUtils.getSavedProfileColor())
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setDefaults(NotificationCompat.DEFAULT_SOUND);

        if (imojiNotificationImage != null) {
            Log.d(LOG_TAG, "setting large icon");
            builder.setLargeIcon(imojiNotificationImage);
        }

        Intent mainActivityIntent = new Intent(this, MainActivity.class);
        // CLEAR_TOP reuses an existing MainActivity and finishes any activities above it instead
        // of stacking a new one.
        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainActivityIntent.putExtra("LANDING_PAGE_BUNDLE_ARG_KEY", PAGE.EXPLORE.getPageIndex());

        if (metadata != null && metadata.searchQuery != null && !metadata.searchQuery.isEmpty()) {
            mainActivityIntent.putExtra("SEARCH_QUERY_BUNDLE_ARG_KEY", metadata.searchQuery);
        }

        // Request code 0 with FLAG_CANCEL_CURRENT replaces the previous PendingIntent, so a tap
        // carries this message's extras rather than a stale search query.
        PendingIntent pi = PendingIntent.getActivity(this, 0, mainActivityIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(pi);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Because the ID is fixed at 1, each new push replaces the notification already shown.
        mNotificationManager.notify(1, builder.build());

        ImojiGcmReceiver.completeWakefulIntent(intent);
    }


    /**
     * Gson fills these fields from the metadata JSON by name, and any field missing from it stays
     * null.
     */
    public static class NotificationMetadata {
        public String imojiId;
        public String searchQuery;
    }
}
