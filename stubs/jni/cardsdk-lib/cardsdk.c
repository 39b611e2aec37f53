/*
 * Stand-in for cardsdk-lib, the card SDK's native engine (NfcWrapper, RequestManagerMBED,
 * AndroidEnv.setEnv), which can't be had here. It calls back into the Kotlin side as that side
 * expects:
 *  - RequestManagerMBED.SendMessage sends each SDK request to the host through
 *    AndroidEnv.sendMessage and hands the answer back in the StringBuffer (0: answered, 1: none).
 *  - NfcWrapper.initWithParams keeps the session's data (CAN, MRZ, PIN); NfcWrapper.start runs the
 *    host's card scenario: it posts the card's ATR and the card's last answers to
 *    /api/authenticator/card/scenario/<asid>, sends each command the host returns to the card
 *    through AndroidEnv.transmitAPDU (Base64), filling in the CAN/MRZ or PIN itself where the host
 *    asks for one (so they never leave the device), shows the host's progress through
 *    updateReadStatus, and ends with cardReadEnd({"hintCode":N,"cardData":{...}}).
 * JSON is read with org.json and Base64 is done by java.util.Base64, both through JNI.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* hint codes of the engine (CardError on the Kotlin side) */
#define HINT_OK 0LL
#define HINT_NO_CARD_DATA 0x80800001LL
#define HINT_CONNECTION_LOST 0x80800100LL
#define HINT_BAD_CAN_OR_MRZ 0x80800209LL
#define HINT_BAD_PIN 0x80800403LL
#define HINT_PIN_BLOCKED 0x80800406LL

#define TAG_LOST "TAGWASLOST"
#define MAX_ROUNDS 32

static jobject g_env;    /* the AndroidEnv given by setEnv */
static jobject g_params; /* the session's data given by initWithParams */
static char g_host[512];

static const char *METHODS[] = {"GET", "POST", "PUT"}; /* the order of RequestMethod */

/* a growing string */
typedef struct { char *s; size_t len, cap; } buf_t;

static void buf_add(buf_t *b, const char *text) {
    size_t n = strlen(text);
    if (b->len + n + 1 > b->cap) {
        b->cap = (b->len + n + 1) * 2;
        b->s = realloc(b->s, b->cap);
    }
    memcpy(b->s + b->len, text, n + 1);
    b->len += n;
}

static jobject android_env(JNIEnv *env) {
    if (g_env) return g_env;
    jclass cls = (*env)->FindClass(env, "com/mivero/cardsdkandroid/nativeInterfaces/AndroidEnv");
    jfieldID fid = (*env)->GetStaticFieldID(env, cls, "Factory",
        "Lcom/mivero/cardsdkandroid/nativeInterfaces/AndroidEnv$Factory;");
    jobject factory = (*env)->GetStaticObjectField(env, cls, fid);
    jmethodID get = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, factory), "getInstance",
        "()Lcom/mivero/cardsdkandroid/nativeInterfaces/AndroidEnv;");
    return (*env)->CallObjectMethod(env, factory, get);
}

/* AndroidEnv.sendMessage(url, path, message, headers, method); "" when the host did not answer */
static jstring send_message(JNIEnv *env, jobject aenv, jstring path, jstring message, const char *method) {
    jmethodID mid = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, aenv), "sendMessage",
        "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    return (jstring)(*env)->CallObjectMethod(env, aenv, mid, (*env)->NewStringUTF(env, g_host), path,
        message, NULL, (*env)->NewStringUTF(env, method));
}

static jstring call_string(JNIEnv *env, jobject obj, const char *name, const char *sig, ...) {
    va_list args;
    va_start(args, sig);
    jmethodID mid = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), name, sig);
    jstring r = (jstring)(*env)->CallObjectMethodV(env, obj, mid, args);
    va_end(args);
    return r;
}

JNIEXPORT void JNICALL
Java_com_mivero_cardsdkandroid_nativeInterfaces_AndroidEnv_setEnv(JNIEnv *env, jobject self) {
    if (g_env) (*env)->DeleteGlobalRef(env, g_env);
    g_env = (*env)->NewGlobalRef(env, self);
}

JNIEXPORT jobject JNICALL
Java_com_mivero_cardsdkandroid_managers_RequestManagerMBED_InitWithHost(JNIEnv *env, jobject self, jstring host) {
    const char *h = host ? (*env)->GetStringUTFChars(env, host, NULL) : "";
    snprintf(g_host, sizeof g_host, "%s", h);
    if (host) (*env)->ReleaseStringUTFChars(env, host, h);
    return NULL;
}

JNIEXPORT jlong JNICALL
Java_com_mivero_cardsdkandroid_managers_RequestManagerMBED_SendMessage(JNIEnv *env, jobject self,
        jint method, jstring action, jstring params, jobject response) {
    if (method < 0 || method >= (jint)(sizeof METHODS / sizeof *METHODS)) return 2;
    jstring answer = send_message(env, android_env(env), action, params, METHODS[method]);
    if ((*env)->ExceptionCheck(env) || answer == NULL || (*env)->GetStringLength(env, answer) == 0) return 1;
    jmethodID append = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, response), "append",
        "(Ljava/lang/String;)Ljava/lang/StringBuffer;");
    (*env)->CallObjectMethod(env, response, append, answer);
    return 0;
}

JNIEXPORT jstring JNICALL
Java_com_mivero_cardsdkandroid_nativeInterfaces_NfcWrapper_initWithParams(JNIEnv *env, jobject self,
        jobject aenv, jstring licenceKey, jobject params) {
    if (g_params) (*env)->DeleteGlobalRef(env, g_params);
    g_params = params ? (*env)->NewGlobalRef(env, params) : NULL;
    return (*env)->NewStringUTF(env, "{\"hintCode\":0}");
}

/* the session's value for a key, or NULL */
static jstring param(JNIEnv *env, const char *key) {
    if (!g_params) return NULL;
    jclass map = (*env)->FindClass(env, "java/util/Map");
    jmethodID get = (*env)->GetMethodID(env, map, "get", "(Ljava/lang/Object;)Ljava/lang/Object;");
    return (jstring)(*env)->CallObjectMethod(env, g_params, get, (*env)->NewStringUTF(env, key));
}

/* the command with Lc and the value appended to its 4-byte header, as Base64 */
static jstring fill_in(JNIEnv *env, jstring command, jstring value) {
    jclass b64 = (*env)->FindClass(env, "java/util/Base64");
    jobject dec = (*env)->CallStaticObjectMethod(env, b64,
        (*env)->GetStaticMethodID(env, b64, "getDecoder", "()Ljava/util/Base64$Decoder;"));
    jobject enc = (*env)->CallStaticObjectMethod(env, b64,
        (*env)->GetStaticMethodID(env, b64, "getEncoder", "()Ljava/util/Base64$Encoder;"));
    jbyteArray head = (jbyteArray)(*env)->CallObjectMethod(env, dec,
        (*env)->GetMethodID(env, (*env)->GetObjectClass(env, dec), "decode", "(Ljava/lang/String;)[B"), command);
    jsize hlen = (*env)->GetArrayLength(env, head);
    const char *v = (*env)->GetStringUTFChars(env, value, NULL);
    size_t vlen = strlen(v);
    if (hlen < 4 || vlen > 255) { (*env)->ReleaseStringUTFChars(env, value, v); return command; }
    jbyteArray apdu = (*env)->NewByteArray(env, (jsize)(5 + vlen));
    jbyte header[5];
    (*env)->GetByteArrayRegion(env, head, 0, 4, header);
    header[4] = (jbyte)vlen;
    (*env)->SetByteArrayRegion(env, apdu, 0, 5, header);
    (*env)->SetByteArrayRegion(env, apdu, 5, (jsize)vlen, (const jbyte *)v);
    (*env)->ReleaseStringUTFChars(env, value, v);
    return call_string(env, enc, "encodeToString", "([B)Ljava/lang/String;", apdu);
}

static long long hint_of(const char *result) {
    if (strcmp(result, "OK") == 0) return HINT_OK;
    if (strcmp(result, "BAD_ACCESS_CODE") == 0) return HINT_BAD_CAN_OR_MRZ;
    if (strcmp(result, "BAD_PIN") == 0) return HINT_BAD_PIN;
    if (strcmp(result, "PIN_BLOCKED") == 0) return HINT_PIN_BLOCKED;
    return HINT_NO_CARD_DATA;
}

/* tells the Kotlin side the end of the read and returns the same report */
static jstring read_end(JNIEnv *env, jobject aenv, long long hint, const char *card_data) {
    char head[64];
    buf_t b = {0};
    snprintf(head, sizeof head, "{\"hintCode\":%lld", hint);
    buf_add(&b, head);
    if (card_data) { buf_add(&b, ",\"cardData\":"); buf_add(&b, card_data); }
    buf_add(&b, "}");
    jstring report = (*env)->NewStringUTF(env, b.s);
    free(b.s);
    jmethodID end = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, aenv), "cardReadEnd", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, aenv, end, report);
    return report;
}

static int is_lost(JNIEnv *env, jstring s) {
    if (s == NULL) return 1;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    int lost = strcmp(c, TAG_LOST) == 0;
    (*env)->ReleaseStringUTFChars(env, s, c);
    return lost;
}

JNIEXPORT jstring JNICALL
Java_com_mivero_cardsdkandroid_nativeInterfaces_NfcWrapper_start(JNIEnv *env, jobject self, jobject aenv, jstring asid) {
    jclass envCls = (*env)->GetObjectClass(env, aenv);
    jstring atr = call_string(env, aenv, "connectToCard", "(Z)Ljava/lang/String;", JNI_FALSE);
    if (is_lost(env, atr)) return read_end(env, aenv, HINT_CONNECTION_LOST, NULL);
    jmethodID transmit = (*env)->GetMethodID(env, envCls, "transmitAPDU", "(Ljava/lang/String;)Ljava/lang/String;");
    jmethodID status = (*env)->GetMethodID(env, envCls, "updateReadStatus", "(I)V");

    const char *a = (*env)->GetStringUTFChars(env, asid, NULL);
    char path[300];
    snprintf(path, sizeof path, "/api/authenticator/card/scenario/%s", a);
    (*env)->ReleaseStringUTFChars(env, asid, a);
    jstring jpath = (*env)->NewStringUTF(env, path);

    jclass jsonCls = (*env)->FindClass(env, "org/json/JSONObject");
    jmethodID jsonNew = (*env)->GetMethodID(env, jsonCls, "<init>", "(Ljava/lang/String;)V");
    jmethodID has = (*env)->GetMethodID(env, jsonCls, "has", "(Ljava/lang/String;)Z");
    jmethodID optString = (*env)->GetMethodID(env, jsonCls, "optString", "(Ljava/lang/String;)Ljava/lang/String;");
    jmethodID optInt = (*env)->GetMethodID(env, jsonCls, "optInt", "(Ljava/lang/String;)I");
    jmethodID optObject = (*env)->GetMethodID(env, jsonCls, "optJSONObject", "(Ljava/lang/String;)Lorg/json/JSONObject;");
    jmethodID optArray = (*env)->GetMethodID(env, jsonCls, "optJSONArray", "(Ljava/lang/String;)Lorg/json/JSONArray;");
    jclass arrCls = (*env)->FindClass(env, "org/json/JSONArray");
    jmethodID arrLen = (*env)->GetMethodID(env, arrCls, "length", "()I");
    jmethodID arrGet = (*env)->GetMethodID(env, arrCls, "getJSONObject", "(I)Lorg/json/JSONObject;");

    const char *atrc = (*env)->GetStringUTFChars(env, atr, NULL);
    char atrField[128];
    snprintf(atrField, sizeof atrField, "{\"ATR\":\"%.100s\",\"Responses\":[", atrc);
    (*env)->ReleaseStringUTFChars(env, atr, atrc);
    buf_t answers = {0};
    buf_add(&answers, "");

    for (int round = 0; round < MAX_ROUNDS; round++) {
        buf_t body = {0};
        buf_add(&body, atrField);
        buf_add(&body, answers.s);
        buf_add(&body, "]}");
        jstring reply = send_message(env, aenv, jpath, (*env)->NewStringUTF(env, body.s), "POST");
        free(body.s);
        answers.len = 0;
        answers.s[0] = 0;
        if ((*env)->ExceptionCheck(env) || reply == NULL || (*env)->GetStringLength(env, reply) == 0) break;
        jobject step = (*env)->NewObject(env, jsonCls, jsonNew, reply);
        if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); break; }

        if ((*env)->CallBooleanMethod(env, step, has, (*env)->NewStringUTF(env, "End"))) {
            jstring result = (jstring)(*env)->CallObjectMethod(env, step, optString, (*env)->NewStringUTF(env, "Result"));
            jobject data = (*env)->CallObjectMethod(env, step, optObject, (*env)->NewStringUTF(env, "CardData"));
            const char *r = (*env)->GetStringUTFChars(env, result, NULL);
            long long hint = hint_of(r);
            (*env)->ReleaseStringUTFChars(env, result, r);
            const char *d = NULL;
            jstring jd = NULL;
            if (data) {
                jd = call_string(env, data, "toString", "()Ljava/lang/String;");
                d = (*env)->GetStringUTFChars(env, jd, NULL);
            }
            jstring report = read_end(env, aenv, hint, d);
            if (d) (*env)->ReleaseStringUTFChars(env, jd, d);
            free(answers.s);
            return report;
        }
        jint shown = (*env)->CallIntMethod(env, step, optInt, (*env)->NewStringUTF(env, "Status"));
        if (shown > 0) (*env)->CallVoidMethod(env, aenv, status, shown);

        jobject commands = (*env)->CallObjectMethod(env, step, optArray, (*env)->NewStringUTF(env, "Commands"));
        jint count = commands ? (*env)->CallIntMethod(env, commands, arrLen) : 0;
        for (jint i = 0; i < count; i++) {
            jobject cmd = (*env)->CallObjectMethod(env, commands, arrGet, i);
            jstring apdu = (jstring)(*env)->CallObjectMethod(env, cmd, optString, (*env)->NewStringUTF(env, "Apdu"));
            jstring what = (jstring)(*env)->CallObjectMethod(env, cmd, optString, (*env)->NewStringUTF(env, "Append"));
            const char *w = (*env)->GetStringUTFChars(env, what, NULL);
            if (w[0]) {
                jstring value = param(env, w);
                /* the card's access code is its CAN, or else its MRZ */
                if (value == NULL && strcmp(w, "CAN") == 0) value = param(env, "MRZ");
                if (value != NULL) apdu = fill_in(env, apdu, value);
            }
            (*env)->ReleaseStringUTFChars(env, what, w);
            jstring answer = (jstring)(*env)->CallObjectMethod(env, aenv, transmit, apdu);
            if (is_lost(env, answer)) {
                free(answers.s);
                return read_end(env, aenv, HINT_CONNECTION_LOST, NULL);
            }
            const char *ans = (*env)->GetStringUTFChars(env, answer, NULL);
            if (i > 0) buf_add(&answers, ",");
            buf_add(&answers, "\"");
            buf_add(&answers, ans);
            buf_add(&answers, "\"");
            (*env)->ReleaseStringUTFChars(env, answer, ans);
        }
    }
    free(answers.s);
    return read_end(env, aenv, HINT_NO_CARD_DATA, NULL);
}
