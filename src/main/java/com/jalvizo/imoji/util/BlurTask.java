/*
 * Blurs a bitmap off the UI thread and hands the result to a Utils.OnBlurredRunnable.
 * doInBackground halves the first bitmap, runs RenderScript's intrinsic blur on it and scales it
 * back up; onPostExecute, on the UI thread, stores the result on the runnable and runs it.
 */
package com.jalvizo.imoji.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;

final class BlurTask extends AsyncTask<Bitmap, Void, Bitmap> {
    final Activity activity;
    final Utils.OnBlurredRunnable runnable;

    BlurTask(Activity activity, Utils.OnBlurredRunnable runnable) {
        super();
        this.activity = activity;
        this.runnable = runnable;
    }

    @Override
    protected Bitmap doInBackground(Bitmap... backgroundBitmap) {
        return blurBitmap(backgroundBitmap);
    }

    @Override
    protected void onPostExecute(Bitmap blurredBitmap) {
        deliverResult(blurredBitmap);
    }

    protected Bitmap blurBitmap(Bitmap... backgroundBitmap) {
        // Blurring at half size makes the fixed radius cover twice as much of the final image and
        // quarters the pixel work; a 1080x1920 input is blurred at 540x960. Odd sizes lose a
        // pixel: a width of 1081 becomes 540 and comes back as 1080.
        Bitmap bitmapToBlur = Bitmap.createScaledBitmap(backgroundBitmap[0],
                backgroundBitmap[0].getWidth() / 2,
                backgroundBitmap[0].getHeight() / 2, false);
        // ARGB_8888 matches the U8_4 element the blur script is created with below.
        Bitmap blurredBitmap = Bitmap.createBitmap(bitmapToBlur.getWidth(),
                bitmapToBlur.getHeight(), Bitmap.Config.ARGB_8888);
        // The activity serves only as the Context RenderScript needs.
        RenderScript renderScript = RenderScript.create(activity);
        Allocation input = Allocation.createFromBitmap(renderScript, bitmapToBlur,
                Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        Allocation output = Allocation.createFromBitmap(renderScript, blurredBitmap);

        ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript,
                Element.U8_4(renderScript));
        // 25 is the largest radius ScriptIntrinsicBlur accepts.
        scriptIntrinsicBlur.setRadius(25f);
        scriptIntrinsicBlur.setInput(input);
        scriptIntrinsicBlur.forEach(output);
        output.copyTo(blurredBitmap);
        // Every RenderScript object made in this call is destroyed before returning, so repeated
        // blurs do not keep native resources alive.
        scriptIntrinsicBlur.destroy();
        input.destroy();
        output.destroy();
        renderScript.destroy();
        return Bitmap.createScaledBitmap(blurredBitmap, blurredBitmap.getWidth() * 2,
                blurredBitmap.getHeight() * 2, false);
    }

    /**
     * Delivers the blurred image result to the runnable via the member field blurredBitmap.
     * Then calls runnable.run() so that the runnable works with the blurred bitmap on the UI thread
     */
    protected void deliverResult(Bitmap blurredBitmap) {
        runnable.blurredBitmap = blurredBitmap;
        runnable.run();
    }
}
