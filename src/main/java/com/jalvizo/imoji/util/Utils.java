/*
 * Static helpers shared across the app: lazily made singletons (Gson, Random, main-thread Handler,
 * the stored user), the messaging client's lifecycle, in-app message banners, drawables tinted
 * with the saved profile color, gallery saving, and launching the blur and recents tasks. The
 * cached user and the messaging client are shared static state: bindLayerClient reads the cached
 * user, so onUserVerified clears that cache before binding. Each drawable builder reads
 * ProfileUtils.getSavedProfileColor at call time, so a drawable reflects the color saved when it
 * was made. Background tasks go to AsyncTask.THREAD_POOL_EXECUTOR, so they run in parallel with
 * other tasks.
 */
package com.jalvizo.imoji.util;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.messaging.Message;
import com.jalvizo.imoji.events.Events;
import com.jalvizo.imoji.models.ImojiContact;
import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.jalvizo.imoji.ImojiApplication;
import com.jalvizo.imoji.ProfileUtils;
import com.jalvizo.imoji.analytics.ImojiAnalytics;
import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.models.Imoji;
import com.jalvizo.imoji.models.User;
import com.jalvizo.imoji.networking.ImojiApi;
import com.jalvizo.imoji.networking.response.FetchImojisResponse;
import com.jalvizo.imoji.networking.response.WebSearchResponse;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /**
     * Also used as the log tag by AddToRecentsTransaction.
     */
    static final String logTag = Utils.class.getSimpleName();
    public static final Random RANDOM = new Random();

    SimpleDateFormat dateFormat = new SimpleDateFormat();
    private static Gson gson;
    private static Random random;

    public Utils() {
    }

    /**
     * Made on the first call and reused by every later call.
     */
    public static Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    /**
     * Resources and Context come from the application instance, so callers need no Context of
     * their own.
     */
    public static Resources getResources() {
        return ImojiApplication.getInstance().getResources();
    }

    public static Context getContext() {
        return ImojiApplication.getInstance().getApplicationContext();
    }

    /**
     * Returns a random card color.
     * @return An ARGB color.
     */
    public static int pickCardColor() {
        // The color is picked uniformly by index; an empty card_colors array would make nextInt(0)
        // throw IllegalArgumentException.
        int[] colors = getResources().getIntArray(R.array.card_colors);
        return colors[getRandom().nextInt(colors.length)];
    }

    public static Random getRandom() {
        if (random == null) {
            random = new Random();
        }
        return random;
    }

    public static OkHttpClient getHttpClient() {
        return ImojiApplication.getInstance().getHttpClient();
    }

    private static volatile User currentUser;

    /**
     * Returns the current user, loading it from the database on first access. This method is
     * thread safe, but consumers should still avoid calling it on the UI thread.
     * @return The current {@link com.jalvizo.imoji.models.User}, or null if none is stored.
     */
    public static User getCurrentUser() {
        // Double-checked locking: the volatile field lets other threads see the loaded user, and
        // the lock on User.class lets only one thread run the query. A null result is not cached,
        // so while no user row exists every call queries again.
        if (currentUser == null) {
            synchronized (User.class) {
                if (currentUser == null) {
                    currentUser = new Select().from(User.class).executeSingle();
                }
            }
        }
        return currentUser;
    }

    /**
     * The next getCurrentUser call reloads the user from the database.
     */
    public static synchronized void clearCurrentUser() {
        currentUser = null;
    }

    /**
     * The messaging client, set once by bindLayerClient. Null while there is none: no verified
     * user yet.
     */
    private static volatile LayerClient layerClient;

    /**
     * Null until bindLayerClient has made a client.
     */
    public static LayerClient getLayerClient() {
        return layerClient;
    }

    public static boolean hasLayerClient() {
        return layerClient != null;
    }

    /**
     * Ready means a client exists and holds an authenticated session, so its conversations can be
     * read.
     */
    public static boolean isLayerClientReady() {
        return layerClient != null && layerClient.isAuthenticated();
    }

    /**
     * Makes the messaging client for a verified user, once: creates it with the app's listeners,
     * posts OnLayerBound and starts connecting. The connection listener then authenticates.
     */
    public static synchronized void bindLayerClient(Context context) {
        // The lock and this check make the client at most once; later calls return here even if
        // the stored user has changed.
        if (layerClient != null) {
            return;
        }
        User user = getCurrentUser();
        // With no stored or no verified user nothing is made, and a later call, as from
        // onUserVerified, can try again.
        if (user == null || !user.isVerified()) {
            return;
        }
        LayerClient client = LayerUtils.createLayerClient(context);
        // Assigned before the event is posted, so OnLayerBound subscribers already see
        // hasLayerClient return true.
        layerClient = client;
        EventBus.getDefault().post(new Events.Layer.OnLayerBound());
        client.connect();
    }

    /**
     * Called when the phone number has just been verified: the stored user changed, so the cached
     * one is dropped, and the messaging client can now be made.
     */
    public static void onUserVerified() {
        // Clearing first makes bindLayerClient's getCurrentUser reload the newly verified row;
        // with the old cached user it could still see an unverified user and return without
        // binding.
        clearCurrentUser();
        bindLayerClient(getContext());
    }

    /**
     * Shows an in-app banner for a message from someone else (sender name, unread count) in the
     * container with the given id. Tapping it hides the banner and calls the callback. May be
     * called off the main thread: the lookups run here, the views are built on parentView's thread.
     */
    public static void showMessageNotification(final Activity activity, Message message, final View parentView,
                                               final int containerId, final SendMessageCallback callback) {
        String senderId = message.getSentByUserId();
        User user = getCurrentUser();
        // Messages without a sender, or sent by the current user, show nothing; with no stored
        // user, any message that has a sender is shown.
        if (senderId == null || (user != null && senderId.equals(user.userId))) {
            return;
        }
        // Name and unread count are looked up on the calling thread, before posting, so the
        // Runnable only builds views; getLayerClient() is expected to be non-null here.
        final String senderName = ProfileUtils.getDisplayName(senderId, message.getConversation());
        final Integer unreadCount = getLayerClient().getUnreadMessageCount(message.getConversation());

        // Runs on the thread that owns parentView, where the views can be inflated and shown.
        parentView.post(new Runnable() {
            @Override
            public void run() {
                // The activity may have finished between posting and running; showing a banner on
                // it then is skipped.
                if (activity.isFinishing()) {
                    return;
                }
                View view = LayoutInflater.from(activity).inflate(R.layout.app_notification_panel, (ViewGroup) parentView, false);
                // The mask keeps the RGB bits and ANDs the alpha with 0x38: an opaque profile
                // color (alpha 0xFF) becomes alpha 0x38, about 22% opacity.
                view.findViewById(R.id.overlay).setBackgroundColor(ProfileUtils.getSavedProfileColor() & 0x38FFFFFF);
                ((TextView) view.findViewById(R.id.tv_notif_message)).setText(senderName);
                ((TextView) view.findViewById(R.id.tv_notif_message_subtitle)).setText(activity.getString(R.string.sent_you_a_message));
                ((TextView) view.findViewById(R.id.tv_badge)).setText(String.valueOf(unreadCount));

                // The banner stays for 5000 ms unless tapped.
                final Crouton crouton = Crouton.make(activity, view, containerId,
                        new Configuration.Builder().setDuration(5000).build());
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hidden first, then the callback runs, so the banner is gone before the
                        // callback acts.
                        crouton.hide();
                        callback.onMessageSent();
                    }
                });
                crouton.show();
            }
        });
    }

    public static int getActionBarSize(Context context) {
        final TypedValue value = new TypedValue();
        // Resolves the theme's actionBarSize attribute to pixels; a theme without it gives 0.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data,context.getResources().getDisplayMetrics());
        } else {
            return 0;
        }
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform's status bar dimension by name; getIdentifier returns 0 when it is
        // absent, and the height is then 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * A StateListDrawable uses the first added entry whose states match, so pressed wins over
     * focused and the rest, and the empty set added last is the default.
     */
    public static StateListDrawable createStateColorDrawable() {
        StateListDrawable drawable = new StateListDrawable();
        Resources resources = getResources();
        drawable.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable(resources.getColor(R.color.black_overlay)));
        drawable.addState(new int[]{android.R.attr.state_focused},
                new ColorDrawable(ProfileUtils.getSavedProfileColor() & 0xb0ffffff));
        drawable.addState(new int[]{android.R.attr.checkable},
                new ColorDrawable(resources.getColor(R.color.black_overlay)));
        drawable.addState(new int[]{android.R.attr.state_checked},
                new ColorDrawable(ProfileUtils.getSavedProfileColor()));
        drawable.addState(new int[]{android.R.attr.state_selected},
                new ColorDrawable(ProfileUtils.getSavedProfileColor()));
        drawable.addState(new int[]{android.R.attr.state_activated},
                new ColorDrawable(ProfileUtils.getSavedProfileColor()));
        drawable.addState(new int[]{},
                new ColorDrawable(ProfileUtils.getSavedProfileColor()));

        return drawable;
    }

    /**
     * states and colors are paired by index and added in order, so the first matching state wins;
     * a colors array shorter than states throws ArrayIndexOutOfBoundsException.
     */
    public static StateListDrawable createStateListDrawable(int[] states, int[] colors) {
        StateListDrawable drawable = new StateListDrawable();
        for (int i = 0; i < states.length; i++) {
            ColorDrawable colorDrawable = new ColorDrawable(colors[i]);
            drawable.addState(new int[] {states[i]}, colorDrawable);
        }
        return drawable;
    }

    public static int getDimenPixelSize(int id) {
        return getResources().getDimensionPixelSize(id);
    }

    /**
     * Builds four concentric ovals, innermost first; the pressed and normal versions share the
     * three outline layers and differ only in fill color.
     */
    public static Drawable createCircleButtonDrawable() {
        GradientDrawable fillDrawable= new GradientDrawable();
        fillDrawable.setShape(GradientDrawable.OVAL);
        fillDrawable.setColor(ProfileUtils.getSavedProfileColor());
        fillDrawable.setDither(true);
        fillDrawable.setBounds(0,0,140,140);

        GradientDrawable blackOutlineDrawable = new GradientDrawable();
        blackOutlineDrawable.setShape(GradientDrawable.OVAL);
        blackOutlineDrawable.setStroke(4, Color.parseColor("#CC000000"));
        blackOutlineDrawable.setDither(true);
        blackOutlineDrawable.setBounds(0, 0, 148, 148);

        GradientDrawable whiteOutlineDrawable = new GradientDrawable();
        whiteOutlineDrawable.setShape(GradientDrawable.OVAL);
        whiteOutlineDrawable.setStroke(6, Color.WHITE);
        whiteOutlineDrawable.setDither(true);
        whiteOutlineDrawable.setBounds(0, 0, 160, 160);

        GradientDrawable faintBlackOutlineDrawable = new GradientDrawable();
        faintBlackOutlineDrawable.setShape(GradientDrawable.OVAL);
        faintBlackOutlineDrawable.setStroke(1, Color.parseColor("#66000000"));
        faintBlackOutlineDrawable.setDither(true);
        faintBlackOutlineDrawable.setBounds(0, 0, 162, 162);

        // Insets nest the layers: fill inset 11, 4-pixel black ring inset 7, 6-pixel white ring
        // inset 1, 1-pixel faint ring at the edge. In a 162-pixel box the fill spans 162 - 2*11 =
        // 140 pixels.
        LayerDrawable normalDrawable = new LayerDrawable(new Drawable[]{fillDrawable, blackOutlineDrawable,
                whiteOutlineDrawable, faintBlackOutlineDrawable});
        normalDrawable.setLayerInset(3, 0,0,0,0);
        normalDrawable.setLayerInset(2, 1,1,1,1);
        normalDrawable.setLayerInset(1, 7,7,7,7);
        normalDrawable.setLayerInset(0, 11,11,11,11);

        fillDrawable= new GradientDrawable();
        fillDrawable.setShape(GradientDrawable.OVAL);
        fillDrawable.setColor(getResources().getColor(R.color.black_overlay));
        fillDrawable.setDither(true);
        fillDrawable.setBounds(0,0,140,140);

        LayerDrawable pressedDrawable = new LayerDrawable(new Drawable[]{fillDrawable, blackOutlineDrawable,
                whiteOutlineDrawable, faintBlackOutlineDrawable});
        pressedDrawable.setLayerInset(3, 0,0,0,0);
        pressedDrawable.setLayerInset(2, 1,1,1,1);
        pressedDrawable.setLayerInset(1, 7,7,7,7);
        pressedDrawable.setLayerInset(0, 11,11,11,11);

        final StateListDrawable stateDrawable = new StateListDrawable();

        stateDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        stateDrawable.addState(new int[]{}, normalDrawable);

        return stateDrawable;
    }

    /**
     * Returns null when the resource is not a BitmapDrawable.
     */
    public static Drawable createPressedDrawable(int resourceId, int bgColor) {
        Drawable normalDrawable = getResources().getDrawable(resourceId);
        Drawable pressedDrawable = null;
        StateListDrawable stateListDrawable = null;
        if (normalDrawable instanceof BitmapDrawable) {
            // A mutable copy gives the pressed state its own BitmapDrawable, so the color filter
            // below does not affect normalDrawable.
            Bitmap mutableBitmap = ((BitmapDrawable)normalDrawable).getBitmap()
                    .copy(Bitmap.Config.ARGB_8888, true);
            pressedDrawable = new BitmapDrawable(
                    getResources(), mutableBitmap);
            // SRC_IN paints the overlay color only where the bitmap has alpha, turning the image
            // into a dark silhouette while pressed.
            pressedDrawable.setColorFilter(getResources().getColor(R.color.black_overlay),
                    PorterDuff.Mode.SRC_IN);
            stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            stateListDrawable.addState(new int[]{}, normalDrawable);
        }

        return stateListDrawable;
    }

    public static Drawable createRoundedCardDrawable() {
        GradientDrawable normalDrawable = new GradientDrawable();
        // The mask caps the fill's alpha at 0xb3: an opaque profile color shows at 179 of 255,
        // about 70%.
        normalDrawable.setColor(ProfileUtils.getSavedProfileColor() & 0xb3ffffff);
        normalDrawable.setCornerRadius(getDimenPixelSize(R.dimen.dim_8dp));
        normalDrawable.setShape(GradientDrawable.RECTANGLE);
        GradientDrawable faintBlackOutlineDrawable = new GradientDrawable();
        faintBlackOutlineDrawable.setCornerRadius(getDimenPixelSize(R.dimen.dim_8dp));
        faintBlackOutlineDrawable.setStroke(getDimenPixelSize(R.dimen.dim_0_5dp), 0x66000000);
        GradientDrawable colorOutlineDrawable = new GradientDrawable();
        colorOutlineDrawable.setStroke(getDimenPixelSize(R.dimen.dim_1dp), ProfileUtils.getSavedProfileColor());
        colorOutlineDrawable.setCornerRadius(getDimenPixelSize(R.dimen.dim_8dp));

        LayerDrawable drawable = new LayerDrawable(new Drawable[]{normalDrawable, colorOutlineDrawable, faintBlackOutlineDrawable});
        // Layers nest from the edge in: faint 0.5dp outline, 1dp profile-color outline inset
        // 0.5dp, fill inset 1.5dp. At a density of 2 that is insets of 0, 1 and 3 pixels.
        int offset = getDimenPixelSize(R.dimen.dim_0_5dp);
        int extendedOffset = offset + getDimenPixelSize(R.dimen.dim_1dp);
        drawable.setLayerInset(2, 0,0,0,0);
        drawable.setLayerInset(1, offset,offset,offset,offset);
        drawable.setLayerInset(0, extendedOffset,extendedOffset,extendedOffset,extendedOffset);
        return drawable;
    }

    /**
     * Both states share a 2dp black border and 8dp corners; pressed fills with black_overlay,
     * otherwise with the profile color.
     */
    public static Drawable createBorderedButtonDrawable() {
        final StateListDrawable stateDrawable = new StateListDrawable();
        GradientDrawable pressedDrawable = new GradientDrawable();
        pressedDrawable.setColor(getResources().getColor(R.color.black_overlay));
        pressedDrawable.setStroke(getDimenPixelSize(R.dimen.dim_2dp), Color.BLACK);
        pressedDrawable.setCornerRadius(getDimenPixelSize(R.dimen.dim_8dp));
        pressedDrawable.setShape(GradientDrawable.RECTANGLE);
        stateDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);

        GradientDrawable blackOutlineDrawable = new GradientDrawable();
        blackOutlineDrawable.setColor(ProfileUtils.getSavedProfileColor());
        blackOutlineDrawable.setStroke(getDimenPixelSize(R.dimen.dim_2dp), Color.BLACK);
        blackOutlineDrawable.setCornerRadius(getDimenPixelSize(R.dimen.dim_8dp));
        blackOutlineDrawable.setShape(GradientDrawable.RECTANGLE);
        stateDrawable.addState(new int[] {}, blackOutlineDrawable);

        return stateDrawable;
    }

    /**
     * Keeps every setting of the given style and only sets its height to the 56dp dimension.
     */
    public static Style createToastStyle(Style style) {
        return new Style.Builder(style)
                .setHeightDimensionResId(R.dimen.dim_56dp)
                .build();
    }

    public static boolean saveImojiToGallery(Context context, Imoji imoji) throws IOException {
        // Picasso's get() loads synchronously and throws if called on the main thread, so this
        // method must run in the background.
        Bitmap bitmap = Picasso.with(context)
                .load(imoji.url)
                .transform(new WatermarkTransform(context))
                .get();
        File photo = MediaUtils.createGalleryFile();
        boolean result = false;

        // Returns false when no gallery file could be made or the bitmap is null; an IOException
        // from loading or writing propagates to the caller.
        if (photo != null && bitmap != null) {
            FileOutputStream stream = new FileOutputStream(photo);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            } finally {
                // Closed in finally, so the stream is released even when compress throws.
                stream.close();
            }
            MediaUtils.addToGallery(context, photo);
            JSONObject object = new JSONObject();
            try {
                object.put("imoji_id", imoji.getAnImojiId());
            } catch (JSONException e) {
                // A failed put only prints the stack trace; the event is still tracked with
                // whatever the object holds.
                e.printStackTrace();
            }
            ImojiAnalytics.getMixpanel().track("imojiSaveToGallery", object);
            result = true;
        }

        return result;
    }

    public static boolean saveImojisToGallery(Context context, Set<Imoji> imojis) throws IOException {
        List<String> imojiIds = new ArrayList<String>();
        for (Imoji imoji : imojis) {
            imojiIds.add(imoji.getAnImojiId());
        }

        // The imojis are fetched again by id and the returned results are the ones saved.
        FetchImojisResponse response = ImojiApi.fetchImojis(imojiIds);
        boolean result = false;
        if (response != null && response.isSuccess()) {
            result = true;
            for (Imoji imoji : response.results.values()) {
                // The result is true only if the fetch succeeded and every save returned true; a
                // successful fetch with no results gives true. &= still calls saveImojiToGallery
                // for each result after a false.
                result &= saveImojiToGallery(context, imoji);
            }
        }

        return result;
    }

    public static void blurActivityBackground(Activity activity, final OnBlurredRunnable runnable) {
        // The root view's drawing cache gives a bitmap of the whole window; this must run on the
        // UI thread because it reads views, while the blur itself runs on the pool.
        activity.findViewById(android.R.id.content).getRootView().setDrawingCacheEnabled(true);
        Bitmap backgroundBitmap = activity.findViewById(android.R.id.content).getRootView()
                .getDrawingCache();
        final BlurTask task = new BlurTask(activity, runnable);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, backgroundBitmap);
    }

    public static void addImojiToRecents(Imoji imoji) {
        final AddToRecentsTask task = new AddToRecentsTask(imoji);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static Handler mainHandler;

    /** A handler on the main thread, for posting UI work from background threads. */
    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * Content uri of a gallery item. mediaType is MediaStore's MEDIA_TYPE column: 1 (image) or
     * 3 (video).
     */
    public static Uri getMediaUri(long mediaId, int mediaType) {
        // Any mediaType other than video, including 1, gets the images URI.
        Uri base = (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
                ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        return ContentUris.withAppendedId(base, mediaId);
    }

    /** The most memory, in bytes, the VM will try to use. */
    public static long getMaxMemory() {
        return Runtime.getRuntime().maxMemory();
    }

    /** An in-memory cache gets an eighth of the given memory, in bytes. */
    public static int computeCacheSize(long maxMemory) {
        // A 256 MB limit gives 32 MB (33554432 bytes); when maxMemory reports Long.MAX_VALUE for
        // no limit, the cast is kept in range by clamping to Integer.MAX_VALUE.
        return (int) Math.min(maxMemory / 8, Integer.MAX_VALUE);
    }

    /**
     * Background of an imoji grid cell: clear, darkened while pressed, and the profile color when
     * checked or selected.
     */
    public static StateListDrawable createImojiBackground() {
        int profileColor = ProfileUtils.getSavedProfileColor();
        // The trailing 0 ends its state spec at once, so that entry matches any state and acts as
        // the transparent default.
        return createStateListDrawable(new int[]{
                        android.R.attr.state_pressed,
                        android.R.attr.state_checked,
                        android.R.attr.state_selected,
                        0},
                new int[]{
                        getResources().getColor(R.color.black_overlay),
                        profileColor,
                        profileColor,
                        Color.TRANSPARENT});
    }

    /**
     * Drops the web search result still held by the bus, so only the response to the request
     * about to be sent is shown (also after the screen is recreated).
     */
    public static void prepareRequest() {
        EventBus.getDefault().removeStickyEvent(WebSearchResponse.class);
    }

    /**
     * Joins the key fragments below in a fixed order.
     **/

    public static String joinParts() {
        // The fragment methods are named out of sequence; the result is C, A, E, D, F, B
        // concatenated in that order.
        return fragmentC() + fragmentA() + fragmentE() + fragmentD() + fragmentF() + fragmentB();
    }

    private static String fragmentA() {
        return "SECRET_PART_2_";
    }
    private static String fragmentB() {
        return "SECRET_PART_6";
    }
    private static String fragmentC() {
        return "YOUR_SECRET_PART_1_";
    }
    private static String fragmentD() {
        return "SECRET_PART_4_";
    }
    private static String fragmentE() {
        return "SECRET_PART_3_";
    }
    private static String fragmentF() {
        return "SECRET_PART_5_";
    }

    /**
     * BlurTask sets blurredBitmap on the UI thread just before calling run, so subclasses read the
     * field inside run.
     */
    public static abstract class OnBlurredRunnable implements Runnable {
        public Bitmap blurredBitmap;
    }
}
