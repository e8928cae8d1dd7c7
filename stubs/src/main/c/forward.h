/*
 * Shared by the stand-ins of the device SDK's native libraries (all-in-one.c, coreMesh.c): a JNI
 * function hands its receiver and its arguments, boxed into an Object[], to the static Java method
 * standin.usdk.NativeCore.invoke(String name, Object self, Object[] args) in stubs/, and unboxes
 * what it returns. The argument kinds are given as a string: I int, J long, Z boolean, B byte,
 * S short, L object (strings and arrays are passed as they are, so out-parameter arrays are filled
 * in place). A Java exception stays pending and reaches the caller as it would from native code.
 */
#ifndef STANDIN_FORWARD_H
#define STANDIN_FORWARD_H

#include <jni.h>
#include <stdarg.h>
#include <string.h>

static jobject box(JNIEnv *env, const char *cls, const char *sig, jvalue value) {
    jclass c = (*env)->FindClass(env, cls);
    if (c == NULL) {
        return NULL;
    }
    jmethodID m = (*env)->GetStaticMethodID(env, c, "valueOf", sig);
    jobject boxed = m == NULL ? NULL : (*env)->CallStaticObjectMethodA(env, c, m, &value);
    (*env)->DeleteLocalRef(env, c);
    return boxed;
}

static jobject forward(JNIEnv *env, const char *name, jobject self, const char *kinds, ...) {
    /* FindClass inside a native method uses the class loader of the method's class. */
    jclass core = (*env)->FindClass(env, "standin/usdk/NativeCore");
    jclass object = (*env)->FindClass(env, "java/lang/Object");
    if (core == NULL || object == NULL) {
        return NULL;
    }
    jmethodID invoke = (*env)->GetStaticMethodID(env, core, "invoke",
            "(Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;");
    if (invoke == NULL) {
        return NULL;
    }
    int n = (int) strlen(kinds);
    jobjectArray args = (*env)->NewObjectArray(env, n, object, NULL);
    va_list ap;
    va_start(ap, kinds);
    for (int i = 0; i < n; i++) {
        jvalue v;
        jobject arg;
        switch (kinds[i]) {
            case 'I': v.i = va_arg(ap, jint); arg = box(env, "java/lang/Integer", "(I)Ljava/lang/Integer;", v); break;
            case 'J': v.j = va_arg(ap, jlong); arg = box(env, "java/lang/Long", "(J)Ljava/lang/Long;", v); break;
            case 'Z': v.z = (jboolean) va_arg(ap, int); arg = box(env, "java/lang/Boolean", "(Z)Ljava/lang/Boolean;", v); break;
            case 'B': v.b = (jbyte) va_arg(ap, int); arg = box(env, "java/lang/Byte", "(B)Ljava/lang/Byte;", v); break;
            case 'S': v.s = (jshort) va_arg(ap, int); arg = box(env, "java/lang/Short", "(S)Ljava/lang/Short;", v); break;
            default: arg = va_arg(ap, jobject); break;
        }
        (*env)->SetObjectArrayElement(env, args, i, arg);
        if (kinds[i] != 'L') {
            (*env)->DeleteLocalRef(env, arg);
        }
    }
    va_end(ap);
    return (*env)->CallStaticObjectMethod(env, core, invoke, (*env)->NewStringUTF(env, name), self, args);
}

/* The result as a number of the given getter ("intValue", "longValue", "byteValue"); 0 for null. */
static jvalue unbox(JNIEnv *env, jobject result, const char *getter, const char *sig) {
    jvalue v;
    v.j = 0;
    if (result == NULL || (*env)->ExceptionCheck(env)) {
        return v;
    }
    jclass c = (*env)->GetObjectClass(env, result);
    jmethodID m = (*env)->GetMethodID(env, c, getter, sig);
    if (m == NULL) {
        return v;
    }
    switch (sig[2]) {
        case 'I': v.i = (*env)->CallIntMethod(env, result, m); break;
        case 'J': v.j = (*env)->CallLongMethod(env, result, m); break;
        case 'B': v.b = (*env)->CallByteMethod(env, result, m); break;
        case 'Z': v.z = (*env)->CallBooleanMethod(env, result, m); break;
        default: break;
    }
    return v;
}

#define AS_INT(r) (unbox(env, (r), "intValue", "()I").i)
#define AS_LONG(r) (unbox(env, (r), "longValue", "()J").j)
#define AS_BYTE(r) (unbox(env, (r), "byteValue", "()B").b)
#define AS_BOOL(r) (unbox(env, (r), "booleanValue", "()Z").z)

#endif
