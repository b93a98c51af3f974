// Stand-in for android.support.v8.renderscript.Type (the RenderScript support library, not
// served): the size of a two-dimensional allocation. Only the members the app calls are here.
package android.support.v8.renderscript;

public class Type {
    final int x;
    final int y;

    Type(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
