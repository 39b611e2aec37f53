/*
 * Stand-in for libc++_shared, the C++ runtime that the engine libraries are built against and that
 * the capture code loads before them (System.loadLibrary("c++_shared")). The stand-ins of those
 * engines are plain C, so this library only has to load: it answers the JNI version.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    (void) vm;
    (void) reserved;
    return JNI_VERSION_1_6;
}
