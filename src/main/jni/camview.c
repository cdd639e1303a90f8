/* CamView's native image functions: NV21 preview frames to 32-bit pixels, and motion detection
 * on a grid of cells. */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static int clamp255(int v) {
    return v < 0 ? 0 : (v > 255 ? 255 : v);
}

/* Full-frame NV21 (Y plane, then interleaved V,U at half resolution) to opaque ARGB ints. Every
 * caller hands the pixels to Bitmap.setPixels (ARGB), so the alpha flag changes neither the
 * order nor the alpha: both give a visible bitmap in true colour. */
JNIEXPORT void JNICALL Java_com_lanrino_ioioscript_CamView_NV21toRGB32(JNIEnv *env, jobject self,
        jbyteArray yuvArr, jint width, jint height, jintArray rgbArr, jint alpha) {
    int frameSize = width * height;
    if (width <= 0 || height <= 0 || (*env)->GetArrayLength(env, yuvArr) < frameSize + frameSize / 2
            || (*env)->GetArrayLength(env, rgbArr) < frameSize)
        return;
    unsigned char *yuv = (unsigned char *) (*env)->GetPrimitiveArrayCritical(env, yuvArr, NULL);
    jint *rgb = (jint *) (*env)->GetPrimitiveArrayCritical(env, rgbArr, NULL);
    if (yuv != NULL && rgb != NULL) {
        for (int j = 0; j < height; j++) {
            const unsigned char *uv = yuv + frameSize + (j >> 1) * width;
            jint *out = rgb + j * width;
            for (int i = 0; i < width; i++) {
                int y = yuv[j * width + i] - 16;
                int v = uv[i & ~1] - 128;
                int u = uv[(i & ~1) + 1] - 128;
                if (y < 0) y = 0;
                /* BT.601 video range, fixed point (x1024, rounded). */
                int y1192 = 1192 * y + 512;
                int r = clamp255((y1192 + 1634 * v) >> 10);
                int g = clamp255((y1192 - 833 * v - 400 * u) >> 10);
                int b = clamp255((y1192 + 2066 * u) >> 10);
                out[i] = (jint) (0xFF000000u | (r << 16) | (g << 8) | b);
            }
        }
    }
    if (rgb != NULL) (*env)->ReleasePrimitiveArrayCritical(env, rgbArr, rgb, 0);
    if (yuv != NULL) (*env)->ReleasePrimitiveArrayCritical(env, yuvArr, yuv, JNI_ABORT);
}

/* The luma plane as an opaque grey picture (one int per pixel, same in either byte order). */
JNIEXPORT void JNICALL Java_com_lanrino_ioioscript_CamView_imageproc(JNIEnv *env, jobject self,
        jbyteArray inArr, jint xsize, jint ysize, jintArray outArr) {
    int n = xsize * ysize;
    if (n <= 0 || (*env)->GetArrayLength(env, inArr) < n || (*env)->GetArrayLength(env, outArr) < n)
        return;
    unsigned char *in = (unsigned char *) (*env)->GetPrimitiveArrayCritical(env, inArr, NULL);
    jint *out = (jint *) (*env)->GetPrimitiveArrayCritical(env, outArr, NULL);
    if (in != NULL && out != NULL) {
        for (int k = 0; k < n; k++) {
            unsigned int l = in[k];
            out[k] = (jint) (0xFF000000u | (l << 16) | (l << 8) | l);
        }
    }
    if (out != NULL) (*env)->ReleasePrimitiveArrayCritical(env, outArr, out, 0);
    if (in != NULL) (*env)->ReleasePrimitiveArrayCritical(env, inArr, in, JNI_ABORT);
}

/* The previous frame's luma, kept between calls; a new frame size starts over. */
static unsigned char *prevLuma = NULL;
static int prevSize = 0;

/* Compares the luma of this frame with the previous one. The frame is cut into gridx x gridy cells;
 * result[cell] gets the cell's mean luma change (0..255) where it is at least threshold, else 0.
 * flip != 0 mirrors the columns (front camera). output gets the difference picture in grey.
 * Returns the number of cells that changed; the first frame only primes the comparison. */
JNIEXPORT jint JNICALL Java_com_lanrino_ioioscript_CamView_motion(JNIEnv *env, jobject self,
        jbyteArray inArr, jint xsize, jint ysize, jintArray outArr, jint gridx, jint gridy,
        jint threshold, jintArray resultArr, jint flip) {
    int n = xsize * ysize;
    int cells = gridx * gridy;
    int changed = 0;
    if (n <= 0 || gridx <= 0 || gridy <= 0 || (*env)->GetArrayLength(env, inArr) < n
            || (*env)->GetArrayLength(env, outArr) < n || (*env)->GetArrayLength(env, resultArr) < cells)
        return 0;

    int first = 0;
    if (prevLuma == NULL || prevSize != n) {
        free(prevLuma);
        prevLuma = (unsigned char *) malloc(n);
        if (prevLuma == NULL) { prevSize = 0; return 0; }
        prevSize = n;
        first = 1;
    }

    long *sums = (long *) calloc(cells, sizeof(long));
    long *counts = (long *) calloc(cells, sizeof(long));
    unsigned char *in = (unsigned char *) (*env)->GetPrimitiveArrayCritical(env, inArr, NULL);
    jint *out = (jint *) (*env)->GetPrimitiveArrayCritical(env, outArr, NULL);
    jint *result = (jint *) (*env)->GetPrimitiveArrayCritical(env, resultArr, NULL);
    if (sums != NULL && counts != NULL && in != NULL && out != NULL && result != NULL) {
        for (int y = 0; y < ysize; y++) {
            int cy = y * gridy / ysize;
            for (int x = 0; x < xsize; x++) {
                int k = y * xsize + x;
                unsigned int d = first ? 0 : abs((int) in[k] - (int) prevLuma[k]);
                int cx = x * gridx / xsize;
                sums[cy * gridx + cx] += d;
                counts[cy * gridx + cx]++;
                out[k] = (jint) (0xFF000000u | (d << 16) | (d << 8) | d);
            }
        }
        for (int cy = 0; cy < gridy; cy++) {
            for (int cx = 0; cx < gridx; cx++) {
                int c = cy * gridx + cx;
                int level = counts[c] > 0 ? (int) (sums[c] / counts[c]) : 0;
                int dst = cy * gridx + (flip ? gridx - 1 - cx : cx);
                if (!first && level >= threshold && level > 0) {
                    result[dst] = level;
                    changed++;
                } else {
                    result[dst] = 0;
                }
            }
        }
        memcpy(prevLuma, in, n);
    }
    if (result != NULL) (*env)->ReleasePrimitiveArrayCritical(env, resultArr, result, 0);
    if (out != NULL) (*env)->ReleasePrimitiveArrayCritical(env, outArr, out, 0);
    if (in != NULL) (*env)->ReleasePrimitiveArrayCritical(env, inArr, in, JNI_ABORT);
    free(sums);
    free(counts);
    return changed;
}
