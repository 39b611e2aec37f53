/*
 * Stand-in for the capture engine "mscengine" (libmscengine.so), which no registry serves. It is
 * no biometric engine: it keeps the parameters that MSCEngine sets (ints, longs, doubles, strings,
 * buffers, images, pointers), calls the callbacks registered for an event, drives the Java side's
 * preview and capture steps (the Trigger_* methods) from the event codes, and turns each preview
 * frame pushed to it into the camera images (198145 NV21, 198146 grey) before calling the
 * image-ready callback (262401); the preview status (262403) answers each start of the preview once. Its log lines go to the MSCLogCallback given to MSCInit.
 * A capture whose time limit (196609, ms) is out at a frame ends with the timeout callback (262145).
 * While a capture runs, it looks at each frame as its application asks (no biometric or OCR
 * algorithm): for a face or a finger, the subject is the bounding box of the pixels well brighter
 * than the frame's mean; a face is tracked (262405), and the capture finishes (262404) on a face
 * (passive), on a face moved from where it was first seen (active liveness subpresets) or when the
 * face's centre has reached each target of a join-the-points path (CR2D subpresets: target 262406,
 * current point 262407, targets reached 262408). Each face seen gives the feedback event (278529)
 * with its hint (213018: too far, too close, off centre or well placed) and becomes the capture's
 * record (208976, a buffer: application, subpreset, frame, image size and face box). The fingers
 * are the subject's parts between columns with none of its pixels: their number (204818) and each
 * one's box (204819 on) are kept, and the capture finishes once they are the fingers asked (204817). For a
 * document it gives what it was given to read: the MRZ text (lines, 286721, then the end, 286722)
 * or a barcode's data (299009); an MRZ or document capture also codes the page that a frame shows
 * (the bounding box of its bright pixels) as the document's grey image with its quality measured on
 * it (278532 the part located, 278530 the document, 278534 the end).
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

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
/* the capture's time limit (ms) and the callback when it is out */
#define PARAM_TIMEOUT_MS 196609
#define CALLBACK_TIMEOUT 262145
#define CALLBACK_FACE_TRACKING 262405
#define CALLBACK_CR2D_TARGET 262406
#define CALLBACK_CR2D_CURRENT 262407
#define CALLBACK_CR2D_CONDITION 262408
/* the face box; a CR2D target (x, y, radius, display, number, current), the current point
   (x, y, display), the targets reached and their total, the number of targets asked */
#define PARAM_FACE 208960
#define PARAM_CR2D_TARGET 208964
#define PARAM_CR2D_CURRENT 208970
#define PARAM_CR2D_VALIDATED 208973
#define PARAM_CR2D_TOTAL 208974
#define PARAM_CR2D_TARGETS 208975
/* the capture's record of the face it saw; the feedback event and its hint (BioCaptureInfo's codes) */
#define PARAM_FACE_RECORD 208976
#define CALLBACK_FACE_INFO 278529
#define PARAM_FACE_INFO 213018
enum { INFO_TURN_LEFT = 5, INFO_TURN_RIGHT = 6, INFO_ROTATE_DOWN = 7, INFO_ROTATE_UP = 8, INFO_FORWARDS = 11,
       INFO_BACKWARDS = 12, INFO_GOOD = 19 };
/* the fingers asked, the fingers found and each one's box (x, y, width, height from 204819 + 4 i) */
#define PARAM_FINGERS_ASKED 204817
#define PARAM_FINGERS_FOUND 204818
#define PARAM_FINGER_BOX 204819
/* what a document gives to read: the MRZ text (its line, type and number), a barcode's data */
#define PARAM_MRZ_LINE 221185
#define PARAM_MRZ_TYPE 221186
#define PARAM_MRZ_NUMBER 221187
#define CALLBACK_MRZ_LINE 286721
#define CALLBACK_MRZ_END 286722
#define PARAM_BARCODE 233473
#define CALLBACK_BARCODE 299009
/* a document capture (application 4; 3 reads the MRZ): the coded document (its image, its quality:
   sharpness, reflection, integrity, level, coded mode, lighting), the part located in it (its code,
   its region: left, top, right, bottom, then the image's width and height, and its logical ones;
   its image when rectified), the end of the capture */
#define APP_DOC 4
#define PARAM_DOC_IMAGE 197894
#define PARAM_DOC_SHARPNESS 213015
#define PARAM_DOC_REFLECTION 213016
#define PARAM_DOC_INTEGRITY 213017
#define PARAM_DOC_LEVEL 213020
#define PARAM_DOC_CODED_MODE 213021
#define PARAM_DOC_LIGHTING 213031
#define PARAM_DOC_LOCATION 197892
#define PARAM_DOC_REGION 213005
#define PARAM_DOC_PART_IMAGE 212995
#define PARAM_RECTIFICATION 213013
#define CALLBACK_DOC_CODED 278530
#define CALLBACK_IMAGE_CODED 278532
#define CALLBACK_DOC_FINISHED 278534
/* the applications (device types) and the liveness subpresets */
enum { APP_FACE = 1, APP_FP = 2, APP_MRZ = 3, APP_BARCODE = 5 };
#define ACTIVE_FIRST 139523
#define ACTIVE_LAST 139526
#define CR2D_FIRST 139527
#define CR2D_LAST 139529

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
    int app, config;  /* device type and configuration given to MSCInit */
    int capturing;    /* a capture runs */
    int seen, fx, fy; /* a face was seen, where first */
    int reached;      /* CR2D targets reached */
    int preview_asked; /* a start of the preview waits for its status */
    long long started; /* when the capture started (ms) */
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

static long long now_ms(void)
{
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return t.tv_sec * 1000LL + t.tv_nsec / 1000000;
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
    e->app = deviceType;
    e->config = configId;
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
        e->preview_asked = 1;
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
        if (r == 0) {
            e->capturing = 1;
            e->seen = e->reached = 0;
            e->started = now_ms();
        }
        break;
    case 327682: /* stop capture: a capture still running finishes with what it has */
        r = trigger(env, e, "Trigger_StopFirst", 0);
        r = trigger(env, e, "Trigger_Stop", r);
        if (r == 0 && e->capturing) {
            e->capturing = 0;
            fire(env, e, CALLBACK_CAPTURE_FINISHED);
        }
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

static void set_int(engine_t *e, int key, jlong value)
{
    param *p = find(e, key, 1);
    p->kind = K_INT;
    p->l = value;
}

static jint get_int(engine_t *e, int key)
{
    param *p = find(e, key, 0);
    return p && p->kind == K_INT ? (jint)p->l : 0;
}

static void finish(JNIEnv *env, engine_t *e)
{
    e->capturing = 0;
    fire(env, e, CALLBACK_CAPTURE_FINISHED);
}

/* The level above which a pixel of a grey frame is bright: 40 above the frame's mean. */
static int bright(const uint8_t *y, int w, int h)
{
    long sum = 0;
    for (int i = 0; i < w * h; i++)
        sum += y[i];
    return (int)(sum / (w * h)) + 40;
}

/* The subject of a grey frame: the bounding box of the pixels above limit (bright()), if they are
   at least one percent of the frame; 0 if there is none. */
static int subject(const uint8_t *y, int w, int h, int limit, int box[4])
{
    long n = 0;
    int x0 = w, y0 = h, x1 = -1, y1 = -1;
    for (int r = 0; r < h; r++)
        for (int c = 0; c < w; c++)
            if (y[r * w + c] > limit) {
                n++;
                if (c < x0) x0 = c;
                if (c > x1) x1 = c;
                if (r < y0) y0 = r;
                if (r > y1) y1 = r;
            }
    if (n * 100 < (long)w * h)
        return 0;
    box[0] = x0, box[1] = y0, box[2] = x1 - x0 + 1, box[3] = y1 - y0 + 1;
    return 1;
}

/* Target i of a join-the-points path, to the left and right of the preview in turn. */
static void cr2d_target(JNIEnv *env, engine_t *e, int i, int w, int h)
{
    int v[6] = { i % 2 ? w * 3 / 4 : w / 4, (i / 2) % 2 ? h * 3 / 4 : h / 2, (w < h ? w : h) / 8, 1, i, 1 };
    for (int k = 0; k < 6; k++)
        set_int(e, PARAM_CR2D_TARGET + k, v[k]);
    fire(env, e, CALLBACK_CR2D_TARGET);
}

/* The capture's record of the face in box: what it captured and how. */
static void face_record(JNIEnv *env, engine_t *e, const int box[4], int w, int h)
{
    char text[200];
    int n = snprintf(text, sizeof text, "{\"application\":%d,\"subpreset\":%d,\"frame\":%ld,\"image\":[%d,%d],"
                     "\"face\":[%d,%d,%d,%d]}", e->app, e->config, e->frames, w, h, box[0], box[1], box[2], box[3]);
    set_object(env, e, PARAM_FACE_RECORD, new_buffer(env, (const jbyte *)text, n));
}

/* The hint for the face in box: off centre by more than an eighth of the frame, too far (under a
   third of its width) or too close (over two thirds), else well placed. */
static void face_info(JNIEnv *env, engine_t *e, const int box[4], int w, int h)
{
    int dx = box[0] + box[2] / 2 - w / 2, dy = box[1] + box[3] / 2 - h / 2, d = (w < h ? w : h) / 8;
    set_int(e, PARAM_FACE_INFO, dx > d ? INFO_TURN_LEFT : dx < -d ? INFO_TURN_RIGHT : dy > d ? INFO_ROTATE_UP
            : dy < -d ? INFO_ROTATE_DOWN : box[2] * 3 < w ? INFO_FORWARDS : box[2] * 3 > w * 2 ? INFO_BACKWARDS : INFO_GOOD);
    fire(env, e, CALLBACK_FACE_INFO);
}

static void face(JNIEnv *env, engine_t *e, const uint8_t *y, int w, int h)
{
    int box[4], cr2d = e->config >= CR2D_FIRST && e->config <= CR2D_LAST;
    int total = get_int(e, PARAM_CR2D_TARGETS) > 0 ? get_int(e, PARAM_CR2D_TARGETS) : 2;
    if (cr2d && !e->seen && e->reached == 0)
        cr2d_target(env, e, 0, w, h);
    if (!subject(y, w, h, bright(y, w, h), box))
        return;
    face_record(env, e, box, w, h);
    face_info(env, e, box, w, h);
    for (int k = 0; k < 4; k++)
        set_int(e, PARAM_FACE + k, box[k]);
    fire(env, e, CALLBACK_FACE_TRACKING);
    int cx = box[0] + box[2] / 2, cy = box[1] + box[3] / 2;
    if (!e->seen) {
        e->seen = 1, e->fx = cx, e->fy = cy;
        if (!cr2d && !(e->config >= ACTIVE_FIRST && e->config <= ACTIVE_LAST)) {
            finish(env, e);
            return;
        }
    }
    if (!cr2d) { /* active: the face has moved by an eighth of the preview */
        int d = (w < h ? w : h) / 8;
        if ((cx - e->fx) * (cx - e->fx) + (cy - e->fy) * (cy - e->fy) >= d * d)
            finish(env, e);
        return;
    }
    set_int(e, PARAM_CR2D_CURRENT, cx);
    set_int(e, PARAM_CR2D_CURRENT + 1, cy);
    set_int(e, PARAM_CR2D_CURRENT + 2, 1);
    fire(env, e, CALLBACK_CR2D_CURRENT);
    int tx = get_int(e, PARAM_CR2D_TARGET), ty = get_int(e, PARAM_CR2D_TARGET + 1), r = get_int(e, PARAM_CR2D_TARGET + 2);
    if ((cx - tx) * (cx - tx) + (cy - ty) * (cy - ty) > r * r)
        return;
    set_int(e, PARAM_CR2D_VALIDATED, ++e->reached);
    set_int(e, PARAM_CR2D_TOTAL, total);
    fire(env, e, CALLBACK_CR2D_CONDITION);
    if (e->reached >= total)
        finish(env, e);
    else
        cr2d_target(env, e, e->reached, w, h);
}

/* The fingers of a frame: the subject's parts between columns with none of its bright pixels, each
   with its box; the capture finishes once they are the fingers asked (one if none is). */
static void fingers(JNIEnv *env, engine_t *e, const uint8_t *y, int w, int h)
{
    int box[4], n = 0, x0 = -1, y0 = h, y1 = -1, asked = get_int(e, PARAM_FINGERS_ASKED), limit = bright(y, w, h);
    if (!subject(y, w, h, limit, box))
        return;
    for (int c = box[0]; c <= box[0] + box[2]; c++) {
        int lit = 0;
        for (int r = box[1]; c < box[0] + box[2] && r < box[1] + box[3]; r++)
            if (y[r * w + c] > limit) {
                lit = 1;
                if (r < y0) y0 = r;
                if (r > y1) y1 = r;
            }
        if (lit && x0 < 0) {
            x0 = c;
        } else if (!lit && x0 >= 0) { /* a finger ends */
            int v[4] = { x0, y0, c - x0, y1 - y0 + 1 };
            for (int k = 0; k < 4; k++)
                set_int(e, PARAM_FINGER_BOX + 4 * n + k, v[k]);
            n++, x0 = -1, y0 = h, y1 = -1;
        }
    }
    set_int(e, PARAM_FINGERS_FOUND, n);
    if (n == (asked > 0 ? asked : 1))
        finish(env, e);
}

/* The MRZ given to read: each line with its number (from 1), then the end of the reading; the
   text, read, is dropped. */
static void mrz(JNIEnv *env, engine_t *e, jstring text)
{
    const char *s = (*env)->GetStringUTFChars(env, text, NULL);
    char *copy = strdup(s), *save = NULL;
    (*env)->ReleaseStringUTFChars(env, text, s);
    int n = 0;
    for (char *line = strtok_r(copy, "\n", &save); line; line = strtok_r(NULL, "\n", &save)) {
        set_object(env, e, PARAM_MRZ_LINE, (*env)->NewStringUTF(env, line));
        set_int(e, PARAM_MRZ_TYPE, 0);
        set_int(e, PARAM_MRZ_NUMBER, ++n);
        fire(env, e, CALLBACK_MRZ_LINE);
    }
    free(copy);
    set_object(env, e, PARAM_MRZ_LINE, NULL);
    fire(env, e, CALLBACK_MRZ_END);
}

/* The page located in a grey frame (box), coded: its region as a grey image, its quality measured
   on it (sharpness: four times the mean step between neighbours, at most 100; lighting: the mean
   grey; reflection: a hundredth or more of it saturated; integrity: 25 for each side clear of the
   frame's edge), the data page (257) with its region, or its image when rectification (213013) is
   on, then the document and the end of the capture. */
static void code_page(JNIEnv *env, engine_t *e, const uint8_t *y, int w, int h, const int box[4])
{
    int x0 = box[0], y0 = box[1], bw = box[2], bh = box[3];
    jbyte *page = malloc((size_t)bw * bh);
    long sum = 0, steps = 0, saturated = 0;
    for (int r = 0; r < bh; r++)
        for (int c = 0; c < bw; c++) {
            const uint8_t *p = y + (long)(y0 + r) * w + x0 + c;
            page[r * bw + c] = (jbyte)*p;
            sum += *p;
            saturated += *p == 255;
            steps += c > 0 ? abs(p[0] - p[-1]) : 0;
        }
    int sharpness = (int)(steps * 4 / ((long)bw * bh)), edges = (x0 > 0) + (y0 > 0) + (x0 + bw < w) + (y0 + bh < h);
    sharpness = sharpness > 100 ? 100 : sharpness;
    jobject image = new_image(env, new_buffer(env, page, bw * bh), bw, bh, bw, 0);
    free(page);
    int v[] = { PARAM_DOC_SHARPNESS, sharpness, PARAM_DOC_LIGHTING, (int)(sum * 100 / 255 / ((long)bw * bh)),
                PARAM_DOC_REFLECTION, saturated * 100 >= (long)bw * bh, PARAM_DOC_INTEGRITY, edges * 25,
                PARAM_DOC_CODED_MODE, 1, PARAM_DOC_LEVEL, sharpness >= 50 ? 3 : sharpness >= 25 ? 2 : sharpness >= 10 ? 1 : 4,
                PARAM_DOC_LOCATION, 257 };
    for (int k = 0; k < (int)(sizeof v / sizeof *v); k += 2)
        set_int(e, v[k], v[k + 1]);
    double region[] = { x0, y0, x0 + bw, y0 + bh, w, h, w, h };
    for (int k = 0; k < 8; k++) {
        param *p = find(e, PARAM_DOC_REGION + k, 1);
        p->kind = K_DOUBLE, p->d = region[k];
    }
    set_object(env, e, PARAM_DOC_PART_IMAGE, get_int(e, PARAM_RECTIFICATION) == 1 ? image : NULL);
    fire(env, e, CALLBACK_IMAGE_CODED);
    set_object(env, e, PARAM_DOC_IMAGE, image);
    fire(env, e, CALLBACK_DOC_CODED);
    fire(env, e, CALLBACK_DOC_FINISHED);
}

/* An MRZ or document capture: the MRZ given to read, then the page that the frame shows, if any,
   coded; a frame with neither goes on. */
static void document(JNIEnv *env, engine_t *e, const uint8_t *y, int w, int h)
{
    int box[4], page = subject(y, w, h, bright(y, w, h), box);
    jstring text = get_object(env, e, PARAM_MRZ_LINE);
    if (!text && !page)
        return;
    e->capturing = 0;
    if (text)
        mrz(env, e, text);
    if (page && !(*env)->ExceptionCheck(env))
        code_page(env, e, y, w, h, box);
}

/* What the capture running looks for in a frame's grey image, unless its time is out. */
static void analyse(JNIEnv *env, engine_t *e, const uint8_t *y, int w, int h)
{
    int timeout = get_int(e, PARAM_TIMEOUT_MS);
    if (timeout > 0 && now_ms() - e->started >= timeout) {
        e->capturing = 0;
        fire(env, e, CALLBACK_TIMEOUT);
    } else if (e->app == APP_FACE)
        face(env, e, y, w, h);
    else if (e->app == APP_FP)
        fingers(env, e, y, w, h);
    else if (e->app == APP_MRZ || e->app == APP_DOC)
        document(env, e, y, w, h);
    else if (e->app == APP_BARCODE && get_object(env, e, PARAM_BARCODE)) {
        e->capturing = 0;
        fire(env, e, CALLBACK_BARCODE);
    }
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
    e->frames++;
    fire(env, e, CALLBACK_IMAGE_READY);
    if (e->capturing && !(*env)->ExceptionCheck(env))
        analyse(env, e, (const uint8_t *)bytes, width, height);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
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

/* A camera2 frame in three planes, as its one caller (CameraUtils2.processYuvImage) passes them:
   the Y row stride and buffer size, the U and V row stride, buffer size and pixel stride, the
   rotation, the width and the height. Packed into NV21 (Y, then V and U interleaved). */
JNIEXPORT jint JNICALL Java_morpho_urt_msc_mscengine_MSCEngine_MSCPreviewCallback2(JNIEnv *env, jobject thiz, jlong h,
        jobject y, jobject u, jobject v, jint strideY, jint sizeY, jint strideUV, jint sizeUV, jint pixelStride,
        jint rotation, jint w, jint hgt, jint reset)
{
    const uint8_t *py = (*env)->GetDirectBufferAddress(env, y);
    const uint8_t *pu = (*env)->GetDirectBufferAddress(env, u);
    const uint8_t *pv = (*env)->GetDirectBufferAddress(env, v);
    if (!py || !pu || !pv || w <= 0 || hgt <= 0 || pixelStride <= 0 || sizeY < (hgt - 1) * strideY + w
            || sizeUV < (hgt / 2 - 1) * strideUV + (w / 2 - 1) * pixelStride + 1)
        return -2;
    int size = w * hgt * 3 / 2;
    jbyteArray nv21 = (*env)->NewByteArray(env, size);
    jbyte *out = (*env)->GetByteArrayElements(env, nv21, NULL);
    for (int r = 0; r < hgt; r++)
        memcpy(out + r * w, py + r * strideY, w);
    for (int r = 0; r < hgt / 2; r++)
        for (int c = 0; c < w / 2; c++) {
            out[w * hgt + r * w + 2 * c] = pv[r * strideUV + c * pixelStride];
            out[w * hgt + r * w + 2 * c + 1] = pu[r * strideUV + c * pixelStride];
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
    if (!e->preview_asked) /* the status answers a start of the preview, once */
        return 0;
    e->preview_asked = 0;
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
