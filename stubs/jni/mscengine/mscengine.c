/*
 * Stand-in for the capture engine "mscengine" (libmscengine.so), which no registry serves. It is
 * no biometric engine: it keeps the parameters that MSCEngine sets (ints, longs, doubles, strings,
 * buffers, images, pointers), calls the callbacks registered for an event, drives the Java side's
 * preview and capture steps (the Trigger_* methods) from the event codes, and turns each preview
 * frame pushed to it into the camera images (198145 NV21, 198146 grey) before calling the
 * image-ready callback (262401). Its log lines go to the MSCLogCallback given to MSCInit.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define PARAM_IMAGE_CAMERA 198145
#define PARAM_IMAGE_GREY 198146
#define PARAM_PREVIEW_STATUS 197382
#define CALLBACK_IMAGE_READY 262401
#define CALLBACK_PREVIEW_STATUS 262403
#define CALLBACK_CAMERA_ERROR 262402
/* the int parameters in which the callers of the preview status read its code */
#define PARAM_PREVIEW_CODE 262403
#define PARAM_PREVIEW_CODE_2 196610
#define CALLBACK_CAPTURE_FINISHED 262404

enum kind { K_INT, K_LONG, K_DOUBLE, K_OBJECT };

typedef struct {
    int key;
    enum kind kind;
    jlong l;
    jdouble d;
    jobject o; /* global reference */
} param;

typedef struct {
    int id;
    jobject callback; /* global reference */
} callback;

typedef struct {
    jobject engine;    /* the MSCEngine, global reference */
    jobject log;       /* MSCLogCallback or NULL, global reference */
    param *params;
    int nparams;
    callback *callbacks;
    int ncallbacks;
    long frames;
} engine_t;

#define E(h) ((engine_t *)(intptr_t)(h))

static param *find(engine_t *e, int key, int create)
{
    for (int i = 0; i < e->nparams; i++)
        if (e->params[i].key == key)
            return &e->params[i];
    if (!create)
        return NULL;
    e->params = realloc(e->params, sizeof(param) * (e->nparams + 1));
    param *p = &e->params[e->nparams++];
    memset(p, 0, sizeof *p);
    p->key = key;
    return p;
}

static void set_object(JNIEnv *env, engine_t *e, int key, jobject value)
{
    param *p = find(e, key, 1);
    if (p->o)
        (*env)->DeleteGlobalRef(env, p->o);
    p->kind = K_OBJECT;
    p->o = value ? (*env)->NewGlobalRef(env, value) : NULL;
}

static jobject get_object(JNIEnv *env, engine_t *e, int key)
{
    param *p = find(e, key, 0);
    return p && p->kind == K_OBJECT && p->o ? (*env)->NewLocalRef(env, p->o) : NULL;
}

static void log_line(JNIEnv *env, engine_t *e, int level, const char *text)
{
    if (!e->log)
        return;
    jclass c = (*env)->GetObjectClass(env, e->log);
    jmethodID m = (*env)->GetMethodID(env, c, "LogCallback", "(ILjava/lang/String;)V");
    jstring s = (*env)->NewStringUTF(env, text);
    (*env)->CallVoidMethod(env, e->log, m, level, s);
    (*env)->DeleteLocalRef(env, s);
}

/* Calls the callback registered for id, if any; 0 if one was called. */
static int fire(JNIEnv *env, engine_t *e, int id)
{
    for (int i = 0; i < e->ncallbacks; i++) {
        if (e->callbacks[i].id == id) {
            jobject cb = e->callbacks[i].callback;
            jclass c = (*env)->GetObjectClass(env, cb);
            jmethodID m = (*env)->GetMethodID(env, c, "Callback", "()V");
            (*env)->CallVoidMethod(env, cb, m);
            return 0;
        }
    }
    return -1;
}

static int trigger(JNIEnv *env, engine_t *e, const char *step, int state)
{
    if ((*env)->ExceptionCheck(env))
        return -1000;
    jclass c = (*env)->GetObjectClass(env, e->engine);
    jmethodID m = (*env)->GetMethodID(env, c, step, "(I)I");
    return (*env)->CallIntMethod(env, e->engine, m, state);
}

JNIEXPORT jint JNICALL Java_morpho_urt_msc_mscengine_MSCEngine_MSCInit(JNIEnv *env, jobject thiz, jint deviceType,
        jint deviceVariant, jint configId, jobject logCallback, jint initFlags, jint nbBuffer, jobjectArray buffers)
{
    if (nbBuffer < 0 || (nbBuffer > 0 && buffers == NULL))
        return -2;
    engine_t *e = calloc(1, sizeof *e);
    e->engine = (*env)->NewGlobalRef(env, thiz);
    e->log = logCallback ? (*env)->NewGlobalRef(env, logCallback) : NULL;
    for (int i = 0; i < nbBuffer; i++) /* the feature plugins, kept as given */
        set_object(env, e, 0x7f000000 + i, (*env)->GetObjectArrayElement(env, buffers, i));
    jclass c = (*env)->GetObjectClass(env, thiz);
    (*env)->CallVoidMethod(env, thiz, (*env)->GetMethodID(env, c, "setMSCHandle", "(J)V"), (jlong)(intptr_t)e);
    char line[160];
    snprintf(line, sizeof line, "engine stand-in initialised: device %d variant %d config %d, %d feature buffers",
             deviceType, deviceVariant, configId, nbBuffer);
    log_line(env, e, 2, line);
    return 0;
}

JNIEXPORT jint JNICALL Java_morpho_urt_msc_mscengine_MSCEngine_MSCClose(JNIEnv *env, jobject thiz, jlong h)
{
    engine_t *e = E(h);
    if (!e)
        return -1000;
    jclass c = (*env)->GetObjectClass(env, thiz);
    (*env)->CallVoidMethod(env, thiz, (*env)->GetMethodID(env, c, "internalClose", "()V"));
    for (int i = 0; i < e->nparams; i++)
        if (e->params[i].o)
            (*env)->DeleteGlobalRef(env, e->params[i].o);
    for (int i = 0; i < e->ncallbacks; i++)
        (*env)->DeleteGlobalRef(env, e->callbacks[i].callback);
    if (e->log)
        (*env)->DeleteGlobalRef(env, e->log);
    (*env)->DeleteGlobalRef(env, e->engine);
    free(e->params);
    free(e->callbacks);
    free(e);
    (*env)->CallVoidMethod(env, thiz, (*env)->GetMethodID(env, c, "setMSCHandle", "(J)V"), (jlong)0);
    return 0;
}

/* The event codes: the preview, camera and capture steps of the Java side, in their order. */
JNIEXPORT jint JNICALL Java_morpho_urt_msc_mscengine_MSCEngine_MSCTriggerEvent(JNIEnv *env, jobject thiz, jlong h, jint code)
{
    engine_t *e = E(h);
    int r;
    switch (code) {
    case 328451: /* start preview */
        r = trigger(env, e, "Trigger_Start_Preview", 0);
        break;
    case 328450: /* stop preview */
        r = trigger(env, e, "Trigger_Stop_Preview", 0);
        break;
    case 328449: /* apply camera action / update parameters */
        r = trigger(env, e, "Trigger_Camera", 0);
        break;
    case 327681: /* start capture */
    case 327684:
        r = trigger(env, e, "Trigger_StartFirst", 0);
        r = trigger(env, e, "Trigger_Start", r);
        r = trigger(env, e, "Trigger_Allstarted", r);
        break;
    case 327682: /* stop capture */
        r = trigger(env, e, "Trigger_StopFirst", 0);
        r = trigger(env, e, "Trigger_Stop", r);
        if (r == 0)
            fire(env, e, CALLBACK_CAPTURE_FINISHED);
        break;
    default: /* replay, recording, settings: nothing to do without an engine */
        r = 0;
    }
    char line[96];
    snprintf(line, sizeof line, "event %d: %d", code, r);
    log_line(env, e, 1, line);
    return r;
}

static jobject new_buffer(JNIEnv *env, const jbyte *bytes, int size)
{
    jbyteArray data = (*env)->NewByteArray(env, size);
    (*env)->SetByteArrayRegion(env, data, 0, size, bytes);
    jclass c = (*env)->FindClass(env, "morpho/urt/msc/models/RTBuffer");
    return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "([BI)V"), data, size);
}

static jobject new_image(JNIEnv *env, jobject buffer, int w, int h, int stride, int colorSpace)
{
    jclass c = (*env)->FindClass(env, "morpho/urt/msc/models/RTImage");
    return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "(Lmorpho/urt/msc/models/RTBuffer;IIIII)V"),
                             buffer, w, h, stride, colorSpace, 0);
}

/* A preview frame (NV21, as the camera gives it): kept as the camera images, then image ready. */
static jint frame(JNIEnv *env, jlong h, jbyteArray data, jint rotation, jint width, jint height)
{
    engine_t *e = E(h);
    if (!e || !data || width <= 0 || height <= 0)
        return -2;
    jsize n = (*env)->GetArrayLength(env, data);
    if (n < width * height)
        return -2;
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    set_object(env, e, PARAM_IMAGE_CAMERA, new_image(env, new_buffer(env, bytes, n), width, height, width, 6));
    set_object(env, e, PARAM_IMAGE_GREY, new_image(env, new_buffer(env, bytes, width * height), width, height, width, 0));
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    e->frames++;
    fire(env, e, CALLBACK_IMAGE_READY);
    return 0;
}

JNIEXPORT jint JNICALL Java_morpho_urt_msc_mscengine_MSCEngine_MSCPreviewCallback(JNIEnv *env, jobject thiz, jlong h,
        jbyteArray data, jint rotation, jint width, jint height, jint reset)
{
    return frame(env, h, data, rotation, width, height);
}

JNIEXPORT jint JNICALL Java_morpho_urt_msc_mscengine_MSCEngine_MSCPreviewFNCallback(JNIEnv *env, jobject thiz, jlong h,
        jbyteArray data, jint rotation, jint width, jint height, jint reset)
{
    return frame(env, h, data, rotation, width, height);
}

/* A camera2 frame in three planes: packed into NV21 (Y, then V and U interleaved). */
JNIEXPORT jint JNICALL Java_morpho_urt_msc_mscengine_MSCEngine_MSCPreviewCallback2(JNIEnv *env, jobject thiz, jlong h,
        jobject y, jobject u, jobject v, jint strideY, jint strideU, jint strideV, jint w, jint hgt, jint rotation,
        jint ySize, jint uSize, jint reset)
{
    const uint8_t *py = (*env)->GetDirectBufferAddress(env, y);
    const uint8_t *pu = (*env)->GetDirectBufferAddress(env, u);
    const uint8_t *pv = (*env)->GetDirectBufferAddress(env, v);
    if (!py || !pu || !pv || w <= 0 || hgt <= 0)
        return -2;
    int size = w * hgt * 3 / 2;
    jbyteArray nv21 = (*env)->NewByteArray(env, size);
    jbyte *out = (*env)->GetByteArrayElements(env, nv21, NULL);
    for (int r = 0; r < hgt; r++)
        memcpy(out + r * w, py + r * strideY, w);
    int pixelStride = uSize > 0 && uSize >= (hgt / 2 - 1) * strideU + w - 1 ? 2 : 1;
    for (int r = 0; r < hgt / 2; r++)
        for (int c = 0; c < w / 2; c++) {
            out[w * hgt + r * w + 2 * c] = pv[r * strideV + c * pixelStride];
            out[w * hgt + r * w + 2 * c + 1] = pu[r * strideU + c * pixelStride];
        }
    (*env)->ReleaseByteArrayElements(env, nv21, out, 0);
    return frame(env, h, nv21, rotation, w, hgt);
}

/* A still picture (JPEG) from the camera: kept as a buffer. */
JNIEXPORT jint JNICALL Java_morpho_urt_msc_mscengine_MSCEngine_MSCPushImageBuffer(JNIEnv *env, jobject thiz, jlong h,
        jbyteArray data, jint size)
{
    engine_t *e = E(h);
    if (!e || !data || size > (*env)->GetArrayLength(env, data))
        return -2;
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    set_object(env, e, 198147 + 0x10000, new_buffer(env, bytes, size));
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    return 0;
}

static jint register_callback(JNIEnv *env, jlong h, jint id, jobject cb)
{
    engine_t *e = E(h);
    if (!e)
        return -1000;
    for (int i = 0; i < e->ncallbacks; i++) {
        if (e->callbacks[i].id == id) {
            (*env)->DeleteGlobalRef(env, e->callbacks[i].callback);
            e->callbacks[i].callback = (*env)->NewGlobalRef(env, cb);
            return 0;
        }
    }
    e->callbacks = realloc(e->callbacks, sizeof(callback) * (e->ncallbacks + 1));
    e->callbacks[e->ncallbacks].id = id;
    e->callbacks[e->ncallbacks++].callback = (*env)->NewGlobalRef(env, cb);
    return 0;
}

JNIEXPORT jint JNICALL Java_morpho_urt_msc_mscengine_MSCEngine_MSCRegisterCallback(JNIEnv *env, jobject thiz, jlong h, jint id, jobject cb)
{
    return cb ? register_callback(env, h, id, cb) : -2;
}

JNIEXPORT jint JNICALL Java_morpho_urt_msc_mscengine_MSCEngine_MSCInternalRegisterCallback(JNIEnv *env, jobject thiz, jlong h, jint id, jobject cb)
{
    return cb ? register_callback(env, h, id, cb) : -2;
}

JNIEXPORT jint JNICALL Java_morpho_urt_msc_mscengine_MSCEngine_MSCIsCallbackRegistered(JNIEnv *env, jobject thiz, jlong h, jint id)
{
    engine_t *e = E(h);
    for (int i = 0; e && i < e->ncallbacks; i++)
        if (e->callbacks[i].id == id)
            return 1;
    return 0;
}

JNIEXPORT jint JNICALL Java_morpho_urt_msc_mscengine_MSCEngine_SendPreviewStatus(JNIEnv *env, jobject thiz, jlong h, jint status)
{
    engine_t *e = E(h);
    if (!e)
        return -1000;
    int keys[] = { PARAM_PREVIEW_CODE, PARAM_PREVIEW_CODE_2 };
    for (int i = 0; i < 2; i++) {
        param *p = find(e, keys[i], 1);
        p->kind = K_INT;
        p->l = status;
    }
    return fire(env, e, CALLBACK_PREVIEW_STATUS);
}

JNIEXPORT jint JNICALL Java_morpho_urt_msc_mscengine_MSCEngine_SendCameraError(JNIEnv *env, jobject thiz, jlong h)
{
    engine_t *e = E(h);
    if (!e)
        return -1000;
    log_line(env, e, 4, "camera error");
    return fire(env, e, CALLBACK_CAMERA_ERROR);
}

/* --- parameters --- */

JNIEXPORT jint JNICALL Java_morpho_urt_msc_mscengine_MSCEngine_MSCSetInt32Parameter(JNIEnv *env, jobject thiz, jlong h, jint key, jint value)
{
    if (!E(h))
        return -1000;
    param *p = find(E(h), key, 1);
    p->kind = K_INT;
    p->l = value;
    return 0;
}

JNIEXPORT jint JNICALL Java_morpho_urt_msc_mscengine_MSCEngine_MSCGetInt32Parameter(JNIEnv *env, jobject thiz, jlong h, jint key)
{
    param *p = E(h) ? find(E(h), key, 0) : NULL;
    return p && p->kind == K_INT ? (jint)p->l : 0;
}

JNIEXPORT jint JNICALL Java_morpho_urt_msc_mscengine_MSCEngine_MSCSetInt64Parameter(JNIEnv *env, jobject thiz, jlong h, jint key, jlong value)
{
    if (!E(h))
        return -1000;
    param *p = find(E(h), key, 1);
    p->kind = K_LONG;
    p->l = value;
    return 0;
}

JNIEXPORT jlong JNICALL Java_morpho_urt_msc_mscengine_MSCEngine_MSCGetInt64Parameter(JNIEnv *env, jobject thiz, jlong h, jint key)
{
    param *p = E(h) ? find(E(h), key, 0) : NULL;
    return p && (p->kind == K_LONG || p->kind == K_INT) ? p->l : 0;
}

JNIEXPORT jint JNICALL Java_morpho_urt_msc_mscengine_MSCEngine_MSCSetDoubleParameter(JNIEnv *env, jobject thiz, jlong h, jint key, jdouble value)
{
    if (!E(h))
        return -1000;
    param *p = find(E(h), key, 1);
    p->kind = K_DOUBLE;
    p->d = value;
    return 0;
}

JNIEXPORT jdouble JNICALL Java_morpho_urt_msc_mscengine_MSCEngine_MSCGetDoubleParameter(JNIEnv *env, jobject thiz, jlong h, jint key)
{
    param *p = E(h) ? find(E(h), key, 0) : NULL;
    return p && p->kind == K_DOUBLE ? p->d : 0.0;
}

#define OBJECT_PARAM(Name, Sig)                                                                              \
    JNIEXPORT jint JNICALL Java_morpho_urt_msc_mscengine_MSCEngine_MSCSet##Name##Parameter(JNIEnv *env,       \
            jobject thiz, jlong h, jint key, jobject value)                                                 \
    {                                                                                                        \
        if (!E(h))                                                                                           \
            return -1000;                                                                                    \
        set_object(env, E(h), key, value);                                                                   \
        return 0;                                                                                            \
    }                                                                                                        \
    JNIEXPORT jobject JNICALL Java_morpho_urt_msc_mscengine_MSCEngine_MSCGet##Name##Parameter(JNIEnv *env,   \
            jobject thiz, jlong h, jint key)                                                                 \
    {                                                                                                        \
        return E(h) ? get_object(env, E(h), key) : NULL;                                                     \
    }

OBJECT_PARAM(String, "Ljava/lang/String;")
OBJECT_PARAM(Buffer, "Lmorpho/urt/msc/models/RTBuffer;")
OBJECT_PARAM(Image, "Lmorpho/urt/msc/models/RTImage;")
OBJECT_PARAM(ByteBuffer, "Ljava/nio/ByteBuffer;")

JNIEXPORT jobject JNICALL Java_morpho_urt_msc_mscengine_MSCEngine_MSCGetPointerParameter(JNIEnv *env, jobject thiz, jlong h, jint key)
{
    return E(h) ? get_object(env, E(h), key) : NULL;
}

JNIEXPORT jint JNICALL Java_morpho_urt_msc_mscengine_MSCEngine_MSCSetPointerParameter__JIJ(JNIEnv *env, jobject thiz, jlong h, jint key, jlong value)
{
    return Java_morpho_urt_msc_mscengine_MSCEngine_MSCSetInt64Parameter(env, thiz, h, key, value);
}

JNIEXPORT jint JNICALL Java_morpho_urt_msc_mscengine_MSCEngine_MSCSetPointerParameter__JILjava_lang_Object_2(JNIEnv *env,
        jobject thiz, jlong h, jint key, jobject value)
{
    if (!E(h))
        return -1000;
    set_object(env, E(h), key, value);
    return 0;
}

JNIEXPORT jint JNICALL Java_morpho_urt_msc_mscengine_MSCEngine_PushDoubleValue(JNIEnv *env, jobject thiz, jlong h, jstring name, jdouble value)
{
    engine_t *e = E(h);
    if (!e || !name)
        return -2;
    const char *s = (*env)->GetStringUTFChars(env, name, NULL);
    char line[160];
    snprintf(line, sizeof line, "value %s = %g", s, value);
    (*env)->ReleaseStringUTFChars(env, name, s);
    log_line(env, e, 1, line);
    return 0;
}

JNIEXPORT jlong JNICALL Java_morpho_urt_msc_mscengine_MSCEngine_GetFNDirectCallback(JNIEnv *env, jobject thiz)
{
    return (jlong)(intptr_t)&Java_morpho_urt_msc_mscengine_MSCEngine_MSCPreviewFNCallback;
}

/* --- versions --- */

static jobject info(JNIEnv *env, const char *text)
{
    jclass c = (*env)->FindClass(env, "morpho/urt/msc/models/MSCInfo");
    return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "(Ljava/lang/String;)V"),
                             (*env)->NewStringUTF(env, text));
}

JNIEXPORT jobject JNICALL Java_morpho_urt_msc_mscengine_MSCEngine_MSCVersion(JNIEnv *env, jclass cls)
{
    return info(env, "MSC engine stand-in 10.0.0");
}

JNIEXPORT jobject JNICALL Java_morpho_urt_msc_mscengine_MSCEngine_MSCAppliVersion(JNIEnv *env, jclass cls, jint major, jint minor, jint patch)
{
    char text[96];
    snprintf(text, sizeof text, "MSC engine stand-in 10.0.0 for application %d.%d.%d", major, minor, patch);
    return info(env, text);
}

/* --- pixel conversions between grey (Y800) bytes and a Bitmap's ARGB pixels --- */

static jintArray pixels(JNIEnv *env, jobject bitmap, int *w, int *h)
{
    jclass c = (*env)->GetObjectClass(env, bitmap);
    *w = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, c, "getWidth", "()I"));
    *h = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, c, "getHeight", "()I"));
    jintArray a = (*env)->NewIntArray(env, *w * *h);
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, c, "getPixels", "([IIIIIII)V"), a, 0, *w, 0, 0, *w, *h);
    return a;
}

static void to_grey(JNIEnv *env, jbyteArray image, jobject bitmap)
{
    int w, h;
    jintArray a = pixels(env, bitmap, &w, &h);
    if (!image || (*env)->GetArrayLength(env, image) < w * h)
        return;
    jint *p = (*env)->GetIntArrayElements(env, a, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, image, NULL);
    for (int i = 0; i < w * h; i++) {
        int r = (p[i] >> 16) & 0xff, g = (p[i] >> 8) & 0xff, b = p[i] & 0xff;
        out[i] = (jbyte)((r * 77 + g * 150 + b * 29) >> 8);
    }
    (*env)->ReleaseByteArrayElements(env, image, out, 0);
    (*env)->ReleaseIntArrayElements(env, a, p, JNI_ABORT);
}

static void from_grey(JNIEnv *env, jbyteArray image, int offset, jobject bitmap)
{
    int w, h;
    jintArray a = pixels(env, bitmap, &w, &h);
    if (!image || (*env)->GetArrayLength(env, image) < offset + w * h)
        return;
    jint *p = (*env)->GetIntArrayElements(env, a, NULL);
    jbyte *in = (*env)->GetByteArrayElements(env, image, NULL);
    for (int i = 0; i < w * h; i++) {
        int n = (uint8_t)in[offset + i];
        p[i] = (jint)(0xff000000u | (n << 16) | (n << 8) | n);
    }
    (*env)->ReleaseByteArrayElements(env, image, in, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, a, p, 0);
    jclass c = (*env)->GetObjectClass(env, bitmap);
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, c, "setPixels", "([IIIIIII)V"), a, 0, w, 0, 0, w, h);
}

JNIEXPORT void JNICALL Java_morpho_urt_msc_mscengine_MSCEngine_MSCARGB8888toY800(JNIEnv *env, jclass cls, jbyteArray image, jobject bitmap)
{
    to_grey(env, image, bitmap);
}

JNIEXPORT void JNICALL Java_morpho_urt_msc_mscengine_MSCEngine_MSCRGB565toY800(JNIEnv *env, jclass cls, jbyteArray image, jobject bitmap)
{
    to_grey(env, image, bitmap);
}

JNIEXPORT void JNICALL Java_morpho_urt_msc_mscengine_MSCEngine_MSCY800toARGB8888(JNIEnv *env, jclass cls, jbyteArray image, jobject bitmap)
{
    from_grey(env, image, 0, bitmap);
}

/* The grey bytes that follow a header of XBYTE_NUMBER bytes, into the bitmap. */
JNIEXPORT void JNICALL Java_morpho_urt_msc_mscengine_MSCEngine_MSCconvertImage(JNIEnv *env, jclass cls, jbyteArray image, jint header, jobject bitmap)
{
    from_grey(env, image, header, bitmap);
}
