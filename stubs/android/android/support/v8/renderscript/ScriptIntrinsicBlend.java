// Stand-in for android.support.v8.renderscript.ScriptIntrinsicBlend (the RenderScript support
// library, not served). The blend is done in Java on the allocations' premultiplied cells. Only
// the members the app calls are here.
package android.support.v8.renderscript;

public class ScriptIntrinsicBlend {

    ScriptIntrinsicBlend() {
    }

    public static ScriptIntrinsicBlend create(RenderScript rs, Element e) {
        return new ScriptIntrinsicBlend();
    }

    /** Nothing to free: the host JVM's garbage collector owns the memory. */
    public void destroy() {
    }

    /** Destination in: dst = dst * src.a, on every channel of aout, with ain as the source. */
    public void forEachDstIn(Allocation ain, Allocation aout) {
        int[] src = ain.data;
        int[] dst = aout.data;
        for (int i = 0; i < dst.length; i++) {
            int sa = src[i] >>> 24;
            int d = dst[i];
            dst[i] = (scale(d >>> 24, sa) << 24) | (scale((d >> 16) & 0xff, sa) << 16)
                    | (scale((d >> 8) & 0xff, sa) << 8) | scale(d & 0xff, sa);
        }
    }

    private static int scale(int channel, int alpha) {
        return (channel * alpha + 127) / 255;
    }
}
