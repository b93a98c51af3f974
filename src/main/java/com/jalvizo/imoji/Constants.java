package com.jalvizo.imoji;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.util.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * App-wide values computed once, when the class is first used. ImojiApplication.getInstance() must
 * already be set by then, so nothing may touch this class before the application's onCreate.
 */
public class Constants {

    public final static String domain = Utils.getResources().getString(R.string.domain);
    public final static String apiVersionPath = "/v2";

    public final static String syncAccountLabel = Utils.getResources().getString(R.string.sync_account_label);

    public final static DisplayMetrics displayMetrics;
    /**
     * Screen size in pixels, independent of orientation. For example, a 1080x1920 display gives
     * shorterSide 1080 and longerSide 1920 in either rotation.
     */
    public static int longerSide;
    public static int shorterSide;
    public final static int dimen48dp;
    public final static int dimen80dp;

    /** Display size in pixels in the orientation the app had when this class loaded. */
    public final static int SCREEN_WIDTH;
    public final static int SCREEN_HEIGHT;
    /** Side of an imoji that stands alone in a message list row (drawn with a white outline). */
    public final static int MESSAGE_LIST_SIZE;
    /** Side of an imoji inline with message text (drawn with a black outline). */
    public final static int INLINE_TEXT_SIZE;
    public final static int MESSAGE_LIST_LINE_PADDING;
    public final static int INLINE_TEXT_LINE_PADDING;
    /** The image service warms its cache at these sizes, so the message sizes above match them. */
    public final static int WHITE_OUTLINE_IMAGE_SIZE;
    public final static int BLACK_OUTLINE_IMAGE_SIZE;
    /** Largest image a cached message spannable holds. */
    public final static int IMAGE_WIDTH;
    public final static int IMAGE_HEIGHT;
    /** Line height of the compose box; imojis typed into it are scaled to fit this square. */
    public final static int LINE_HEIGHT;
    /** Side of a contact photo shown inline in a recipients box. */
    public final static int INLINE_IMAGE_SIZE;
    public final static int PROFILE_IMAGE_SIZE;
    /** Box a photo or video thumbnail in a message is scaled into. */
    public final static int MEDIA_MAX_WIDTH;
    public final static int MEDIA_MAX_HEIGHT;
    /** How far below its place the conversation view starts before it slides up. */
    public final static int SLIDE_IN_OFFSET;
    public final static String ACCOUNT_TYPE = "com.jalvizo.imoji";
    /** Name of the sync account that AccountUtils creates, shown under the app's label. */
    public final static String ACCOUNT_NAME = syncAccountLabel;

    static {
        dimen48dp = Utils.getResources().getDimensionPixelSize(R.dimen.dim_48dp);
        dimen80dp = Utils.getResources().getDimensionPixelSize(R.dimen.dim_80dp);

        WindowManager wm = (WindowManager) ImojiApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        displayMetrics = metrics;
        SCREEN_WIDTH = metrics.widthPixels;
        SCREEN_HEIGHT = metrics.heightPixels;
        WHITE_OUTLINE_IMAGE_SIZE = dimen80dp;
        BLACK_OUTLINE_IMAGE_SIZE = dimen48dp;
        MESSAGE_LIST_SIZE = WHITE_OUTLINE_IMAGE_SIZE;
        INLINE_TEXT_SIZE = BLACK_OUTLINE_IMAGE_SIZE;
        MESSAGE_LIST_LINE_PADDING = Utils.getResources().getDimensionPixelSize(R.dimen.dim_8dp);
        INLINE_TEXT_LINE_PADDING = Utils.getResources().getDimensionPixelSize(R.dimen.dim_4dp);
        IMAGE_WIDTH = MESSAGE_LIST_SIZE;
        IMAGE_HEIGHT = MESSAGE_LIST_SIZE;
        LINE_HEIGHT = Utils.getResources().getDimensionPixelSize(R.dimen.dim_36dp);
        INLINE_IMAGE_SIZE = Utils.getResources().getDimensionPixelSize(R.dimen.dim_30dp);
        PROFILE_IMAGE_SIZE = dimen48dp;
        MEDIA_MAX_WIDTH = SCREEN_WIDTH * 2 / 3;
        MEDIA_MAX_HEIGHT = SCREEN_HEIGHT / 2;
        SLIDE_IN_OFFSET = SCREEN_HEIGHT / 3;

        int w, h;
        Point size = new Point();
        if (Build.VERSION.SDK_INT >= 17) {
            // getRealSize includes system decorations such as the navigation bar, unlike getSize.
            wm.getDefaultDisplay().getRealSize(size);
            if (size.x > size.y) {
                w = size.x;
                h = size.y;
                longerSide = w;
                shorterSide = h;
            } else {
                w = size.x;
                h = size.y;
                longerSide = h;
                shorterSide = w;
            }
        } else {
            // The raw size methods are hidden before API 17, so they are called through reflection.
            try {
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                w = (Integer) mGetRawW.invoke(wm.getDefaultDisplay());
                h = (Integer) mGetRawH.invoke(wm.getDefaultDisplay());
                // A -1 from either raw method is treated as unavailable, and the usable size is
                // taken instead.
                if (w == -1 || h == -1) {
                    wm.getDefaultDisplay().getSize(size);
                    w = size.x;
                    h = size.y;
                }
            } catch (NoSuchMethodException e) {
                // Each reflection failure falls back to getSize, which can leave out system bars.
                // The sides may then be smaller than the physical screen.
                e.printStackTrace();
                wm.getDefaultDisplay().getSize(size);
                w = size.x;
                h = size.y;
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                wm.getDefaultDisplay().getSize(size);
                w = size.x;
                h = size.y;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                wm.getDefaultDisplay().getSize(size);
                w = size.x;
                h = size.y;
            }
            if (w > h) {
                longerSide = w;
                shorterSide = h;
            } else {
                longerSide = h;
                shorterSide = w;
            }


        }

        Log.d("density", ""+ Constants.displayMetrics.densityDpi + " screen: " + Constants.shorterSide + "x" + Constants.longerSide);
    }
}
