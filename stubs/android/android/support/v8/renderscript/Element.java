// Stand-in for android.support.v8.renderscript.Element (the RenderScript support library, not
// served). The app only uses U8_4, four unsigned bytes per pixel, which is what every
// Allocation here holds. Only the members the app calls are here.
package android.support.v8.renderscript;

public class Element {

    Element() {
    }

    public static Element U8_4(RenderScript rs) {
        return new Element();
    }
}
