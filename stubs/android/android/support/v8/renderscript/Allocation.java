// Stand-in for android.support.v8.renderscript.Allocation (the RenderScript support library, not
// served). It wraps the platform's android.renderscript.Allocation, which does the work. Only the
// members the app calls are here.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

public class Allocation {
    public static final int USAGE_SCRIPT = android.renderscript.Allocation.USAGE_SCRIPT;

    public enum MipmapControl {
        MIPMAP_NONE(android.renderscript.Allocation.MipmapControl.MIPMAP_NONE);

        final android.renderscript.Allocation.MipmapControl platform;

        MipmapControl(android.renderscript.Allocation.MipmapControl platform) {
            this.platform = platform;
        }
    }

    final android.renderscript.Allocation platform;

    Allocation(android.renderscript.Allocation platform) {
        this.platform = platform;
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        return new Allocation(android.renderscript.Allocation.createFromBitmap(rs.platform, bitmap));
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap, MipmapControl mips, int usage) {
        return new Allocation(android.renderscript.Allocation.createFromBitmap(rs.platform, bitmap, mips.platform, usage));
    }

    public static Allocation createTyped(RenderScript rs, Type type, int usage) {
        return new Allocation(android.renderscript.Allocation.createTyped(rs.platform, type.platform, usage));
    }

    public Type getType() {
        return new Type(platform.getType());
    }

    public int getUsage() {
        return platform.getUsage();
    }

    public void copyTo(Bitmap bitmap) {
        platform.copyTo(bitmap);
    }

    public void copyFrom(Bitmap bitmap) {
        platform.copyFrom(bitmap);
    }
}
