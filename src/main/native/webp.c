/*
 * libwebp (the app's binding, loaded as "webp"): Bifrost.decode over the WebP codec of the
 * system (Debian's libwebp, linked by app/native.sh).
 *
 * decode(buffer, width, height) decodes the whole of a direct ByteBuffer holding a WebP file.
 * When the image is larger than width x height it is decoded scaled down to fit inside that box,
 * keeping its aspect ratio; it is never scaled up, so Integer.MAX_VALUE for both means full size.
 * The pixels come back as an ARGB_8888 Bitmap made with Bitmap.createBitmap(int[], int, int,
 * Config) through JNI, so it works on the host JVM as well as on a device. Returns null when the
 * bytes are not a WebP image the codec can decode.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <webp/decode.h>

JNIEXPORT jobject JNICALL
Java_com_jalvizo_bifrost_Bifrost_decode(JNIEnv *env, jclass clazz, jobject webpImage, jint width, jint height)
{
    const uint8_t *data = (*env)->GetDirectBufferAddress(env, webpImage);
    jlong size = (*env)->GetDirectBufferCapacity(env, webpImage);
    if (!data || size <= 0)
        return NULL;

    WebPDecoderConfig config;
    if (!WebPInitDecoderConfig(&config))
        return NULL;
    if (WebPGetFeatures(data, (size_t) size, &config.input) != VP8_STATUS_OK)
        return NULL;
    int w = config.input.width;
    int h = config.input.height;
    if (w > width || h > height) {
        /* The smaller of the two ratios keeps both sides inside the box. */
        int64_t sw = width, sh = (int64_t) h * width / w;
        if (sh > height) {
            sh = height;
            sw = (int64_t) w * height / h;
        }
        config.options.use_scaling = 1;
        config.options.scaled_width = sw > 0 ? (int) sw : 1;
        config.options.scaled_height = sh > 0 ? (int) sh : 1;
    }
    config.output.colorspace = MODE_RGBA;
    if (WebPDecode(data, (size_t) size, &config) != VP8_STATUS_OK)
        return NULL;

    int outWidth = config.output.width;
    int outHeight = config.output.height;
    const uint8_t *rgba = config.output.u.RGBA.rgba;
    int stride = config.output.u.RGBA.stride;
    jint *colors = malloc(sizeof(jint) * (size_t) outWidth * outHeight);
    jintArray array = colors ? (*env)->NewIntArray(env, outWidth * outHeight) : NULL;
    if (!array) {
        free(colors);
        WebPFreeDecBuffer(&config.output);
        return NULL;
    }
    for (int y = 0; y < outHeight; y++) {
        const uint8_t *p = rgba + (size_t) y * stride;
        jint *row = colors + (size_t) y * outWidth;
        for (int x = 0; x < outWidth; x++, p += 4)
            row[x] = (jint) ((uint32_t) p[3] << 24 | (uint32_t) p[0] << 16 | (uint32_t) p[1] << 8 | p[2]);
    }
    WebPFreeDecBuffer(&config.output);
    (*env)->SetIntArrayRegion(env, array, 0, outWidth * outHeight, colors);
    free(colors);

    jclass bitmapClass = (*env)->FindClass(env, "android/graphics/Bitmap");
    jclass configClass = (*env)->FindClass(env, "android/graphics/Bitmap$Config");
    if (!bitmapClass || !configClass)
        return NULL;
    jfieldID argb = (*env)->GetStaticFieldID(env, configClass, "ARGB_8888", "Landroid/graphics/Bitmap$Config;");
    jmethodID create = (*env)->GetStaticMethodID(env, bitmapClass, "createBitmap",
            "([IIILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;");
    if (!argb || !create)
        return NULL;
    jobject argb8888 = (*env)->GetStaticObjectField(env, configClass, argb);
    return (*env)->CallStaticObjectMethod(env, bitmapClass, create, array, outWidth, outHeight, argb8888);
}
