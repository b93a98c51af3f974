// Stand-in for android.support.v8.renderscript.Element (the RenderScript support library, not
// served). It wraps the platform's android.renderscript.Element. Only the members the app calls
// are here.
package android.support.v8.renderscript;

public class Element {
    final android.renderscript.Element platform;

    Element(android.renderscript.Element platform) {
        this.platform = platform;
    }

    public static Element U8_4(RenderScript rs) {
        return new Element(android.renderscript.Element.U8_4(rs.platform));
    }
}
