/* Pixel operations for com.brameto.roseflowerphoto.filter.NativeImageProcessor, on ARGB ints in place. */
#include <jni.h>

static int clamp(float v) { return v < 0 ? 0 : v > 255 ? 255 : (int) (v + 0.5f); }

/* Runs BODY on each pixel's r, g, b (0..255), keeping alpha. */
#define EACH_PIXEL(BODY) \
    jsize n = (*env)->GetArrayLength(env, array); \
    jint *p = (*env)->GetIntArrayElements(env, array, NULL); \
    if (p == NULL) return; \
    for (jsize i = 0; i < n; i++) { \
        unsigned x = (unsigned) p[i]; \
        int r = x >> 16 & 255, g = x >> 8 & 255, b = x & 255; \
        BODY; \
        p[i] = (jint) ((x & 0xFF000000u) | (unsigned) r << 16 | (unsigned) g << 8 | (unsigned) b); \
    } \
    (*env)->ReleaseIntArrayElements(env, array, p, 0);

#define FN(NAME) JNIEXPORT void JNICALL Java_com_brameto_roseflowerphoto_filter_NativeImageProcessor_##NAME

FN(brightness)(JNIEnv *env, jclass cls, jintArray array, jint value) {
    EACH_PIXEL(r = clamp(r + value); g = clamp(g + value); b = clamp(b + value))
}

FN(contrast)(JNIEnv *env, jclass cls, jintArray array, jfloat f) {
    EACH_PIXEL(r = clamp((r - 128) * f + 128); g = clamp((g - 128) * f + 128); b = clamp((b - 128) * f + 128))
}

FN(saturation)(JNIEnv *env, jclass cls, jintArray array, jfloat s) {
    EACH_PIXEL(float y = 0.299f * r + 0.587f * g + 0.114f * b;
               r = clamp(y + (r - y) * s); g = clamp(y + (g - y) * s); b = clamp(y + (b - y) * s))
}

FN(tint)(JNIEnv *env, jclass cls, jintArray array, jint tr, jint tg, jint tb) {
    EACH_PIXEL(r = clamp(r * tr / 255.0f); g = clamp(g * tg / 255.0f); b = clamp(b * tb / 255.0f))
}
