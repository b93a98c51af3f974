/*
 * liboutline: NativeOutline.perform, the sticker outline the app draws around a cut-out image.
 *
 * The material is a bitmap holding the cut-out with room around it. Pixels whose alpha reaches
 * the alpha of alphaThreshold (a colour; 0x80000000 means alpha 128) make the shape. Around the
 * shape, from the bottom layer up:
 *   - a soft shadow: black at SHADOW_ALPHA under the border and stroke, fading to nothing over
 *     outerRadius pixels past them, moved down by outerOffset pixels;
 *   - a stroke strokeWidth pixels wide in STROKE_COLOR just outside the border;
 *   - the border: innerColor out to innerRadius pixels from the shape;
 *   - the cut-out itself, drawn over all of it, so its soft edge blends into the border.
 * Distances come from an exact Euclidean distance transform of the shape, so the rings follow
 * the shape's contour and their edges are antialiased over one pixel.
 *
 * Built for the host JVM (app/native.sh): the bitmap is read and written through its Java
 * methods getWidth, getHeight, getPixels and setPixels, so it works on any Bitmap implementation.
 * Returns 0 when the material was drawn, -1 when a Java call failed (its exception is pending).
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>

#define FAR 1e20
#define SHADOW_ALPHA 0.25
#define STROKE_COLOR 0x40000000u

/* One pass of the distance transform: d[q] = min over p of (q - p)^2 + f[p]. */
static void distance_pass(const double *f, double *d, int n, int *v, double *z)
{
    int k = 0;
    v[0] = 0;
    z[0] = -HUGE_VAL;
    z[1] = HUGE_VAL;
    for (int q = 1; q < n; q++) {
        double s = ((f[q] + (double) q * q) - (f[v[k]] + (double) v[k] * v[k])) / (2.0 * (q - v[k]));
        while (s <= z[k]) {
            k--;
            s = ((f[q] + (double) q * q) - (f[v[k]] + (double) v[k] * v[k])) / (2.0 * (q - v[k]));
        }
        k++;
        v[k] = q;
        z[k] = s;
        z[k + 1] = HUGE_VAL;
    }
    k = 0;
    for (int q = 0; q < n; q++) {
        while (z[k + 1] < q)
            k++;
        d[q] = (double) (q - v[k]) * (q - v[k]) + f[v[k]];
    }
}

/* Squared distance from each pixel to the nearest pixel of the shape. */
static double *distance_map(const unsigned char *shape, int width, int height)
{
    int n = width > height ? width : height;
    double *map = malloc(sizeof(double) * (size_t) width * height);
    double *f = calloc(n, sizeof(double));
    double *d = malloc(sizeof(double) * n);
    double *z = malloc(sizeof(double) * (n + 1));
    int *v = malloc(sizeof(int) * n);
    if (!map || !f || !d || !z || !v) {
        free(map);
        map = NULL;
        goto done;
    }
    for (int x = 0; x < width; x++) {
        for (int y = 0; y < height; y++)
            f[y] = shape[(size_t) y * width + x] ? 0 : FAR;
        distance_pass(f, d, height, v, z);
        for (int y = 0; y < height; y++)
            map[(size_t) y * width + x] = d[y];
    }
    for (int y = 0; y < height; y++) {
        double *row = map + (size_t) y * width;
        for (int x = 0; x < width; x++)
            f[x] = row[x];
        distance_pass(f, d, width, v, z);
        for (int x = 0; x < width; x++)
            row[x] = d[x];
    }
done:
    free(f);
    free(d);
    free(z);
    free(v);
    return map;
}

static double clamp01(double value)
{
    return value < 0 ? 0 : value > 1 ? 1 : value;
}

/* Premultiplied colour, channels 0..1: a, r, g, b. */
typedef struct { double a, r, g, b; } color;

static color from_argb(unsigned int argb, double coverage)
{
    double a = ((argb >> 24) & 0xff) / 255.0 * coverage;
    color c = { a, a * ((argb >> 16) & 0xff) / 255.0, a * ((argb >> 8) & 0xff) / 255.0,
                a * (argb & 0xff) / 255.0 };
    return c;
}

static color over(color top, color bottom)
{
    double keep = 1 - top.a;
    color c = { top.a + bottom.a * keep, top.r + bottom.r * keep, top.g + bottom.g * keep,
                top.b + bottom.b * keep };
    return c;
}

static unsigned int to_argb(color c)
{
    if (c.a <= 0)
        return 0;
    unsigned int a = (unsigned int) lround(clamp01(c.a) * 255);
    unsigned int r = (unsigned int) lround(clamp01(c.r / c.a) * 255);
    unsigned int g = (unsigned int) lround(clamp01(c.g / c.a) * 255);
    unsigned int b = (unsigned int) lround(clamp01(c.b / c.a) * 255);
    return a << 24 | r << 16 | g << 8 | b;
}

JNIEXPORT jint JNICALL
Java_com_jalvizo_imoji_renderscript_NativeOutline_perform(JNIEnv *env, jclass clazz, jobject material,
        jint innerRadius, jint innerColor, jint outerRadius, jint outerOffset, jint strokeWidth,
        jint alphaThreshold)
{
    jclass bitmapClass = (*env)->GetObjectClass(env, material);
    jmethodID getWidth = (*env)->GetMethodID(env, bitmapClass, "getWidth", "()I");
    jmethodID getHeight = (*env)->GetMethodID(env, bitmapClass, "getHeight", "()I");
    jmethodID getPixels = (*env)->GetMethodID(env, bitmapClass, "getPixels", "([IIIIIII)V");
    jmethodID setPixels = (*env)->GetMethodID(env, bitmapClass, "setPixels", "([IIIIIII)V");
    if (!getWidth || !getHeight || !getPixels || !setPixels)
        return -1;
    int width = (*env)->CallIntMethod(env, material, getWidth);
    int height = (*env)->CallIntMethod(env, material, getHeight);
    if ((*env)->ExceptionCheck(env))
        return -1;
    size_t count = (size_t) width * height;
    if (count == 0)
        return 0;

    jintArray array = (*env)->NewIntArray(env, (jsize) count);
    if (!array)
        return -1;
    (*env)->CallVoidMethod(env, material, getPixels, array, 0, width, 0, 0, width, height);
    if ((*env)->ExceptionCheck(env))
        return -1;
    jint *pixels = malloc(sizeof(jint) * count);
    unsigned char *shape = malloc(count);
    if (!pixels || !shape) {
        free(pixels);
        free(shape);
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/OutOfMemoryError"), "outline buffers");
        return -1;
    }
    (*env)->GetIntArrayRegion(env, array, 0, (jsize) count, pixels);

    unsigned int threshold = ((unsigned int) alphaThreshold >> 24) & 0xff;
    for (size_t i = 0; i < count; i++)
        shape[i] = (((unsigned int) pixels[i] >> 24) & 0xff) >= threshold;
    double *map = distance_map(shape, width, height);
    free(shape);
    if (!map) {
        free(pixels);
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/OutOfMemoryError"), "outline distances");
        return -1;
    }

    /* Distances below are from the shape's contour, half a pixel out from the shape's pixels. */
    double border = innerRadius;
    double stroke = border + strokeWidth;
    double fade = outerRadius > 0 ? outerRadius : 1;
    for (int y = 0; y < height; y++) {
        for (int x = 0; x < width; x++) {
            size_t i = (size_t) y * width + x;
            double edge = sqrt(map[i]) - 0.5;
            int sy = y - outerOffset;
            double shadowEdge = sy >= 0 && sy < height ? sqrt(map[(size_t) sy * width + x]) - 0.5 : FAR;

            double beyond = clamp01((shadowEdge - stroke) / fade);
            double shadow = SHADOW_ALPHA * (1 - beyond) * (1 - beyond);
            color c = { shadow, 0, 0, 0 };
            c = over(from_argb(STROKE_COLOR, clamp01(stroke - edge + 0.5)), c);
            c = over(from_argb((unsigned int) innerColor, clamp01(border - edge + 0.5)), c);
            c = over(from_argb((unsigned int) pixels[i], 1), c);
            pixels[i] = (jint) to_argb(c);
        }
    }
    free(map);

    (*env)->SetIntArrayRegion(env, array, 0, (jsize) count, pixels);
    free(pixels);
    (*env)->CallVoidMethod(env, material, setPixels, array, 0, width, 0, 0, width, height);
    if ((*env)->ExceptionCheck(env))
        return -1;
    (*env)->DeleteLocalRef(env, array);
    return 0;
}
