/*
 * Stand-in for librust_uplus.so, the app's native Rust core. Each JNI function that the app's
 * RustFlat and RustSecurity objects declare forwards to the Java class standin.rust.RustUplus in
 * stubs/, which does the work (see RustUplus.java). A Java exception there reaches the caller as it
 * would from native code. Functions the app never calls (flatCrossPlatformFunction,
 * flatCrossPlatformExchange, RustPanic) are not provided.
 */
#include <jni.h>

#define RUST_UPLUS "standin/rust/RustUplus"

static jclass forward_class(JNIEnv *env) {
    /* FindClass inside a native method uses the class loader of the method's class. */
    return (*env)->FindClass(env, RUST_UPLUS);
}

static jobject call_object(JNIEnv *env, const char *name, const char *sig, jobject a, jobject b, jobject c) {
    jclass cls = forward_class(env);
    if (cls == NULL) {
        return NULL;
    }
    jmethodID m = (*env)->GetStaticMethodID(env, cls, name, sig);
    if (m == NULL) {
        return NULL;
    }
    return (*env)->CallStaticObjectMethod(env, cls, m, a, b, c);
}

static void call_void(JNIEnv *env, const char *name, const char *sig, jobject a, jobject b, jobject c) {
    jclass cls = forward_class(env);
    if (cls == NULL) {
        return;
    }
    jmethodID m = (*env)->GetStaticMethodID(env, cls, name, sig);
    if (m == NULL) {
        return;
    }
    (*env)->CallStaticVoidMethod(env, cls, m, a, b, c);
}

JNIEXPORT jobject JNICALL
Java_com_galdarix_uhome_uplus_rust_channels_RustFlat_flatCrossPlatform(JNIEnv *env, jobject self, jstring lib, jobject params) {
    return call_object(env, "call", "(Ljava/lang/String;Ljava/util/Map;)Ljava/nio/ByteBuffer;", lib, params, NULL);
}

JNIEXPORT void JNICALL
Java_com_galdarix_uhome_uplus_rust_channels_RustFlat_flatCrossPlatformAsync(JNIEnv *env, jobject self, jstring lib, jobject params, jobject listener) {
    call_void(env, "callAsync", "(Ljava/lang/String;Ljava/util/Map;Ljava/lang/Object;)V", lib, params, listener);
}

JNIEXPORT void JNICALL
Java_com_galdarix_uhome_uplus_rust_channels_RustFlat_flatCrossPlatformConsumer(JNIEnv *env, jobject self, jstring lib, jobject params, jobject listener) {
    call_void(env, "consumer", "(Ljava/lang/String;Ljava/util/Map;Ljava/lang/Object;)V", lib, params, listener);
}

JNIEXPORT jobject JNICALL
Java_com_galdarix_uhome_uplus_rust_channels_RustFlat_flatCrossPlatformConsumerData(JNIEnv *env, jobject self, jstring lib, jobject params, jobject listener) {
    return call_object(env, "consumerData", "(Ljava/lang/String;Ljava/util/Map;Ljava/lang/Object;)Ljava/nio/ByteBuffer;", lib, params, listener);
}

/* Buffers are Java objects here, so the garbage collector frees them. */
JNIEXPORT void JNICALL
Java_com_galdarix_uhome_uplus_rust_channels_RustFlat_dropBuffer(JNIEnv *env, jobject self, jobject buffer) {
}

JNIEXPORT void JNICALL
Java_com_galdarix_uhome_uplus_rust_security_RustSecurity_init(JNIEnv *env, jobject self) {
    call_void(env, "securityInit", "()V", NULL, NULL, NULL);
}

JNIEXPORT void JNICALL
Java_com_galdarix_uhome_uplus_rust_security_RustSecurity_setAesKey(JNIEnv *env, jobject self, jstring key) {
    call_void(env, "securitySetAesKey", "(Ljava/lang/String;)V", key, NULL, NULL);
}

JNIEXPORT jstring JNICALL
Java_com_galdarix_uhome_uplus_rust_security_RustSecurity_aesDecrypt(JNIEnv *env, jobject self, jstring iv, jstring data) {
    return (jstring) call_object(env, "securityAesDecrypt", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;", iv, data, NULL);
}
