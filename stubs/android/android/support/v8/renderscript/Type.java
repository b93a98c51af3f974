// Stand-in for android.support.v8.renderscript.Type (the RenderScript support library, not
// served). It wraps the platform's android.renderscript.Type. Only the members the app calls are
// here.
package android.support.v8.renderscript;

public class Type {
    final android.renderscript.Type platform;

    Type(android.renderscript.Type platform) {
        this.platform = platform;
    }

    public int getX() {
        return platform.getX();
    }

    public int getY() {
        return platform.getY();
    }
}
