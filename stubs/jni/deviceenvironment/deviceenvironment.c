/*
 * Stand-in for libdeviceenvironment, the device environment library that the document capture's
 * licence manager (com.dramevik.capture.document.api.LicenseManager) loads before it checks a
 * licence. No Java method of the project is bound to it: loading it is all the code asks, so this
 * library only answers the JNI version when it is loaded.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    (void) vm;
    (void) reserved;
    return JNI_VERSION_1_6;
}
