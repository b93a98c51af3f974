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

    static {
        dimen48dp = Utils.getResources().getDimensionPixelSize(R.dimen.dim_48dp);
        dimen80dp = Utils.getResources().getDimensionPixelSize(R.dimen.dim_80dp);

        WindowManager wm = (WindowManager) ImojiApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        displayMetrics = metrics;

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
