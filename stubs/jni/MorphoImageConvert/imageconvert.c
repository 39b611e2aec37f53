/*
 * Stand-in for the image conversion library "MorphoImageConvert" (libMorphoImageConvert.so),
 * which no registry serves. It does for real what its callers use: colour conversion between raw
 * images (RAWToRAW), resizing (DoResize, nearest or bilinear) and baseline JPEG encoding (RAWToJPG,
 * RAWToJPG_MAXSIZE) with the standard tables of ITU-T T.81 Annex K. The other formats (JPEG 2000,
 * WSQ, TIFF, PNG...) are not rebuilt: those calls throw the library's Exception with
 * LI_FORMAT_ERROR. Raw colour spaces read: Y8, Y16LE, BGR24, RGB24, RGBA32, NV12, NV21, A8Y8.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

enum { Y8, Y16LE, BGR24, RGB24, RGBA32, NV12, NV21, YUV444, AYUV444, A8Y8 };
enum { LI_FORMAT_ERROR = 3, LI_INVALID_PARAMETERS = 7, LI_INVALID_COLORSPACE = 10 };

typedef struct {
    int w, h, stride, cs;
    float dpi;
    jbyteArray array;
    uint8_t *px;
} raw_t;

static void throw_error(JNIEnv *env, int code, const char *message)
{
    jclass c = (*env)->FindClass(env, "morpho/rt/imageconvert/Exception");
    jobject e = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "(ILjava/lang/String;)V"), code,
                                  (*env)->NewStringUTF(env, message));
    (*env)->Throw(env, (jthrowable)e);
}

static int call_int(JNIEnv *env, jobject o, const char *name)
{
    jclass c = (*env)->GetObjectClass(env, o);
    return (*env)->CallIntMethod(env, o, (*env)->GetMethodID(env, c, name, "()I"));
}

static int buffer_size(int cs, int stride, int h)
{
    return cs == NV12 || cs == NV21 ? stride * h * 3 / 2 : stride * h;
}

/* Reads an Image (its geometry, colour space and pixels); 0 with an exception thrown if unusable. */
static int open_image(JNIEnv *env, jobject image, raw_t *r)
{
    memset(r, 0, sizeof *r);
    if (!image) {
        throw_error(env, LI_INVALID_PARAMETERS, "No image");
        return 0;
    }
    jclass c = (*env)->GetObjectClass(env, image);
    r->w = call_int(env, image, "getWidth");
    r->h = call_int(env, image, "getHeight");
    r->stride = call_int(env, image, "getStride");
    r->dpi = (*env)->CallFloatMethod(env, image, (*env)->GetMethodID(env, c, "getResolutionDPI", "()F"));
    jobject cs = (*env)->CallObjectMethod(env, image, (*env)->GetMethodID(env, c, "getColorSpace", "()Lmorpho/rt/imageconvert/ColorSpace;"));
    r->cs = cs ? call_int(env, cs, "getInternalOrdinal") : -1;
    r->array = (*env)->CallObjectMethod(env, image, (*env)->GetMethodID(env, c, "getBuffer", "()[B"));
    if (r->cs < 0 || r->cs == YUV444 || r->cs == AYUV444) {
        throw_error(env, LI_INVALID_COLORSPACE, "Colour space not read by the stand-in");
        return 0;
    }
    if (!r->array || r->w <= 0 || r->h <= 0 || (*env)->GetArrayLength(env, r->array) < buffer_size(r->cs, r->stride, r->h)) {
        throw_error(env, LI_INVALID_PARAMETERS, "Image without pixels for its size");
        return 0;
    }
    r->px = (uint8_t *)(*env)->GetByteArrayElements(env, r->array, NULL);
    return 1;
}

static void close_image(JNIEnv *env, raw_t *r)
{
    if (r->px)
        (*env)->ReleaseByteArrayElements(env, r->array, (jbyte *)r->px, JNI_ABORT);
}

static uint8_t clamp(double v)
{
    return v < 0 ? 0 : v > 255 ? 255 : (uint8_t)(v + 0.5);
}

/* The pixel at x, y as red, green, blue. */
static void rgb_at(const raw_t *r, int x, int y, uint8_t *rgb)
{
    const uint8_t *row = r->px + (size_t)y * r->stride;
    int Y, U, V;
    switch (r->cs) {
    case Y8: rgb[0] = rgb[1] = rgb[2] = row[x]; return;
    case Y16LE: rgb[0] = rgb[1] = rgb[2] = row[2 * x + 1]; return;
    case A8Y8: rgb[0] = rgb[1] = rgb[2] = row[2 * x + 1]; return;
    case BGR24: rgb[0] = row[3 * x + 2]; rgb[1] = row[3 * x + 1]; rgb[2] = row[3 * x]; return;
    case RGB24: memcpy(rgb, row + 3 * x, 3); return;
    case RGBA32: memcpy(rgb, row + 4 * x, 3); return;
    default: { /* NV12 / NV21: full Y plane, then chroma pairs for each 2x2 block */
        const uint8_t *uv = r->px + (size_t)r->stride * r->h + (size_t)(y / 2) * r->stride + (x & ~1);
        Y = row[x];
        U = r->cs == NV12 ? uv[0] : uv[1];
        V = r->cs == NV12 ? uv[1] : uv[0];
        rgb[0] = clamp(Y + 1.402 * (V - 128));
        rgb[1] = clamp(Y - 0.344136 * (U - 128) - 0.714136 * (V - 128));
        rgb[2] = clamp(Y + 1.772 * (U - 128));
    }
    }
}

static int grey(const uint8_t *rgb)
{
    return (299 * rgb[0] + 587 * rgb[1] + 114 * rgb[2] + 500) / 1000;
}

static jobject new_image(JNIEnv *env, const uint8_t *px, int size, int w, int h, int stride, int cs, float dpi)
{
    jbyteArray a = (*env)->NewByteArray(env, size);
    (*env)->SetByteArrayRegion(env, a, 0, size, (const jbyte *)px);
    jclass c = (*env)->FindClass(env, "morpho/rt/imageconvert/Image");
    return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "([BIIIIF)V"), a, w, h, stride, cs, dpi);
}

static int pixel_size(int cs)
{
    return cs == Y8 ? 1 : cs == RGBA32 ? 4 : cs == RGB24 || cs == BGR24 ? 3 : 0;
}

/* Writes one pixel given as RGB in an output colour space of pixel_size bytes. */
static void put(uint8_t *out, int cs, const uint8_t *rgb)
{
    switch (cs) {
    case Y8: out[0] = (uint8_t)grey(rgb); break;
    case RGB24: memcpy(out, rgb, 3); break;
    case BGR24: out[0] = rgb[2]; out[1] = rgb[1]; out[2] = rgb[0]; break;
    case RGBA32: memcpy(out, rgb, 3); out[3] = 255; break;
    }
}

JNIEXPORT jstring JNICALL Java_morpho_rt_imageconvert_MorphoImageConvert_1JNI_getVersion(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, "1.0.0.0");
}

JNIEXPORT jobject JNICALL Java_morpho_rt_imageconvert_MorphoImageConvert_1JNI_RAWToRAW(JNIEnv *env, jclass cls,
        jobject image, jint dst, jint option)
{
    raw_t r;
    int ps = pixel_size(dst);
    if (!ps) {
        throw_error(env, LI_INVALID_COLORSPACE, "Output colour space not written by the stand-in");
        return NULL;
    }
    if (!open_image(env, image, &r))
        return NULL;
    uint8_t *out = malloc((size_t)r.w * r.h * ps), rgb[3];
    for (int y = 0; y < r.h; y++)
        for (int x = 0; x < r.w; x++) {
            rgb_at(&r, x, y, rgb);
            put(out + ((size_t)y * r.w + x) * ps, dst, rgb);
        }
    jobject result = new_image(env, out, r.w * r.h * ps, r.w, r.h, r.w * ps, dst, r.dpi);
    free(out);
    close_image(env, &r);
    return result;
}

JNIEXPORT jobject JNICALL Java_morpho_rt_imageconvert_MorphoImageConvert_1JNI_DoResize(JNIEnv *env, jclass cls,
        jobject image, jint nw, jint nh, jint algo)
{
    raw_t r;
    if (nw <= 0 || nh <= 0) {
        throw_error(env, LI_INVALID_PARAMETERS, "Invalid size");
        return NULL;
    }
    if (!open_image(env, image, &r))
        return NULL;
    /* byte-per-channel layouts keep theirs; the others come out as RGB24 */
    int cs = pixel_size(r.cs) ? r.cs : RGB24, ps = pixel_size(cs);
    uint8_t *out = malloc((size_t)nw * nh * ps), a[3], b[3], c[3], d[3], rgb[3];
    for (int y = 0; y < nh; y++)
        for (int x = 0; x < nw; x++) {
            double sx = (x + 0.5) * r.w / nw - 0.5, sy = (y + 0.5) * r.h / nh - 0.5;
            if (sx < 0) sx = 0;
            if (sy < 0) sy = 0;
            int x0 = (int)sx, y0 = (int)sy;
            int x1 = x0 + 1 < r.w ? x0 + 1 : x0, y1 = y0 + 1 < r.h ? y0 + 1 : y0;
            if (algo <= 1) { /* none or nearest */
                rgb_at(&r, (int)(sx + 0.5) < r.w ? (int)(sx + 0.5) : r.w - 1, (int)(sy + 0.5) < r.h ? (int)(sy + 0.5) : r.h - 1, rgb);
            } else {
                double fx = sx - x0, fy = sy - y0;
                rgb_at(&r, x0, y0, a);
                rgb_at(&r, x1, y0, b);
                rgb_at(&r, x0, y1, c);
                rgb_at(&r, x1, y1, d);
                for (int k = 0; k < 3; k++)
                    rgb[k] = clamp((a[k] * (1 - fx) + b[k] * fx) * (1 - fy) + (c[k] * (1 - fx) + d[k] * fx) * fy);
            }
            put(out + ((size_t)y * nw + x) * ps, cs, rgb);
        }
    jobject result = new_image(env, out, nw * nh * ps, nw, nh, nw * ps, cs, r.dpi);
    free(out);
    close_image(env, &r);
    return result;
}

/* --- baseline JPEG --- */

static const uint8_t ZIGZAG[64] = {
    0, 1, 8, 16, 9, 2, 3, 10, 17, 24, 32, 25, 18, 11, 4, 5, 12, 19, 26, 33, 40, 48, 41, 34, 27, 20, 13, 6, 7, 14, 21, 28,
    35, 42, 49, 56, 57, 50, 43, 36, 29, 22, 15, 23, 30, 37, 44, 51, 58, 59, 52, 45, 38, 31, 39, 46, 53, 60, 61, 54, 47, 55, 62, 63};
static const uint8_t QUANT_LUMA[64] = {
    16, 11, 10, 16, 24, 40, 51, 61, 12, 12, 14, 19, 26, 58, 60, 55, 14, 13, 16, 24, 40, 57, 69, 56, 14, 17, 22, 29, 51, 87, 80, 62,
    18, 22, 37, 56, 68, 109, 103, 77, 24, 35, 55, 64, 81, 104, 113, 92, 49, 64, 78, 87, 103, 121, 120, 101, 72, 92, 95, 98, 112, 100, 103, 99};
static const uint8_t QUANT_CHROMA[64] = {
    17, 18, 24, 47, 99, 99, 99, 99, 18, 21, 26, 66, 99, 99, 99, 99, 24, 26, 56, 99, 99, 99, 99, 99, 47, 66, 99, 99, 99, 99, 99, 99,
    99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99};
static const uint8_t DC_LUMA_BITS[16] = {0, 1, 5, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0};
static const uint8_t DC_CHROMA_BITS[16] = {0, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0};
static const uint8_t DC_VALUES[12] = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
static const uint8_t AC_LUMA_BITS[16] = {0, 2, 1, 3, 3, 2, 4, 3, 5, 5, 4, 4, 0, 0, 1, 0x7d};
static const uint8_t AC_LUMA_VALUES[162] = {
    0x01, 0x02, 0x03, 0x00, 0x04, 0x11, 0x05, 0x12, 0x21, 0x31, 0x41, 0x06, 0x13, 0x51, 0x61, 0x07, 0x22, 0x71, 0x14, 0x32, 0x81,
    0x91, 0xa1, 0x08, 0x23, 0x42, 0xb1, 0xc1, 0x15, 0x52, 0xd1, 0xf0, 0x24, 0x33, 0x62, 0x72, 0x82, 0x09, 0x0a, 0x16, 0x17, 0x18,
    0x19, 0x1a, 0x25, 0x26, 0x27, 0x28, 0x29, 0x2a, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x3a, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48,
    0x49, 0x4a, 0x53, 0x54, 0x55, 0x56, 0x57, 0x58, 0x59, 0x5a, 0x63, 0x64, 0x65, 0x66, 0x67, 0x68, 0x69, 0x6a, 0x73, 0x74, 0x75,
    0x76, 0x77, 0x78, 0x79, 0x7a, 0x83, 0x84, 0x85, 0x86, 0x87, 0x88, 0x89, 0x8a, 0x92, 0x93, 0x94, 0x95, 0x96, 0x97, 0x98, 0x99,
    0x9a, 0xa2, 0xa3, 0xa4, 0xa5, 0xa6, 0xa7, 0xa8, 0xa9, 0xaa, 0xb2, 0xb3, 0xb4, 0xb5, 0xb6, 0xb7, 0xb8, 0xb9, 0xba, 0xc2, 0xc3,
    0xc4, 0xc5, 0xc6, 0xc7, 0xc8, 0xc9, 0xca, 0xd2, 0xd3, 0xd4, 0xd5, 0xd6, 0xd7, 0xd8, 0xd9, 0xda, 0xe1, 0xe2, 0xe3, 0xe4, 0xe5,
    0xe6, 0xe7, 0xe8, 0xe9, 0xea, 0xf1, 0xf2, 0xf3, 0xf4, 0xf5, 0xf6, 0xf7, 0xf8, 0xf9, 0xfa};
static const uint8_t AC_CHROMA_BITS[16] = {0, 2, 1, 2, 4, 4, 3, 4, 7, 5, 4, 4, 0, 1, 2, 0x77};
static const uint8_t AC_CHROMA_VALUES[162] = {
    0x00, 0x01, 0x02, 0x03, 0x11, 0x04, 0x05, 0x21, 0x31, 0x06, 0x12, 0x41, 0x51, 0x07, 0x61, 0x71, 0x13, 0x22, 0x32, 0x81, 0x08,
    0x14, 0x42, 0x91, 0xa1, 0xb1, 0xc1, 0x09, 0x23, 0x33, 0x52, 0xf0, 0x15, 0x62, 0x72, 0xd1, 0x0a, 0x16, 0x24, 0x34, 0xe1, 0x25,
    0xf1, 0x17, 0x18, 0x19, 0x1a, 0x26, 0x27, 0x28, 0x29, 0x2a, 0x35, 0x36, 0x37, 0x38, 0x39, 0x3a, 0x43, 0x44, 0x45, 0x46, 0x47,
    0x48, 0x49, 0x4a, 0x53, 0x54, 0x55, 0x56, 0x57, 0x58, 0x59, 0x5a, 0x63, 0x64, 0x65, 0x66, 0x67, 0x68, 0x69, 0x6a, 0x73, 0x74,
    0x75, 0x76, 0x77, 0x78, 0x79, 0x7a, 0x82, 0x83, 0x84, 0x85, 0x86, 0x87, 0x88, 0x89, 0x8a, 0x92, 0x93, 0x94, 0x95, 0x96, 0x97,
    0x98, 0x99, 0x9a, 0xa2, 0xa3, 0xa4, 0xa5, 0xa6, 0xa7, 0xa8, 0xa9, 0xaa, 0xb2, 0xb3, 0xb4, 0xb5, 0xb6, 0xb7, 0xb8, 0xb9, 0xba,
    0xc2, 0xc3, 0xc4, 0xc5, 0xc6, 0xc7, 0xc8, 0xc9, 0xca, 0xd2, 0xd3, 0xd4, 0xd5, 0xd6, 0xd7, 0xd8, 0xd9, 0xda, 0xe2, 0xe3, 0xe4,
    0xe5, 0xe6, 0xe7, 0xe8, 0xe9, 0xea, 0xf2, 0xf3, 0xf4, 0xf5, 0xf6, 0xf7, 0xf8, 0xf9, 0xfa};

typedef struct { uint16_t code[256]; uint8_t size[256]; } huff_t;

typedef struct {
    uint8_t *data;
    size_t len, cap;
    uint32_t bits;
    int nbits;
} out_t;

static void out_byte(out_t *o, uint8_t b)
{
    if (o->len == o->cap) {
        o->cap = o->cap ? o->cap * 2 : 4096;
        o->data = realloc(o->data, o->cap);
    }
    o->data[o->len++] = b;
}

static void out_word(out_t *o, int w)
{
    out_byte(o, (uint8_t)(w >> 8));
    out_byte(o, (uint8_t)w);
}

static void out_bits(out_t *o, uint32_t code, int size)
{
    o->bits = (o->bits << size) | (code & ((1u << size) - 1));
    o->nbits += size;
    while (o->nbits >= 8) {
        uint8_t b = (uint8_t)(o->bits >> (o->nbits - 8));
        out_byte(o, b);
        if (b == 0xff)
            out_byte(o, 0); /* byte stuffing */
        o->nbits -= 8;
    }
}

static void build_huff(huff_t *t, const uint8_t *bits, const uint8_t *values)
{
    int code = 0, k = 0;
    for (int len = 1; len <= 16; len++) {
        for (int i = 0; i < bits[len - 1]; i++, k++) {
            t->code[values[k]] = (uint16_t)code++;
            t->size[values[k]] = (uint8_t)len;
        }
        code <<= 1;
    }
}

static void write_dht(out_t *o, int klass, int id, const uint8_t *bits, const uint8_t *values)
{
    int n = 0;
    for (int i = 0; i < 16; i++)
        n += bits[i];
    out_word(o, 0xffc4);
    out_word(o, 2 + 1 + 16 + n);
    out_byte(o, (uint8_t)(klass << 4 | id));
    for (int i = 0; i < 16; i++)
        out_byte(o, bits[i]);
    for (int i = 0; i < n; i++)
        out_byte(o, values[i]);
}

static int category(int v)
{
    int a = v < 0 ? -v : v, n = 0;
    while (a) {
        n++;
        a >>= 1;
    }
    return n;
}

static double COS[8][8];
#define SQRT1_2 0.70710678118654752440

/* cos(k pi / 16), for the DCT's table without the maths library */
static double cos16(int k)
{
    static const double C[9] = {1.0, 0.98078528040323044913, 0.92387953251128675613, 0.83146961230254523708,
                                0.70710678118654752440, 0.55557023301960222474, 0.38268343236508977173,
                                0.19509032201612826785, 0.0};
    k %= 32;
    if (k > 16)
        k = 32 - k;
    return k > 8 ? -C[16 - k] : C[k];
}

/* One 8x8 block: DCT, quantisation, then the DC difference and the AC run-lengths. */
static int encode_block(out_t *o, const double *block, const uint8_t *q, int prev_dc, const huff_t *dc, const huff_t *ac)
{
    int coef[64];
    for (int u = 0; u < 8; u++)
        for (int v = 0; v < 8; v++) {
            double s = 0;
            for (int y = 0; y < 8; y++)
                for (int x = 0; x < 8; x++)
                    s += block[y * 8 + x] * COS[x][v] * COS[y][u];
            s *= (u ? 1 : SQRT1_2) * (v ? 1 : SQRT1_2) / 4;
            s /= q[u * 8 + v];
            coef[u * 8 + v] = (int)(s < 0 ? s - 0.5 : s + 0.5);
        }
    int diff = coef[0] - prev_dc, size = category(diff);
    out_bits(o, dc->code[size], dc->size[size]);
    out_bits(o, diff < 0 ? diff - 1 : diff, size);
    int run = 0;
    for (int k = 1; k < 64; k++) {
        int c = coef[ZIGZAG[k]];
        if (!c) {
            run++;
            continue;
        }
        while (run > 15) {
            out_bits(o, ac->code[0xf0], ac->size[0xf0]);
            run -= 16;
        }
        size = category(c);
        int symbol = run << 4 | size;
        out_bits(o, ac->code[symbol], ac->size[symbol]);
        out_bits(o, c < 0 ? c - 1 : c, size);
        run = 0;
    }
    if (run)
        out_bits(o, ac->code[0], ac->size[0]);
    return coef[0];
}

static jbyteArray jpeg(JNIEnv *env, const raw_t *r, int quality)
{
    for (int x = 0; x < 8; x++)
        for (int u = 0; u < 8; u++)
            COS[x][u] = cos16((2 * x + 1) * u);
    if (quality < 1) quality = 1;
    if (quality > 100) quality = 100;
    int scale = quality < 50 ? 5000 / quality : 200 - 2 * quality;
    uint8_t q[2][64];
    for (int i = 0; i < 64; i++) {
        int l = (QUANT_LUMA[i] * scale + 50) / 100, c = (QUANT_CHROMA[i] * scale + 50) / 100;
        q[0][i] = (uint8_t)(l < 1 ? 1 : l > 255 ? 255 : l);
        q[1][i] = (uint8_t)(c < 1 ? 1 : c > 255 ? 255 : c);
    }
    int ncomp = r->cs == Y8 || r->cs == Y16LE || r->cs == A8Y8 ? 1 : 3;
    out_t o = {0};
    out_word(&o, 0xffd8);
    static const uint8_t JFIF[] = {0xff, 0xe0, 0, 16, 'J', 'F', 'I', 'F', 0, 1, 1, 0, 0, 1, 0, 1, 0, 0};
    for (size_t i = 0; i < sizeof JFIF; i++)
        out_byte(&o, JFIF[i]);
    for (int t = 0; t < (ncomp == 3 ? 2 : 1); t++) {
        out_word(&o, 0xffdb);
        out_word(&o, 67);
        out_byte(&o, (uint8_t)t);
        for (int i = 0; i < 64; i++)
            out_byte(&o, q[t][ZIGZAG[i]]);
    }
    out_word(&o, 0xffc0);
    out_word(&o, 8 + 3 * ncomp);
    out_byte(&o, 8);
    out_word(&o, r->h);
    out_word(&o, r->w);
    out_byte(&o, (uint8_t)ncomp);
    for (int c = 0; c < ncomp; c++) {
        out_byte(&o, (uint8_t)(c + 1));
        out_byte(&o, 0x11);
        out_byte(&o, c ? 1 : 0);
    }
    write_dht(&o, 0, 0, DC_LUMA_BITS, DC_VALUES);
    write_dht(&o, 1, 0, AC_LUMA_BITS, AC_LUMA_VALUES);
    if (ncomp == 3) {
        write_dht(&o, 0, 1, DC_CHROMA_BITS, DC_VALUES);
        write_dht(&o, 1, 1, AC_CHROMA_BITS, AC_CHROMA_VALUES);
    }
    out_word(&o, 0xffda);
    out_word(&o, 6 + 2 * ncomp);
    out_byte(&o, (uint8_t)ncomp);
    for (int c = 0; c < ncomp; c++) {
        out_byte(&o, (uint8_t)(c + 1));
        out_byte(&o, c ? 0x11 : 0x00);
    }
    out_byte(&o, 0);
    out_byte(&o, 63);
    out_byte(&o, 0);
    huff_t dc[2], ac[2];
    build_huff(&dc[0], DC_LUMA_BITS, DC_VALUES);
    build_huff(&ac[0], AC_LUMA_BITS, AC_LUMA_VALUES);
    build_huff(&dc[1], DC_CHROMA_BITS, DC_VALUES);
    build_huff(&ac[1], AC_CHROMA_BITS, AC_CHROMA_VALUES);
    int prev[3] = {0, 0, 0};
    double block[3][64];
    uint8_t rgb[3];
    for (int by = 0; by < r->h; by += 8)
        for (int bx = 0; bx < r->w; bx += 8) {
            for (int y = 0; y < 8; y++)
                for (int x = 0; x < 8; x++) {
                    /* edge blocks repeat the last row and column */
                    rgb_at(r, bx + x < r->w ? bx + x : r->w - 1, by + y < r->h ? by + y : r->h - 1, rgb);
                    double R = rgb[0], G = rgb[1], B = rgb[2];
                    block[0][y * 8 + x] = 0.299 * R + 0.587 * G + 0.114 * B - 128;
                    block[1][y * 8 + x] = -0.168736 * R - 0.331264 * G + 0.5 * B;
                    block[2][y * 8 + x] = 0.5 * R - 0.418688 * G - 0.081312 * B;
                }
            for (int c = 0; c < ncomp; c++)
                prev[c] = encode_block(&o, block[c], q[c ? 1 : 0], prev[c], &dc[c ? 1 : 0], &ac[c ? 1 : 0]);
        }
    if (o.nbits)
        out_bits(&o, 0x7f, 8 - o.nbits); /* pad with ones */
    out_word(&o, 0xffd9);
    jbyteArray result = (*env)->NewByteArray(env, (jsize)o.len);
    (*env)->SetByteArrayRegion(env, result, 0, (jsize)o.len, (const jbyte *)o.data);
    free(o.data);
    return result;
}

JNIEXPORT jbyteArray JNICALL Java_morpho_rt_imageconvert_MorphoImageConvert_1JNI_RAWToJPG(JNIEnv *env, jclass cls,
        jobject image, jint quality)
{
    raw_t r;
    if (!open_image(env, image, &r))
        return NULL;
    jbyteArray result = jpeg(env, &r, quality);
    close_image(env, &r);
    return result;
}

/* The best quality whose JPEG fits in maxSize bytes. */
JNIEXPORT jbyteArray JNICALL Java_morpho_rt_imageconvert_MorphoImageConvert_1JNI_RAWToJPG_1MAXSIZE(JNIEnv *env, jclass cls,
        jobject image, jint maxSize)
{
    raw_t r;
    if (!open_image(env, image, &r))
        return NULL;
    jbyteArray result = NULL;
    for (int quality = 95; quality >= 5; quality -= 10) {
        if (result)
            (*env)->DeleteLocalRef(env, result);
        result = jpeg(env, &r, quality);
        if ((*env)->GetArrayLength(env, result) <= maxSize)
            break;
    }
    close_image(env, &r);
    if ((*env)->GetArrayLength(env, result) > maxSize) {
        throw_error(env, LI_INVALID_PARAMETERS, "No JPEG of the image fits in that size");
        return NULL;
    }
    return result;
}

/* The formats that the stand-in does not write or read. */
#define NOT_AVAILABLE(ret, name, ...)                                                                   \
    JNIEXPORT ret JNICALL Java_morpho_rt_imageconvert_MorphoImageConvert_1JNI_##name(JNIEnv *env,        \
            jclass cls, __VA_ARGS__)                                                                     \
    {                                                                                                    \
        throw_error(env, LI_FORMAT_ERROR, #name " is not available in the image conversion stand-in"); \
        return NULL;                                                                                     \
    }

NOT_AVAILABLE(jbyteArray, RAWToJPG2000, jobject i, jint c)
NOT_AVAILABLE(jbyteArray, RAWToJPG2000_1FP2, jobject i, jboolean f)
NOT_AVAILABLE(jbyteArray, RAWToTIFF, jobjectArray i, jint f)
NOT_AVAILABLE(jbyteArray, RAWToBMP, jobject i)
NOT_AVAILABLE(jbyteArray, RAWToPNG, jobject i, jint c)
NOT_AVAILABLE(jbyteArray, RAWToRAS, jobject i)
NOT_AVAILABLE(jbyteArray, RAWToPNM, jobject i)
NOT_AVAILABLE(jbyteArray, RAWToPGX, jobject i)
NOT_AVAILABLE(jbyteArray, RAWToWSQ, jobject i, jfloat b, jbyte t, jbyte v)
NOT_AVAILABLE(jobjectArray, ALLTIFFToRAW, jbyteArray b, jint c)
NOT_AVAILABLE(jobject, UNKNOWNToRAW, jobject b, jint c, jint r, jboolean f)
NOT_AVAILABLE(jobject, DoRotation, jobject i, jint r)
NOT_AVAILABLE(jobject, DoFreeRotation, jobject i, jfloat t, jint a)
NOT_AVAILABLE(jobject, DoCrop, jobject i, jint x, jint y, jint w, jint h)
NOT_AVAILABLE(jobject, DoRotCrop, jobject i, jint x, jint y, jint w, jint h, jfloat t, jint a)
NOT_AVAILABLE(jobject, DoFlip, jobject i, jint f)
NOT_AVAILABLE(jobject, GetImageInfo, jobject b, jint r)
