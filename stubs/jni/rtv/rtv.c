/*
 * Stand-in for the native recording-container library "rtv" (librtv.so), which no registry
 * serves. It backs morpho.rt.rtv.FileContainer with a plain file: a handle is an open FILE, opened
 * for reading (replay) or for writing (record), and Close closes it. The engine stand-in
 * (mscengine) receives the handle as a pointer parameter and does not read it.
 */
#include <jni.h>
#include <stdio.h>
#include <stdint.h>

JNIEXPORT jlong JNICALL
Java_morpho_rt_rtv_FileContainer_open(JNIEnv *env, jclass cls, jstring name, jboolean readOnly,
                                      jboolean mustExist)
{
    const char *path = (*env)->GetStringUTFChars(env, name, NULL);
    FILE *file = fopen(path, readOnly ? "rb" : (mustExist ? "r+b" : "wb"));
    (*env)->ReleaseStringUTFChars(env, name, path);
    return (jlong)(intptr_t)file;
}

JNIEXPORT void JNICALL
Java_morpho_rt_rtv_Container_close(JNIEnv *env, jclass cls, jlong handle)
{
    fclose((FILE *)(intptr_t)handle);
}
