// Stand-in for android.support.v8.renderscript.RenderScript (the RenderScript support library,
// not served). The host JVM has no RenderScript runtime, so the context is a plain handle and the
// allocations and intrinsics do their work in Java. Only the members the app calls are here.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {

    RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    /** Nothing to free: the host JVM's garbage collector owns the memory. */
    public void destroy() {
    }
}
