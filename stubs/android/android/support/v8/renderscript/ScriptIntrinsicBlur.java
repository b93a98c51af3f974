// Stand-in for android.support.v8.renderscript.ScriptIntrinsicBlur (the RenderScript support
// library, not served). A Gaussian blur done in Java on the allocations' premultiplied cells: the
// kernel spans ceil(radius) cells each side with sigma = 0.4 * radius + 0.6, is applied across the
// rows and then down the columns, and repeats the edge cells past the border. Only the members the
// app calls are here.
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {
    private Allocation input;
    private float radius = 5f;

    ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        return new ScriptIntrinsicBlur();
    }

    /** Nothing to free: the host JVM's garbage collector owns the memory. */
    public void destroy() {
    }

    public void setInput(Allocation in) {
        input = in;
    }

    /** The radius in cells, 0 < radius <= 25 as in the library. */
    public void setRadius(float radius) {
        if (radius <= 0 || radius > 25) {
            throw new IllegalArgumentException("blur radius must be above 0 and at most 25: " + radius);
        }
        this.radius = radius;
    }

    public void forEach(Allocation out) {
        int width = input.type.x;
        int height = input.type.y;
        int reach = (int) Math.ceil(radius);
        float[] weights = weights(reach);

        // Rows into a float buffer of four channels per cell, then columns into out.
        float[] rows = new float[width * height * 4];
        int[] in = input.data;
        for (int y = 0; y < height; y++) {
            int line = y * width;
            for (int x = 0; x < width; x++) {
                float a = 0, r = 0, g = 0, b = 0;
                for (int k = -reach; k <= reach; k++) {
                    int c = in[line + Math.max(0, Math.min(width - 1, x + k))];
                    float w = weights[k + reach];
                    a += w * (c >>> 24);
                    r += w * ((c >> 16) & 0xff);
                    g += w * ((c >> 8) & 0xff);
                    b += w * (c & 0xff);
                }
                int o = (line + x) * 4;
                rows[o] = a;
                rows[o + 1] = r;
                rows[o + 2] = g;
                rows[o + 3] = b;
            }
        }
        int[] result = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float a = 0, r = 0, g = 0, b = 0;
                for (int k = -reach; k <= reach; k++) {
                    int o = (Math.max(0, Math.min(height - 1, y + k)) * width + x) * 4;
                    float w = weights[k + reach];
                    a += w * rows[o];
                    r += w * rows[o + 1];
                    g += w * rows[o + 2];
                    b += w * rows[o + 3];
                }
                result[y * width + x] = (channel(a) << 24) | (channel(r) << 16) | (channel(g) << 8) | channel(b);
            }
        }
        System.arraycopy(result, 0, out.data, 0, result.length);
    }

    private float[] weights(int reach) {
        float sigma = 0.4f * radius + 0.6f;
        float[] weights = new float[2 * reach + 1];
        float sum = 0;
        for (int k = -reach; k <= reach; k++) {
            float w = (float) Math.exp(-(k * k) / (2 * sigma * sigma));
            weights[k + reach] = w;
            sum += w;
        }
        for (int i = 0; i < weights.length; i++) {
            weights[i] /= sum;
        }
        return weights;
    }

    private static int channel(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
