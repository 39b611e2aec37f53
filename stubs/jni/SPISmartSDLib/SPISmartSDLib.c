/*
 * Stand-in for the native SmartSD card library "SPISmartSDLib" (libSPISmartSDLib.so) of
 * OT.mdw.Library.SmartSDLib, which no registry serves. It stands for a phone with no smart micro-SD
 * card: every call answers the error status 1 (no card), and the library version is "0.0".
 */
#include <jni.h>

#define NO_CARD 1

JNIEXPORT jchar JNICALL
Java_OT_mdw_Library_SmartSDLib_OT_1SmartSDCard_1SearchCard(JNIEnv *env, jobject self, jobject UI, jcharArray pcSearchCard, jintArray pbLength)
{
    return NO_CARD;
}

JNIEXPORT jchar JNICALL
Java_OT_mdw_Library_SmartSDLib_OT_1SmartSDCard_1GetCID(JNIEnv *env, jobject self, jcharArray pcCID)
{
    return NO_CARD;
}

JNIEXPORT jchar JNICALL
Java_OT_mdw_Library_SmartSDLib_OT_1SmartSDCard_1GetCardVersion(JNIEnv *env, jobject self, jcharArray pcCertificationData)
{
    return NO_CARD;
}

JNIEXPORT jchar JNICALL
Java_OT_mdw_Library_SmartSDLib_OT_1SmartSDCard_1Initialization(JNIEnv *env, jobject self, jstring pcTitleVersion)
{
    return NO_CARD;
}

JNIEXPORT jchar JNICALL
Java_OT_mdw_Library_SmartSDLib_OT_1SmartSDCard_1DetectCard(JNIEnv *env, jobject self, jcharArray pcTitleVersion, jintArray pcDetectedCard)
{
    return NO_CARD;
}

JNIEXPORT jchar JNICALL
Java_OT_mdw_Library_SmartSDLib_OT_1SmartSDCard_1SendAPDUCommand(JNIEnv *env, jobject self, jint bSlot, jcharArray pcAPDUCommand)
{
    return NO_CARD;
}

JNIEXPORT jchar JNICALL
Java_OT_mdw_Library_SmartSDLib_OT_1SmartSDCard_1Reset(JNIEnv *env, jobject self, jintArray pcState, jcharArray pcATRBuffer)
{
    return NO_CARD;
}

JNIEXPORT jchar JNICALL
Java_OT_mdw_Library_SmartSDLib_OT_1SmartSDCard_1EnableFixedDataCommand(JNIEnv *env, jobject self, jint bSlot, jcharArray pcSecurityChannel)
{
    return NO_CARD;
}

JNIEXPORT jchar JNICALL
Java_OT_mdw_Library_SmartSDLib_OT_1SmartSDCard_1SendPPSCommand(JNIEnv *env, jobject self, jint bMode, jcharArray pcATRBuffer, jint bSize)
{
    return NO_CARD;
}

JNIEXPORT jchar JNICALL
Java_OT_mdw_Library_SmartSDLib_OT_1SmartSDCard_1SendData(JNIEnv *env, jobject self, jcharArray pcData)
{
    return NO_CARD;
}

JNIEXPORT jchar JNICALL
Java_OT_mdw_Library_SmartSDLib_OT_1SmartSDCard_1Endtransmission(JNIEnv *env, jobject self)
{
    return NO_CARD;
}

JNIEXPORT jchar JNICALL
Java_OT_mdw_Library_SmartSDLib_OT_1SmartSDCard_1AccessAPDUCommand(JNIEnv *env, jobject self, jint bSlot, jcharArray pcAPDUCommand, jintArray dwLength, jcharArray pcAPDUData, jint dwTimeout)
{
    return NO_CARD;
}

JNIEXPORT jchar JNICALL
Java_OT_mdw_Library_SmartSDLib_OT_1SmartSDCard_1SetupAPDUReturnStatus(JNIEnv *env, jobject self, jint a_bStatus)
{
    return NO_CARD;
}

JNIEXPORT jchar JNICALL
Java_OT_mdw_Library_SmartSDLib_OT_1SmartSDCard_1EnableFixedDataLengthCommand(JNIEnv *env, jobject self, jint bSlot, jcharArray pcSecurityChannel, jchar bLength)
{
    return NO_CARD;
}

JNIEXPORT jchar JNICALL
Java_OT_mdw_Library_SmartSDLib_OT_1SmartSDCard_1GetAPDUCommand(JNIEnv *env, jobject self, jintArray pcLength, jcharArray pcAPDUData)
{
    return NO_CARD;
}

JNIEXPORT jchar JNICALL
Java_OT_mdw_Library_SmartSDLib_OT_1SmartSDCard_1GetData(JNIEnv *env, jobject self, jcharArray pcReceiveBuffer)
{
    return NO_CARD;
}

JNIEXPORT void JNICALL
Java_OT_mdw_Library_SmartSDLib_OT_1SmartSDCard_1GetDLLVersion(JNIEnv *env, jobject self, jcharArray pcDLL)
{
    static const jchar version[] = {'0', '.', '0'};
    (*env)->SetCharArrayRegion(env, pcDLL, 0, 3, version);
}

JNIEXPORT jchar JNICALL
Java_OT_mdw_Library_SmartSDLib_OT_1SmartSDCard_1SetSPICLK(JNIEnv *env, jobject self, jint bMode)
{
    return NO_CARD;
}

JNIEXPORT jchar JNICALL
Java_OT_mdw_Library_SmartSDLib_OT_1SmartSDCard_1Format(JNIEnv *env, jobject self)
{
    return NO_CARD;
}

JNIEXPORT jchar JNICALL
Java_OT_mdw_Library_SmartSDLib_OT_1SmartSDCard_1GetAPDUCommand_1Block(JNIEnv *env, jobject self, jintArray pLength, jcharArray pAPDUCommand, jint bBlockSize)
{
    return NO_CARD;
}
