// Stand-in for android.support.v8.renderscript.RenderScript (the RenderScript support library,
// not served). It wraps the platform's android.renderscript.RenderScript, which does the work.
// Only the members the app calls are here.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {
    final android.renderscript.RenderScript platform;

    RenderScript(android.renderscript.RenderScript platform) {
        this.platform = platform;
    }

    public static RenderScript create(Context context) {
        return new RenderScript(android.renderscript.RenderScript.create(context));
    }
}
