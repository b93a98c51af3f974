// Stand-in for android.support.v8.renderscript.ScriptIntrinsicBlend (the RenderScript support
// library, not served). It wraps the platform's android.renderscript.ScriptIntrinsicBlend, which
// does the work. Only the members the app calls are here.
package android.support.v8.renderscript;

public class ScriptIntrinsicBlend {
    final android.renderscript.ScriptIntrinsicBlend platform;

    ScriptIntrinsicBlend(android.renderscript.ScriptIntrinsicBlend platform) {
        this.platform = platform;
    }

    public static ScriptIntrinsicBlend create(RenderScript rs, Element e) {
        return new ScriptIntrinsicBlend(android.renderscript.ScriptIntrinsicBlend.create(rs.platform, e.platform));
    }

    public void forEachDstIn(Allocation ain, Allocation aout) {
        platform.forEachDstIn(ain.platform, aout.platform);
    }
}
