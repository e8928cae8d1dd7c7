/*
 * Stand-in for libcoreMesh.so, the native core of the Realtek BLE mesh SDK, loaded by
 * com.realsil.sdk.mesh.CoreMesh. It holds the JNI functions of CoreMesh that the code calls (those
 * CoreMeshAdapter reaches and OSTimer's osTimerCallback); each forwards to
 * standin.usdk.NativeCore in stubs/ (see forward.h), whose MeshCore plays the mesh stack and
 * answers through CoreMeshAdapter's callbacks.
 */
#include "forward.h"

#define MESH(name) Java_com_realsil_sdk_mesh_CoreMesh_##name

JNIEXPORT void JNICALL MESH(meshStackInit)(JNIEnv *env, jclass cls, jshort addr, jobjectArray netKeys,
        jobjectArray appKeys, jobject nodes, jlong ivIndex, jlong seq) {
    forward(env, "CoreMesh.meshStackInit", cls, "SLLLJJ", addr, netKeys, appKeys, nodes, ivIndex, seq);
}

JNIEXPORT void JNICALL MESH(setTtlValue)(JNIEnv *env, jclass cls, jshort ttl) {
    forward(env, "CoreMesh.setTtlValue", cls, "S", ttl);
}

JNIEXPORT void JNICALL MESH(addDevKey)(JNIEnv *env, jclass cls, jobject nodes) {
    forward(env, "CoreMesh.addDevKey", cls, "L", nodes);
}

JNIEXPORT void JNICALL MESH(setMeshJniLog)(JNIEnv *env, jclass cls, jboolean on, jstring tag) {
    forward(env, "CoreMesh.setMeshJniLog", cls, "ZL", on, tag);
}

JNIEXPORT jboolean JNICALL MESH(provInvite)(JNIEnv *env, jclass cls, jbyte attention, jbyteArray uuid, jint expire) {
    return AS_BOOL(forward(env, "CoreMesh.provInvite", cls, "BLI", attention, uuid, expire));
}

JNIEXPORT jboolean JNICALL MESH(ProvReject)(JNIEnv *env, jclass cls) {
    return AS_BOOL(forward(env, "CoreMesh.ProvReject", cls, ""));
}

JNIEXPORT void JNICALL MESH(cfgAppKeyAdd)(JNIEnv *env, jclass cls, jshort addr, jshort netAddr, jshort netKeyIndex, jbyteArray appKey) {
    forward(env, "CoreMesh.cfgAppKeyAdd", cls, "SSSL", addr, netAddr, netKeyIndex, appKey);
}

JNIEXPORT void JNICALL MESH(cfgAppKeyDelete)(JNIEnv *env, jclass cls, jshort addr, jshort netAddr, jshort appKeyIndex) {
    forward(env, "CoreMesh.cfgAppKeyDelete", cls, "SSS", addr, netAddr, appKeyIndex);
}

JNIEXPORT void JNICALL MESH(cfgModelAppBind)(JNIEnv *env, jclass cls, jshort addr, jshort netAddr, jshort appKeyIndex, jint model) {
    forward(env, "CoreMesh.cfgModelAppBind", cls, "SSSI", addr, netAddr, appKeyIndex, model);
}

JNIEXPORT jbyte JNICALL MESH(cfgModelAppUnbind)(JNIEnv *env, jclass cls, jshort addr, jshort netAddr, jshort appKeyIndex, jint model) {
    return AS_BYTE(forward(env, "CoreMesh.cfgModelAppUnbind", cls, "SSSI", addr, netAddr, appKeyIndex, model));
}

JNIEXPORT jbyte JNICALL MESH(cfgModelSubAdd)(JNIEnv *env, jclass cls, jshort addr, jshort netAddr, jboolean virt,
        jshort group, jint model) {
    return AS_BYTE(forward(env, "CoreMesh.cfgModelSubAdd", cls, "SSZSI", addr, netAddr, virt, group, model));
}

JNIEXPORT jbyte JNICALL MESH(cfgModelSubDelete)(JNIEnv *env, jclass cls, jshort addr, jshort netAddr, jboolean virt,
        jshort group, jint model) {
    return AS_BYTE(forward(env, "CoreMesh.cfgModelSubDelete", cls, "SSZSI", addr, netAddr, virt, group, model));
}

JNIEXPORT jbyte JNICALL MESH(cfgNodeReset)(JNIEnv *env, jclass cls, jshort addr) {
    return AS_BYTE(forward(env, "CoreMesh.cfgNodeReset", cls, "S", addr));
}

JNIEXPORT void JNICALL MESH(cfgNodeIdentitySet)(JNIEnv *env, jclass cls, jshort addr, jshort netKeyIndex, jbyte identity) {
    forward(env, "CoreMesh.cfgNodeIdentitySet", cls, "SSB", addr, netKeyIndex, identity);
}

JNIEXPORT jboolean JNICALL MESH(proxyCfgSetFilterType)(JNIEnv *env, jclass cls, jint proxy, jint type) {
    return AS_BOOL(forward(env, "CoreMesh.proxyCfgSetFilterType", cls, "II", proxy, type));
}

JNIEXPORT jboolean JNICALL MESH(meshModelRegister)(JNIEnv *env, jclass cls, jshort element, jint model) {
    return AS_BOOL(forward(env, "CoreMesh.meshModelRegister", cls, "SI", element, model));
}

JNIEXPORT jbyte JNICALL MESH(sendModelData)(JNIEnv *env, jclass cls, jint model, jshort addr, jbyteArray data,
        jint appKeyIndex, jint expire) {
    return AS_BYTE(forward(env, "CoreMesh.sendModelData", cls, "ISLII", model, addr, data, appKeyIndex, expire));
}

JNIEXPORT jbyteArray JNICALL MESH(identityKeyGen)(JNIEnv *env, jclass cls, jbyteArray netKey) {
    return (jbyteArray) forward(env, "CoreMesh.identityKeyGen", cls, "L", netKey);
}

JNIEXPORT jbyteArray JNICALL MESH(identityHashGen)(JNIEnv *env, jclass cls, jbyteArray identityKey, jbyteArray random, jshort addr) {
    return (jbyteArray) forward(env, "CoreMesh.identityHashGen", cls, "LLS", identityKey, random, addr);
}

JNIEXPORT void JNICALL MESH(osTimerCallback)(JNIEnv *env, jclass cls, jlong ctx, jint type) {
    forward(env, "CoreMesh.osTimerCallback", cls, "JI", ctx, type);
}
