/*
 * Stand-in for libOSDK.so, which uSDKManager loads after liball-in-one.so. All JNI functions of the
 * device SDK's native classes are in the all-in-one stand-in (all-in-one.c), so this library only
 * has to load.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
