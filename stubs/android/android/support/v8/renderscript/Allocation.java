// Stand-in for android.support.v8.renderscript.Allocation (the RenderScript support library, not
// served). The host JVM has no RenderScript runtime, so an allocation is a Java array of pixels:
// one int per U8_4 cell, premultiplied like the bytes RenderScript copies out of a bitmap, alpha
// in the top byte, then red, green and blue. Only the members the app calls are here.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

public class Allocation {
    public static final int USAGE_SCRIPT = 0x0001;

    public enum MipmapControl {
        MIPMAP_NONE
    }

    final Type type;
    final int usage;
    final int[] data;

    Allocation(Type type, int usage) {
        this.type = type;
        this.usage = usage;
        this.data = new int[type.x * type.y];
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        return createFromBitmap(rs, bitmap, MipmapControl.MIPMAP_NONE, USAGE_SCRIPT);
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap, MipmapControl mips, int usage) {
        Allocation allocation = new Allocation(new Type(bitmap.getWidth(), bitmap.getHeight()), usage);
        allocation.copyFrom(bitmap);
        return allocation;
    }

    public static Allocation createTyped(RenderScript rs, Type type, int usage) {
        return new Allocation(new Type(type.x, type.y), usage);
    }

    /** Nothing to free: the host JVM's garbage collector owns the memory. */
    public void destroy() {
    }

    public Type getType() {
        return type;
    }

    public int getUsage() {
        return usage;
    }

    public void copyTo(Bitmap bitmap) {
        checkSize(bitmap);
        int[] colors = new int[data.length];
        for (int i = 0; i < data.length; i++) {
            colors[i] = unpremultiply(data[i]);
        }
        bitmap.setPixels(colors, 0, type.x, 0, 0, type.x, type.y);
    }

    public void copyFrom(Bitmap bitmap) {
        checkSize(bitmap);
        bitmap.getPixels(data, 0, type.x, 0, 0, type.x, type.y);
        for (int i = 0; i < data.length; i++) {
            data[i] = premultiply(data[i]);
        }
    }

    /** Copies the cells out as a U8_4 kernel sees them, four bytes each: red, green, blue, alpha. */
    public void copyTo(byte[] d) {
        for (int i = 0; i < data.length; i++) {
            d[i * 4] = (byte) (data[i] >> 16);
            d[i * 4 + 1] = (byte) (data[i] >> 8);
            d[i * 4 + 2] = (byte) data[i];
            d[i * 4 + 3] = (byte) (data[i] >>> 24);
        }
    }

    /** Replaces the cells with the given ones, four bytes each in the order copyTo gives. */
    public void copyFrom(byte[] d) {
        for (int i = 0; i < data.length; i++) {
            data[i] = (d[i * 4 + 3] & 0xff) << 24 | (d[i * 4] & 0xff) << 16 | (d[i * 4 + 1] & 0xff) << 8 | (d[i * 4 + 2] & 0xff);
        }
    }

    private void checkSize(Bitmap bitmap) {
        if (bitmap.getWidth() != type.x || bitmap.getHeight() != type.y) {
            throw new IllegalArgumentException("bitmap is " + bitmap.getWidth() + "x" + bitmap.getHeight()
                    + ", allocation is " + type.x + "x" + type.y);
        }
    }

    static int premultiply(int color) {
        int a = color >>> 24;
        if (a == 255) {
            return color;
        }
        int r = ((color >> 16) & 0xff) * a, g = ((color >> 8) & 0xff) * a, b = (color & 0xff) * a;
        return (a << 24) | ((r + 127) / 255 << 16) | ((g + 127) / 255 << 8) | ((b + 127) / 255);
    }

    static int unpremultiply(int cell) {
        int a = cell >>> 24;
        if (a == 255) {
            return cell;
        }
        if (a == 0) {
            return 0;
        }
        int r = Math.min(255, (((cell >> 16) & 0xff) * 255 + a / 2) / a);
        int g = Math.min(255, (((cell >> 8) & 0xff) * 255 + a / 2) / a);
        int b = Math.min(255, ((cell & 0xff) * 255 + a / 2) / a);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
