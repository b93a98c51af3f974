/*
 * Applies a softened mask to a bitmap built from dest using RenderScript. The mask is blurred,
 * passed through a contrast kernel, and then blended into that bitmap with a destination-in rule,
 * which keeps the bitmap's pixels scaled by the processed mask's alpha. The constructor builds
 * every allocation and script on one process-wide RenderScript context. smooth runs the pipeline
 * and then destroys those allocations, so each instance supports one smooth call.
 */
package com.jalvizo.imoji.renderscript;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlend;
import android.support.v8.renderscript.ScriptIntrinsicBlur;

import com.activeandroid.util.Log;
import com.jalvizo.imoji.ImojiApplication;
import com.jalvizo.imoji.ScriptC_contrast;

public class ImojiSmoother {
    /**
     * This context is created once, via double-checked locking in getRenderScript, and is shared
     * by all instances. Marking it volatile makes the published reference visible across threads.
     */
    private static volatile RenderScript sharedRenderScript;

    private final ScriptIntrinsicBlur blurScript;
    private final ScriptC_contrast contrastScript;
    private final ScriptIntrinsicBlend blendScript;

    private Allocation maskAllocation;
    private Allocation blurredAllocation;
    private Allocation contrastAllocation;
    private Allocation inputAllocation;

    private Bitmap result;


    public ImojiSmoother(Context context, Bitmap dest, Bitmap mask, int radius) {
        result = Bitmap.createBitmap(dest);

        sharedRenderScript = getRenderScript(context);

        inputAllocation = Allocation.createFromBitmap(sharedRenderScript, mask);
        // The blurred and contrast buffers take the mask's type and usage, so all three match
        // element for element.
        blurredAllocation = Allocation.createTyped(sharedRenderScript, inputAllocation.getType(), inputAllocation.getUsage());
        contrastAllocation = Allocation.createTyped(sharedRenderScript, inputAllocation.getType(), inputAllocation.getUsage());
        maskAllocation = Allocation.createFromBitmap(sharedRenderScript, result);

        blurScript = ScriptIntrinsicBlur.create(sharedRenderScript, Element.U8_4(sharedRenderScript));
        blurScript.setInput(inputAllocation);
        // The blur intrinsic accepts radii above 0 up to 25, so radius must lie in that range.
        blurScript.setRadius(radius);

        contrastScript = new ScriptC_contrast(sharedRenderScript);
        // Contrast scales with the blur radius; for example, radius 9 gives a contrast of 3.0.
        float contrast = radius/3.0f;
        contrastScript.setContrast(contrast);

        blendScript = ScriptIntrinsicBlend.create(sharedRenderScript, Element.U8_4(sharedRenderScript));

        Log.d("ImojiSmoother", "Created smoother with radius " + radius + " and contrast " + contrast);
    }

    private RenderScript getRenderScript(Context context) {
        if (sharedRenderScript == null) {
            // Locking on the application instance means concurrent constructors create at most one
            // context.
            synchronized (ImojiApplication.getInstance()) {
                if (sharedRenderScript == null) {
                    sharedRenderScript = RenderScript.create(context);
                }
            }
        }
        return sharedRenderScript;
    }

    public Bitmap smooth() {
        blurScript.forEach(blurredAllocation);

        contrastScript.applyContrast(blurredAllocation, contrastAllocation);

        // DstIn multiplies each pixel of maskAllocation, which holds result's pixels, by the alpha
        // of the contrasted mask.
        blendScript.forEachDstIn(contrastAllocation, maskAllocation);

        // The output must be copied back into the bitmap before the allocations below are
        // destroyed.
        maskAllocation.copyTo(result);
        // The shared RenderScript lives on; this smoother's allocations and scripts are freed.
        inputAllocation.destroy();
        blurredAllocation.destroy();
        contrastAllocation.destroy();
        maskAllocation.destroy();
        blurScript.destroy();
        blendScript.destroy();

        return result;
    }
}
