/*
 * Saves imoji images as PNG files in the app's files directory, records their paths on the Imoji
 * model, and preloads Picasso's memory cache with three variants of each image. Reads go through
 * getImojiBitmapFromCache: ImojiImageIdLookup maps an id to a local path or URL, a Picasso request
 * matching the one used at warm-up is checked against the memory cache, optionally polling for up
 * to five seconds, and a miss falls back to the thumb file on disk. Downloads run on a shared
 * three-thread pool, and a batch download waits on a latch until every task ends. Each instance
 * listens on EventBus: an editor-finished event saves the bitmap and starts ImojiSyncService, and
 * the resulting created event is held until an ack for the same imoji id arrives.
 */
package com.jalvizo.imoji.services;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.jalvizo.imoji.Constants;
import com.jalvizo.imoji.database.ProcessSafeDbTransaction;
import com.jalvizo.imoji.events.Events.Editor.OnEditorFinishedEvent;
import com.jalvizo.imoji.events.Events.ImojiEvent.ImojiAckSuccessEvent;
import com.jalvizo.imoji.events.Events.ImojiEvent.OnImojiCreatedEvent;
import com.jalvizo.imoji.models.Imoji;
import com.jalvizo.imoji.networking.ImojiApi;
import com.jalvizo.imoji.networking.response.FetchImojisResponse;
import com.jalvizo.imoji.renderscript.ImojiOutline;
import com.jalvizo.imoji.util.BitmapUtils;
import com.jalvizo.imoji.util.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoUtils;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class ImojiImageService {
    static final String LOG_TAG = ImojiImageService.class.getSimpleName();

    private static final String PNG_EXT = ".png";
    public static final String THUMB_PREFIX = "_thumb";

    /**
     * ScheduledThreadPoolExecutor keeps a fixed core size with an unbounded queue, so beyond three
     * concurrent downloads further tasks wait their turn; batch downloads and saveImojiImageAsync
     * share this pool.
     */
    private static final int CORE_THREAD_POOL_SIZE = 3;
    final static ExecutorService sExecutorService = new ScheduledThreadPoolExecutor(CORE_THREAD_POOL_SIZE);

    /**
     * Resolved once when the class loads, so Utils.getContext() must already return a context by
     * then; the trailing separator lets file names be appended directly.
     */
    public static final String BASE_IMOJIS_DIR = Utils.getContext().getFilesDir() + File.separator;

    /**
     * Keyed by Imoji.getId(); written from the EventBus background thread and drained in onEvent,
     * hence the synchronized map. A second save for the same id replaces the earlier pending
     * event.
     */
    private Map<Long, OnImojiCreatedEvent> mPendingAck = Collections.synchronizedMap(new HashMap<Long, OnImojiCreatedEvent>());

    /**
     * Every constructed instance registers separately, and each would receive its own copy of the
     * editor and ack events.
     */
    public ImojiImageService() {
        EventBus.getDefault().register(this);
    }

    /**
     * Downloads thumbs for every key of response.results, not only the requested ids. Returns true
     * when the fetch succeeded and the wait was not interrupted, even if some individual downloads
     * failed.
     */
    public static boolean fetchAndSaveImojisWithIds(Set<String> imojiIds) {
        FetchImojisResponse response = ImojiApi.fetchImojis(new ArrayList<String>(imojiIds));

        if(response != null && response.isSuccess()) {
            return !ImojiImageService.downloadImagesFromFetchResponse(response, response.results.keySet());
        } else {
            return false;
        }
    }

    public static boolean downloadImagesFromFetchResponse(final FetchImojisResponse response, final Set<String> imojiIds) {
        // One count per id, released in each task's finally block so failed downloads still let
        // the waiter proceed; an empty set gives a zero count and await returns at once.
        final CountDownLatch latch = new CountDownLatch(imojiIds.size());
        ProcessSafeDbTransaction.executeTransaction(new ProcessSafeDbTransaction() {
            @Override
            public void run() {
                ActiveAndroid.beginTransaction();
                try {

                    for(String imojiId : imojiIds) {
                        final Imoji imoji = response.results.get(imojiId);
                        Log.d(LOG_TAG, "saving imoji from payload with id: " + imoji.getImojiId());
                        // The parent id is set to the imoji's own key in the results map.
                        imoji.setParentImojiId(imojiId);
                        Log.d(LOG_TAG, "saved imoji model, about to launch picasso");



                        // Only queued here; the blocking download and the model saves inside
                        // saveBitmap happen later on pool threads.
                        sExecutorService.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Log.d(LOG_TAG, "thumb url: " + imoji.thumbImageUrl);
                                    // Picasso's get() blocks until the image loads and throws
                                    // IOException on failure, which is why it runs on a pool
                                    // thread.
                                    Bitmap bitmap = Picasso.with(Utils.getContext()).load(imoji.thumbImageUrl).get();
                                    if(bitmap != null) {
                                        // onlySaveThumb is true, so only the thumb file is written
                                        // and localFilename is left as it was.
                                        saveBitmap(bitmap, imoji.getAnImojiId(), imoji, Utils.getContext(), true);
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } finally {
                                    latch.countDown();
                                }
                            }
                        });
                    }
                    ActiveAndroid.setTransactionSuccessful();
                } finally {
                    Log.d(LOG_TAG, "saved imoji model from imoji refs into db");
                    ActiveAndroid.endTransaction();

                }
            }
        });

        // The result is true only when the wait was interrupted; fetchAndSaveImojisWithIds negates
        // it.
        boolean hasInterruptedException = false;
        try {
            Log.d(LOG_TAG, "waiting for all imoji images to download and save");
            latch.await();
            Log.d(LOG_TAG, "all imoji saved, exiting countdown latch");
        } catch (InterruptedException e) {
            e.printStackTrace();
            hasInterruptedException = true;
        }

        return hasInterruptedException;
    }

    /**
     * Whether the thumb file exists on disk decides the branch; when it does, only a missing
     * localThumbFilename is back-filled and nothing is downloaded. Otherwise the download blocks,
     * and Picasso's get() refuses to run on the main thread.
     */
    public static SaveStatus saveImojiImage(final Imoji imoji) {
        if(isMsgImojiSaved(imoji.getAnImojiId())) {
            if(imoji.localThumbFilename == null) {
                Log.d(LOG_TAG, "local thumb was not set, saving");
                imoji.localThumbFilename = getThumbFilename(imoji.getAnImojiId());
                imoji.save();
            }
            Log.d(LOG_TAG, "skipping already saved imoji: " + imoji.getAnImojiId());
            return SaveStatus.ALREADY_SAVED;
        } else {
            try {
                Bitmap bitmap  = Picasso.with(Utils.getContext()).load(imoji.thumbImageUrl).get();

                if (bitmap == null) {
                    return SaveStatus.FAILED;
                }

                // The boolean from saveBitmap is not checked, so SAVED is returned whenever the
                // download produced a bitmap.
                saveBitmap(bitmap, imoji.getAnImojiId(), imoji, Utils.getContext(), true);


            } catch (IOException e) {
                e.printStackTrace();
                return SaveStatus.FAILED;
            }
            Log.d(LOG_TAG, "saveImojiImage - SAVED");
            return SaveStatus.SAVED;
        }
    }

    /**
     * Runs saveImojiImage on the shared pool; calling get() on the returned Future blocks until
     * the download finishes.
     */
    public static Future<SaveStatus> saveImojiImageAsync(final Imoji imoji) {
        return sExecutorService.submit(new Callable<SaveStatus>() {
            @Override
            public SaveStatus call() {
                return saveImojiImage(imoji);
            }
        });
    }

    /**
     * EventBus delivers onEventAsync on a background thread, so the file writes here do not hold
     * up the poster. Both the full image and the thumb are written, under a random UUID.
     */
    public void onEventAsync(OnEditorFinishedEvent event) {
        Bitmap bitmap = event.bitmap;
        Imoji imoji = event.imoji;

        Context ctx = Utils.getContext();
        boolean success = saveBitmap(bitmap, imoji, ctx);

        OnImojiCreatedEvent response = new OnImojiCreatedEvent();
        response.imoji = imoji;
        response.bitmap = bitmap;

        if(success) {
            Log.d(LOG_TAG, "launching sync service");
            ctx.startService(new Intent(ctx, ImojiSyncService.class));
        } else {
            Log.w(LOG_TAG, "TODO: couldn't save any images.. - handle error condition");
        }

        // Stored whether or not the save succeeded; it is posted only when onEvent sees a matching
        // ack.
        mPendingAck.put(imoji.getId(), response);



    }

    /**
     * remove makes the created event post at most once per pending entry; a repeated ack for the
     * same id finds nothing and does nothing.
     */
    public void onEvent(ImojiAckSuccessEvent event) {
        OnImojiCreatedEvent response = mPendingAck.remove(event.imoji.getId());
        if(response != null) {
            EventBus.getDefault().post(response);
        }
    }



    /**
     * A random UUID gives editor-created images file names that do not depend on any server id.
     */
    public static boolean saveBitmap(Bitmap bitmap, Imoji imoji, Context ctx) {
        Log.d(LOG_TAG, "saving bitmap with random id");
        return saveBitmap(bitmap, UUID.randomUUID().toString(), imoji, ctx);
    }

    public static boolean saveBitmap(Bitmap bitmap, String uuid, Imoji imoji, Context ctx) {
    	return saveBitmap(bitmap, uuid, imoji, ctx, false);
    }


    /**
     * Paths are assigned and the model saved before writing, so the model points at the files even
     * if a write fails. success becomes true if either write reports true. Example: uuid "abc"
     * gives BASE_IMOJIS_DIR + "abc.png" and BASE_IMOJIS_DIR + "abc_thumb.png".
     */
    public static boolean saveBitmap(Bitmap bitmap, String uuid, Imoji imoji, Context ctx, boolean onlySaveThumb) {
        boolean success = false;
        if(!onlySaveThumb) {
            imoji.localFilename = BASE_IMOJIS_DIR + uuid + PNG_EXT;
        }

        imoji.localThumbFilename = BASE_IMOJIS_DIR + uuid + THUMB_PREFIX + PNG_EXT;


        imoji.save();
        try {
            // Shared by both writes; the thumb write runs last, so indices 0 and 1 hold what that
            // call stored, read back as thumb width and height.
            int[] results = new int[2];


            if(!onlySaveThumb) {
                success |= BitmapUtils.saveBitmapToFile(ctx, bitmap, imoji.localFilename, -1, -1, results);
            }
            


            // The full image is written with -1, -1 and the thumb with 200, 200.
            success |= BitmapUtils.saveBitmapToFile(ctx, bitmap, imoji.localThumbFilename,  200, 200, results);

            imoji.thumbWidth = results[0];
            imoji.thumbHeight = results[1];

            imoji.save();

            Log.d(LOG_TAG, "thumb size: " + results[0] + "x" + results[1]);

            Log.d(LOG_TAG, "thumb dl location: " + imoji.localThumbFilename);

            // Preloads the memory cache so later getImojiBitmapFromCache calls can hit without
            // reading the file.
            warmupImageCache(imoji);


        } catch (FileNotFoundException e) {
            e.printStackTrace();
            success = false;
        }

        return success;
    }

    /**
     * Prefers the local thumb path and falls back to the remote thumb URL; if the imoji has no id,
     * the path itself becomes the lookup key.
     */
    public static void warmupImageCache(Imoji imoji) {
        Log.d(LOG_TAG, "warmupImageCache");

        String fullOrThumbFilePath = null;

        if(imoji.localThumbFilename != null && !imoji.localThumbFilename.isEmpty()) {
            fullOrThumbFilePath = imoji.localThumbFilename;
        } else {
            //use thumb possibly
            fullOrThumbFilePath = imoji.thumbImageUrl;
        }

        String uuid = imoji.getAnImojiId();
        if(uuid == null) {
            uuid = fullOrThumbFilePath;
        }
        // The three variants (unscaled, outlined at 80dp, black outline at 48dp) only help if
        // readers request the same size and transformation key, because Picasso's memory cache is
        // keyed by both.
        ImojiImageService.putImojiBitmapIntoCache(Utils.getContext(), uuid, fullOrThumbFilePath, -1, -1, false, -1);
        ImojiImageService.putImojiBitmapIntoCache(Utils.getContext(), uuid, fullOrThumbFilePath, Constants.dimen80dp, Constants.dimen80dp, true, -1);
        ImojiImageService.putImojiBitmapIntoCache(Utils.getContext(), uuid, fullOrThumbFilePath, Constants.dimen48dp, Constants.dimen48dp, true, Color.BLACK);
    }


    /**
     * The thumb file on disk is the only test of whether an imoji is saved; the database is not
     * consulted.
     */
    public static boolean isMsgImojiSaved(String imojiId) {
        return new File(getThumbFilename(imojiId)).exists();
    }

    /**
     * Writes raw PNG bytes straight to the thumb path and returns whether the file exists
     * afterwards.
     */
    @Deprecated
    public static boolean saveImojiMsgPng(String imojiId, byte[] pngData) throws IOException {
        File imojiFile = new File(getThumbFilename(imojiId));
        imojiFile.createNewFile();
        FileOutputStream fos = new FileOutputStream(imojiFile);
        try {
            fos.write(pngData);
        } finally {
            fos.close();
        }

        return imojiFile.exists();
    }


    /**
     * Records uuid to path in the lookup first so readers can rebuild the request, then fetch()
     * loads into Picasso's cache without a target. Any path containing "http" anywhere is parsed
     * as a URI; everything else is treated as a local file.
     */
    public static void putImojiBitmapIntoCache(final Context ctx, String uuid, String fullOrThumbFilePath, int width, int height, boolean applyOutline, final int borderColor) {
        ImojiImageIdLookup.put(uuid, fullOrThumbFilePath);
        RequestCreator creator = null;
        if(fullOrThumbFilePath.contains("http")) {
            creator = Picasso.with(ctx).load(Uri.parse(fullOrThumbFilePath));
        } else {
            creator = Picasso.with(ctx).load(new File(fullOrThumbFilePath));
        }


        if(width != -1 && height != -1) {
            // Both dimensions must be set; a -1 in either leaves the image unscaled.
            creator.resize(width, height).centerInside();
        }

        if(applyOutline) {
            creator.transform(new Transformation() {


                @Override
                public Bitmap transform(Bitmap source) {
                    // Picasso requires the source to be recycled when a transformation returns a
                    // different bitmap.
                    Bitmap bitmap = new ImojiOutline(ctx, source, borderColor).createOutline();
                    source.recycle();
                    return bitmap;
                }

                @Override
                public String key() {
                    // Including the colour in the key keeps outlines of different colours as
                    // separate cache entries.
                    return "outline_" + borderColor;
                }
            });
        }

        creator.fetch();

    }



    /**
     * Tries ids in order and returns the first bitmap found; an empty array returns null. Each
     * attempt may fall back to disk before the next id is tried.
     */
    public static Bitmap getImojiBitmapFromCache(final Context ctx, String[] uuids, int width, int height, boolean applyOutline, final int borderColor, boolean block) {
        Bitmap bitmap = null;
        for(String uuid : uuids) {
            bitmap = getImojiBitmapFromCache(ctx, uuid, width, height, applyOutline, borderColor, block);
            if(bitmap != null) {
                return bitmap;
            }
        }

        return bitmap;
    }

    /**
     * Rebuilds the request exactly as putImojiBitmapIntoCache did so the cache key matches. With
     * block false the cache is checked once; with block true it is polled every 20 ms for up to
     * 5000 ms. A miss, or an id missing from the lookup, falls through to disk.
     */
    public static Bitmap getImojiBitmapFromCache(final Context ctx, String uuid, int width, int height, boolean applyOutline, final int borderColor, boolean block) {
        Bitmap bitmap = null;
        String fullOrThumbFilePath = ImojiImageIdLookup.get(uuid);
        if(fullOrThumbFilePath != null) {
            Log.d(LOG_TAG, "looking up cache for : " + fullOrThumbFilePath );

            Uri uri = null;
            if(fullOrThumbFilePath.contains("http")) {
                uri = Uri.parse(fullOrThumbFilePath);
            } else {
                uri = Uri.fromFile(new File(fullOrThumbFilePath));
            }

            Request.Builder builder = new Request.Builder(uri);
            if(width != -1 && height != -1) {
                builder.resize(width, height).centerInside();
            }

            if(applyOutline) {
                builder.transform(new Transformation() {


                    @Override
                    public Bitmap transform(Bitmap source) {
                        Bitmap bitmap = new ImojiOutline(ctx, source, Color.BLACK).createOutline();
                        source.recycle();



                        return bitmap;
                    }

                    @Override
                    public String key() {
                        return "outline_" + borderColor;
                    }
                });
            }

            Request request = builder.build();



            long startTime = System.currentTimeMillis();
            final long TIMEOUT_MS = 5000L;
            long waitTime = 0L;
            // when blocking, poll the memory cache until the image shows up or the timeout passes
            do {

                bitmap = PicassoUtils.getCachedBitmap(Picasso.with(ctx), request);

                if(bitmap != null || !block) {
                    break;
                }

                try {
                    Log.d(LOG_TAG, "b is " + bitmap);
                    Thread.sleep(20L);
                } catch (InterruptedException e) {
                    // An interrupted sleep is swallowed and polling continues until the timeout.
                    e.printStackTrace();
                }
                waitTime = System.currentTimeMillis() - startTime;
            } while(bitmap == null && waitTime < TIMEOUT_MS);

            if(bitmap != null) {
                Log.d(LOG_TAG, "sweet, found it");
            } else {
                // waitTime only grows after a sleep, so this logs only for blocking lookups that
                // timed out.
                if(waitTime > 0L) {
                    Log.d(LOG_TAG, "timeout!");
                }
            }



        }


        if(bitmap == null) {
            Log.d(LOG_TAG, "getting imojiId: " + uuid + " from disk");
            bitmap = getImojiBitmapFromDisc(ctx, uuid, width, height, applyOutline, borderColor);
        }




        return bitmap;

    }

    public static Bitmap getImojiBitmapFromCache(final Context ctx, String uuid, int width, int height, boolean applyOutline, final int borderColor) {
        return getImojiBitmapFromCache(ctx, uuid, width, height, applyOutline, borderColor, false);
    }

    /**
     * Always reads the plain thumb file named from uuid, whatever path the lookup held; HIGH
     * priority puts it ahead of other queued Picasso work, and get() blocks.
     */
    public static Bitmap getImojiBitmapFromDisc(final Context ctx, String uuid, int width, int height, boolean applyOutline, final int borderColor) {
        Bitmap result = null;
        File imojiFile = new File(getThumbFilename(uuid));

        Log.d(LOG_TAG, "getImojiBitmapFromDisc: " + imojiFile.getAbsolutePath());

        if(imojiFile.exists()) {
            RequestCreator requestCreator = Picasso.with(ctx).load(Uri.fromFile(imojiFile)).priority(Picasso.Priority.HIGH);

            if(width != -1 && height != -1) {
                requestCreator.resize(width, height).centerInside();
            }

            if(applyOutline) {
                requestCreator.transform(new Transformation() {


                    @Override
                    public Bitmap transform(Bitmap source) {
                        Bitmap bitmap = new ImojiOutline(ctx, source, borderColor).createOutline();
                        source.recycle();
                        return bitmap;
                    }

                    @Override
                    public String key() {
                        return "outline_" + borderColor;
                    }
                });
            }

            try {
                result = requestCreator.get();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }   else {
            Log.w(LOG_TAG, "file " + imojiFile.getAbsolutePath() + " does not exists ");
        }

        return result;
    }
    
    /**
     * Reads a size- and colour-specific file named by the four-argument getThumbFilename, loaded
     * as stored without resizing or outlining.
     */
    public static Bitmap getRawImojiBitmapFromDisc(Context ctx, String uuid, int width, int height, boolean applyOutline, int borderColor) {
        Bitmap result = null;
        File imojiFile = new File(getThumbFilename(uuid, width, height, borderColor));
        
        Log.d(LOG_TAG, "getImojiBitmapFromDisc: " + imojiFile.getAbsolutePath());
        
        if(imojiFile.exists()) {
        	
        	try {
				result = Picasso.with(Utils.getContext()).load(imojiFile).get();
			} catch (IOException e) {
				e.printStackTrace();
			} 
        
        } else {
        	Log.w(LOG_TAG, "file " + imojiFile.getAbsolutePath() + " does not exists ");
        }  
        
        return result;
    }

    public static String getThumbFilename(final String uuid) {
        return BASE_IMOJIS_DIR + uuid + THUMB_PREFIX + PNG_EXT;
    }
    
    
    public static String getThumbFilename(final String uuid, int width, int height, int borderColor) {
        // Example: uuid "abc", 80, 80, Color.BLACK (-16777216) gives
        // "abc_thumb80_80_-16777216.png" under BASE_IMOJIS_DIR.
        return BASE_IMOJIS_DIR + uuid + THUMB_PREFIX + width + "_" + height + "_" + borderColor + PNG_EXT;
    }
    

    public static void deleteAll() {
        deleteFiles(BASE_IMOJIS_DIR);
    }

    public static void deleteFiles(String imojiPath) {
        if(new File(imojiPath).exists()) {
            // Removes the whole app files directory, not just imoji images. It waits for the
            // command and makes the directory again, as the database lock file and the next
            // user's images are written there right after (login, logout).
            String deleteCmd = "rm -r " + imojiPath;
            Runtime runtime = Runtime.getRuntime();
            try {
                // waitFor makes the removal finish before mkdirs recreates the directory.
                runtime.exec(deleteCmd).waitFor();
                new File(imojiPath).mkdirs();
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Result of saveImojiImage: ALREADY_SAVED when the thumb file existed, SAVED after a download,
     * FAILED when loading gave no bitmap or threw.
     */
    public static enum SaveStatus {
    	ALREADY_SAVED,
    	SAVED,
    	FAILED,
    }

    public static class EditorPayload {
    	public Bitmap mBitmap;
    	public Imoji mImoji;
    }

    /**
     * Maps an imoji id to the path or URL its cached bitmaps were loaded from; holds at most 1024
     * entries, and once an id is evicted, cache lookups for it go straight to disk.
     */
    public static class ImojiImageIdLookup {
        private static LruCache<String, String> sLookupTable;

        public static void put(String thumbId, String imojiUuid) {
            getCache().put(thumbId, imojiUuid);
        }

        public static String get(String thumbId) {
            return getCache().get(thumbId);
        }

        /**
         * Created lazily under the class lock so two threads cannot create separate tables; the
         * support LruCache synchronizes its own get and put.
         */
        private static synchronized LruCache<String, String> getCache() {
            if(sLookupTable == null) {
                sLookupTable = new LruCache<String, String>(1024);
            }

            return sLookupTable;
        }

    }

}
