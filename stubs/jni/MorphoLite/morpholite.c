/*
 * Stand-in for the matching library "MorphoLite" (libMorphoLite.so), which no registry serves.
 * It is no face or finger algorithm: a template is the picture's coarse appearance (the means of a
 * 16 x 16 grid, centred and normalised, 256 signed bytes after a 4-byte header "ML", version,
 * modality), and two templates score by the correlation of those values (0 to 10000). A picture
 * with nothing on it (all one grey) has no template. Any init block opens it, for faces and
 * fingers both.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define GRID 16
#define DIMS (GRID * GRID)
#define HEADER 4

typedef struct {
    jsize initBlockLength;
} lite_t;

JNIEXPORT jlong JNICALL Java_com_jalravik_rt_MorphoLite_MorphoLite_open(JNIEnv *env, jclass cls, jbyteArray initBlock)
{
    jsize n = initBlock ? (*env)->GetArrayLength(env, initBlock) : 0;
    if (n == 0)
        return 0;
    lite_t *lite = malloc(sizeof *lite);
    lite->initBlockLength = n;
    return (jlong)(intptr_t)lite;
}

JNIEXPORT jint JNICALL Java_com_jalravik_rt_MorphoLite_MorphoLite_capabilities(JNIEnv *env, jclass cls, jlong h)
{
    return h ? 1 | 2 : 0;
}

JNIEXPORT void JNICALL Java_com_jalravik_rt_MorphoLite_MorphoLite_close(JNIEnv *env, jclass cls, jlong h)
{
    free((lite_t *)(intptr_t)h);
}

JNIEXPORT jbyteArray JNICALL Java_com_jalravik_rt_MorphoLite_MorphoLite_extract(JNIEnv *env, jclass cls, jlong h,
        jbyteArray pixels, jint width, jint height, jint biometry)
{
    if (!h || !pixels || width < GRID || height < GRID || (*env)->GetArrayLength(env, pixels) < width * height)
        return NULL;
    jbyte *px = (*env)->GetByteArrayElements(env, pixels, NULL);
    double cell[DIMS] = {0}, mean = 0, norm = 0;
    for (int gy = 0; gy < GRID; gy++)
        for (int gx = 0; gx < GRID; gx++) {
            int x0 = gx * width / GRID, x1 = (gx + 1) * width / GRID;
            int y0 = gy * height / GRID, y1 = (gy + 1) * height / GRID;
            double sum = 0;
            for (int y = y0; y < y1; y++)
                for (int x = x0; x < x1; x++)
                    sum += (uint8_t)px[y * width + x];
            cell[gy * GRID + gx] = sum / ((x1 - x0) * (y1 - y0));
            mean += cell[gy * GRID + gx] / DIMS;
        }
    (*env)->ReleaseByteArrayElements(env, pixels, px, JNI_ABORT);
    for (int i = 0; i < DIMS; i++) {
        cell[i] -= mean;
        norm += cell[i] * cell[i];
    }
    if (norm < 1e-6)
        return NULL;
    uint8_t t[HEADER + DIMS] = {'M', 'L', 1, (uint8_t)biometry};
    double r = norm;
    for (int i = 0; i < 200 && (r * r > norm * 1.0000001 || r * r < norm * 0.9999999); i++)
        r = (r + norm / r) / 2; /* square root, without the maths library */
    for (int i = 0; i < DIMS; i++) {
        double v = cell[i] * 127.0 * GRID / r;
        v = v > 127 ? 127 : v < -127 ? -127 : v;
        t[HEADER + i] = (uint8_t)(int8_t)(v < 0 ? v - 0.5 : v + 0.5);
    }
    jbyteArray out = (*env)->NewByteArray(env, sizeof t);
    (*env)->SetByteArrayRegion(env, out, 0, sizeof t, (const jbyte *)t);
    return out;
}

JNIEXPORT jint JNICALL Java_com_jalravik_rt_MorphoLite_MorphoLite_match(JNIEnv *env, jclass cls, jlong h,
        jbyteArray a, jbyteArray b)
{
    if (!a || !b || (*env)->GetArrayLength(env, a) != HEADER + DIMS || (*env)->GetArrayLength(env, b) != HEADER + DIMS)
        return -1;
    jbyte *ta = (*env)->GetByteArrayElements(env, a, NULL), *tb = (*env)->GetByteArrayElements(env, b, NULL);
    int ok = ta[0] == 'M' && ta[1] == 'L' && tb[0] == 'M' && tb[1] == 'L' && ta[3] == tb[3];
    double dot = 0, na = 0, nb = 0;
    for (int i = HEADER; ok && i < HEADER + DIMS; i++) {
        dot += (double)ta[i] * tb[i];
        na += (double)ta[i] * ta[i];
        nb += (double)tb[i] * tb[i];
    }
    (*env)->ReleaseByteArrayElements(env, a, ta, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, b, tb, JNI_ABORT);
    if (!ok)
        return -1;
    if (na == 0 || nb == 0 || dot <= 0)
        return 0;
    /* dot / sqrt(na * nb), the square root by Newton's method */
    double p = na * nb, r = p;
    for (int i = 0; i < 200 && (r * r > p * 1.0000001 || r * r < p * 0.9999999); i++)
        r = (r + p / r) / 2;
    int score = (int)(dot / r * 10000 + 0.5);
    return score > 10000 ? 10000 : score;
}
