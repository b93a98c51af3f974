// Stand-in for android.support.v8.renderscript.ScriptIntrinsicBlur (the RenderScript support
// library, not served). It wraps the platform's android.renderscript.ScriptIntrinsicBlur, which
// does the work. Only the members the app calls are here.
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {
    final android.renderscript.ScriptIntrinsicBlur platform;

    ScriptIntrinsicBlur(android.renderscript.ScriptIntrinsicBlur platform) {
        this.platform = platform;
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        return new ScriptIntrinsicBlur(android.renderscript.ScriptIntrinsicBlur.create(rs.platform, e.platform));
    }

    public void setInput(Allocation in) {
        platform.setInput(in.platform);
    }

    public void setRadius(float radius) {
        platform.setRadius(radius);
    }

    public void forEach(Allocation out) {
        platform.forEach(out.platform);
    }
}
