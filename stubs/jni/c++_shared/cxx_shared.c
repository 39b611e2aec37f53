/*
 * Stand-in for "c++_shared" (libc++_shared.so), the C++ runtime that the engine libraries are
 * shipped with and that the Java side loads before them. The stand-in engines are plain C and
 * need no runtime, so this library only has to load.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    return JNI_VERSION_1_6;
}
