/*
 * Stand-in for liball-in-one.so, the device SDK's native core (loaded by uSDKManager together with
 * libOSDK.so). It holds the JNI functions of the SDK's native classes that the code calls:
 * SDKBaseNative, SearchNative, ConfigNative, BleHalJNI, CloudControlNative, HRDPBaseNative and
 * TalnerixControlNative. Each forwards to standin.usdk.NativeCore in stubs/ (see forward.h and
 * NativeCore.java), which plays the core and the simulated appliances it talks to.
 */
#include "forward.h"

#define BASE(name) Java_com_galdarix_uhome_usdk_base_service_SDKBaseNative_##name
#define SEARCH(name) Java_com_galdarix_uhome_search_service_SearchNative_##name
#define CONFIG(name) Java_com_galdarix_uhome_config_service_ConfigNative_##name
#define HAL(name) Java_com_galdarix_uhome_ble_hal_jni_BleHalJNI_##name
#define CLOUD(name) Java_com_galdarix_uhome_control_cloud_service_CloudControlNative_##name
#define HRDP(name) Java_com_galdarix_uhome_control_local_service_HRDPBaseNative_##name
#define TALNERIX(name) Java_com_galdarix_uhome_control_talnerix_service_TalnerixControlNative_##name

/* SDKBaseNative */

JNIEXPORT jbyteArray JNICALL BASE(ussMD5_116)(JNIEnv *env, jobject self, jbyteArray data) {
    return (jbyteArray) forward(env, "SDKBaseNative.ussMD5_16", self, "L", data);
}

JNIEXPORT jbyteArray JNICALL BASE(ussEncryptWithSn)(JNIEnv *env, jobject self, jbyteArray data, jint sn, jbyteArray key) {
    return (jbyteArray) forward(env, "SDKBaseNative.ussEncryptWithSn", self, "LIL", data, sn, key);
}

JNIEXPORT jbyteArray JNICALL BASE(ussDecryptWithSn)(JNIEnv *env, jobject self, jbyteArray data, jint sn, jbyteArray key) {
    return (jbyteArray) forward(env, "SDKBaseNative.ussDecryptWithSn", self, "LIL", data, sn, key);
}

JNIEXPORT jstring JNICALL BASE(getLocalKey)(JNIEnv *env, jobject self, jstring devType, jintArray keyId) {
    return (jstring) forward(env, "SDKBaseNative.getLocalKey", self, "LL", devType, keyId);
}

JNIEXPORT jint JNICALL BASE(init)(JNIEnv *env, jobject self) {
    return AS_INT(forward(env, "SDKBaseNative.init", self, ""));
}

JNIEXPORT jint JNICALL BASE(unInit)(JNIEnv *env, jobject self) {
    return AS_INT(forward(env, "SDKBaseNative.unInit", self, ""));
}

JNIEXPORT jlong JNICALL BASE(getProfileHandle)(JNIEnv *env, jobject self) {
    return AS_LONG(forward(env, "SDKBaseNative.getProfileHandle", self, ""));
}

JNIEXPORT jint JNICALL BASE(sendRequest)(JNIEnv *env, jobject self, jstring json) {
    return AS_INT(forward(env, "SDKBaseNative.sendRequest", self, "L", json));
}

JNIEXPORT jstring JNICALL BASE(tlv2json)(JNIEnv *env, jclass cls, jstring tlv, jstring format) {
    return (jstring) forward(env, "SDKBaseNative.tlv2json", cls, "LL", tlv, format);
}

JNIEXPORT jstring JNICALL BASE(json2tlv)(JNIEnv *env, jclass cls, jstring json, jstring format) {
    return (jstring) forward(env, "SDKBaseNative.json2tlv", cls, "LL", json, format);
}

JNIEXPORT jint JNICALL BASE(epp2std)(JNIEnv *env, jobject self, jstring protocol, jbyteArray attributes,
        jobjectArray codes, jobjectArray names, jobjectArray types) {
    return AS_INT(forward(env, "SDKBaseNative.epp2std", self, "LLLLL", protocol, attributes, codes, names, types));
}

JNIEXPORT jint JNICALL BASE(std2eppWrite)(JNIEnv *env, jobject self, jstring protocol, jstring code, jstring type,
        jstring value, jobjectArray out) {
    return AS_INT(forward(env, "SDKBaseNative.std2eppWrite", self, "LLLLL", protocol, code, type, value, out));
}

JNIEXPORT jint JNICALL BASE(std2eppOp)(JNIEnv *env, jobject self, jstring protocol, jstring code, jstring type,
        jstring value, jobjectArray out) {
    return AS_INT(forward(env, "SDKBaseNative.std2eppOp", self, "LLLLL", protocol, code, type, value, out));
}

JNIEXPORT jstring JNICALL BASE(genPasswdMd5)(JNIEnv *env, jclass cls, jstring password) {
    return (jstring) forward(env, "SDKBaseNative.genPasswdMd5", cls, "L", password);
}

/* SearchNative */

JNIEXPORT jint JNICALL SEARCH(startSearch)(JNIEnv *env, jobject self, jint type) {
    return AS_INT(forward(env, "SearchNative.startSearch", self, "I", type));
}

JNIEXPORT jint JNICALL SEARCH(stopSearch)(JNIEnv *env, jobject self, jint type) {
    return AS_INT(forward(env, "SearchNative.stopSearch", self, "I", type));
}

JNIEXPORT jint JNICALL SEARCH(smlkOpenAck)(JNIEnv *env, jobject self) {
    return AS_INT(forward(env, "SearchNative.smlkOpenAck", self, ""));
}

JNIEXPORT jint JNICALL SEARCH(smlkCloseAck)(JNIEnv *env, jobject self) {
    return AS_INT(forward(env, "SearchNative.smlkCloseAck", self, ""));
}

JNIEXPORT jint JNICALL SEARCH(openWifiStateNotify)(JNIEnv *env, jobject self, jstring ssid) {
    return AS_INT(forward(env, "SearchNative.openWifiStateNotify", self, "L", ssid));
}

JNIEXPORT jint JNICALL SEARCH(startUnconnectedDevSearch)(JNIEnv *env, jobject self, jstring host) {
    return AS_INT(forward(env, "SearchNative.startUnconnectedDevSearch", self, "L", host));
}

JNIEXPORT jstring JNICALL SEARCH(parserDeviceUUID)(JNIEnv *env, jobject self, jbyteArray data) {
    return (jstring) forward(env, "SearchNative.parserDeviceUUID", self, "L", data);
}

/* ConfigNative */

JNIEXPORT void JNICALL CONFIG(init)(JNIEnv *env, jobject self) {
    forward(env, "ConfigNative.init", self, "");
}

JNIEXPORT void JNICALL CONFIG(bleConfigInit)(JNIEnv *env, jobject self) {
    forward(env, "ConfigNative.bleConfigInit", self, "");
}

JNIEXPORT jint JNICALL CONFIG(startBleConfig)(JNIEnv *env, jobject self, jint timeout, jstring iotToken,
        jstring iotEndpoint, jstring iotClientId, jstring userToken, jstring userEndpoint, jstring ssid,
        jlong ssidLen, jlong pwd, jint hotspotMode, jstring hotspotPrefix, jstring hotspotPwd) {
    return AS_INT(forward(env, "ConfigNative.startBleConfig", self, "ILLLLLLJJILL", timeout, iotToken,
            iotEndpoint, iotClientId, userToken, userEndpoint, ssid, ssidLen, pwd, hotspotMode, hotspotPrefix, hotspotPwd));
}

JNIEXPORT jint JNICALL CONFIG(startBleSimpleConfig)(JNIEnv *env, jobject self, jint iotType, jstring ssid,
        jstring pwd, jstring country, jint mode, jstring configSsid) {
    return AS_INT(forward(env, "ConfigNative.startBleSimpleConfig", self, "ILLLIL", iotType, ssid, pwd, country, mode, configSsid));
}

JNIEXPORT void JNICALL CONFIG(stopBleAllConfig)(JNIEnv *env, jobject self) {
    forward(env, "ConfigNative.stopBleAllConfig", self, "");
}

JNIEXPORT jint JNICALL CONFIG(startSmartConfig)(JNIEnv *env, jobject self, jstring ssid, jstring pwd,
        jstring clientId, jstring uid, jstring country, jobjectArray ciphers, jint cipherLen, jint pctrlVer, jint ctrlVer) {
    return AS_INT(forward(env, "ConfigNative.startSmartConfig", self, "LLLLLLIII", ssid, pwd, clientId, uid, country,
            ciphers, cipherLen, pctrlVer, ctrlVer));
}

JNIEXPORT jint JNICALL CONFIG(stopSmartConfig)(JNIEnv *env, jobject self) {
    return AS_INT(forward(env, "ConfigNative.stopSmartConfig", self, ""));
}

JNIEXPORT jint JNICALL CONFIG(startRxAck)(JNIEnv *env, jobject self, jint timeout, jstring ssid, jstring pwd, jint mtu) {
    return AS_INT(forward(env, "ConfigNative.startRxAck", self, "ILLI", timeout, ssid, pwd, mtu));
}

JNIEXPORT jint JNICALL CONFIG(stopRxAck)(JNIEnv *env, jobject self) {
    return AS_INT(forward(env, "ConfigNative.stopRxAck", self, ""));
}

JNIEXPORT jlong JNICALL CONFIG(sAInit)(JNIEnv *env, jobject self) {
    return AS_LONG(forward(env, "ConfigNative.sAInit", self, ""));
}

JNIEXPORT jint JNICALL CONFIG(sAUninit)(JNIEnv *env, jobject self, jlong handle) {
    return AS_INT(forward(env, "ConfigNative.sAUninit", self, "J", handle));
}

JNIEXPORT jint JNICALL CONFIG(sAConfig)(JNIEnv *env, jobject self, jlong handle, jstring config) {
    return AS_INT(forward(env, "ConfigNative.sAConfig", self, "JL", handle, config));
}

JNIEXPORT jstring JNICALL CONFIG(getDeviceBindInfo)(JNIEnv *env, jobject self, jstring userId, jstring sessionId) {
    return (jstring) forward(env, "ConfigNative.getDeviceBindInfo", self, "LL", userId, sessionId);
}

/* BleHalJNI: the Java HAL reports its results here (all static) */

JNIEXPORT void JNICALL HAL(init)(JNIEnv *env, jclass cls) {
    forward(env, "BleHalJNI.init", cls, "");
}

JNIEXPORT jint JNICALL HAL(gbIsHaierBle)(JNIEnv *env, jclass cls, jstring name, jbyteArray data) {
    return AS_INT(forward(env, "BleHalJNI.gbIsHaierBle", cls, "LL", name, data));
}

JNIEXPORT jstring JNICALL HAL(gbDecode)(JNIEnv *env, jclass cls, jint mcd, jstring mac, jstring type, jint len, jbyteArray data) {
    return (jstring) forward(env, "BleHalJNI.gbDecode", cls, "ILLIL", mcd, mac, type, len, data);
}

JNIEXPORT void JNICALL HAL(searchResp)(JNIEnv *env, jclass cls, jint status, jstring mac, jstring type, jint rssi,
        jbyteArray adv, jlong sn, jlong time) {
    forward(env, "BleHalJNI.searchResp", cls, "ILLILJJ", status, mac, type, rssi, adv, sn, time);
}

JNIEXPORT void JNICALL HAL(connectResp)(JNIEnv *env, jclass cls, jint status, jstring mac, jstring type, jlong sn,
        jlong time, jint maxReqSize) {
    forward(env, "BleHalJNI.connectResp", cls, "ILLJJI", status, mac, type, sn, time, maxReqSize);
}

JNIEXPORT void JNICALL HAL(disconnectResp)(JNIEnv *env, jclass cls, jint status, jstring mac, jstring type, jlong sn, jlong time) {
    forward(env, "BleHalJNI.disconnectResp", cls, "ILLJJ", status, mac, type, sn, time);
}

JNIEXPORT void JNICALL HAL(writeResp)(JNIEnv *env, jclass cls, jint status, jstring mac, jstring uuid, jstring tag,
        jlong sn, jlong time) {
    forward(env, "BleHalJNI.writeResp", cls, "ILLLJJ", status, mac, uuid, tag, sn, time);
}

JNIEXPORT void JNICALL HAL(readResp)(JNIEnv *env, jclass cls, jint status, jstring mac, jstring uuid, jstring payload,
        jbyteArray data, jlong sn, jlong time) {
    forward(env, "BleHalJNI.readResp", cls, "ILLLLJJ", status, mac, uuid, payload, data, sn, time);
}

JNIEXPORT void JNICALL HAL(notifyCharacteristicResp)(JNIEnv *env, jclass cls, jstring mac, jstring service,
        jstring characteristic, jbyteArray value, jlong sn, jlong time) {
    forward(env, "BleHalJNI.notifyCharacteristicResp", cls, "LLLLJJ", mac, service, characteristic, value, sn, time);
}

JNIEXPORT void JNICALL HAL(btStateNotifyResp)(JNIEnv *env, jclass cls, jint opcode, jlong sn, jlong time) {
    forward(env, "BleHalJNI.btStateNotifyResp", cls, "IJJ", opcode, sn, time);
}

JNIEXPORT void JNICALL HAL(devConnectStatusResp)(JNIEnv *env, jclass cls, jint opcode, jstring mac, jlong sn, jlong time) {
    forward(env, "BleHalJNI.devConnectStatusResp", cls, "ILJJ", opcode, mac, sn, time);
}

/* CloudControlNative */

JNIEXPORT jint JNICALL CLOUD(userSetToken)(JNIEnv *env, jobject self, jstring token) {
    return AS_INT(forward(env, "CloudControlNative.userSetToken", self, "L", token));
}

JNIEXPORT jint JNICALL CLOUD(userSetTokenV2)(JNIEnv *env, jobject self, jstring token, jint uid, jint userType) {
    return AS_INT(forward(env, "CloudControlNative.userSetTokenV2", self, "LII", token, uid, userType));
}

JNIEXPORT jint JNICALL CLOUD(userCreate)(JNIEnv *env, jobject self, jlong handle, jint uid, jint timezone,
        jstring deviceId, jstring token, jstring iotToken, jint platform) {
    return AS_INT(forward(env, "CloudControlNative.userCreate", self, "JIILLLI", handle, uid, timezone, deviceId,
            token, iotToken, platform));
}

JNIEXPORT jint JNICALL CLOUD(userCreateV2)(JNIEnv *env, jobject self, jlong handle, jint uid, jint timezone,
        jstring deviceId, jstring token, jstring iotToken, jint platform, jstring appId, jstring msgKey, jstring gateway) {
    return AS_INT(forward(env, "CloudControlNative.userCreateV2", self, "JIILLLILLL", handle, uid, timezone, deviceId,
            token, iotToken, platform, appId, msgKey, gateway));
}

JNIEXPORT jint JNICALL CLOUD(devLogin)(JNIEnv *env, jobject self, jstring deviceId, jstring token) {
    return AS_INT(forward(env, "CloudControlNative.devLogin", self, "LL", deviceId, token));
}

JNIEXPORT jint JNICALL CLOUD(devLoginV3)(JNIEnv *env, jobject self, jstring deviceId, jstring token, jstring appId) {
    return AS_INT(forward(env, "CloudControlNative.devLoginV3", self, "LLL", deviceId, token, appId));
}

JNIEXPORT jint JNICALL CLOUD(devLogout)(JNIEnv *env, jobject self, jstring deviceId) {
    return AS_INT(forward(env, "CloudControlNative.devLogout", self, "L", deviceId));
}

JNIEXPORT jint JNICALL CLOUD(userStart)(JNIEnv *env, jobject self) {
    return AS_INT(forward(env, "CloudControlNative.userStart", self, ""));
}

JNIEXPORT jint JNICALL CLOUD(userStop)(JNIEnv *env, jobject self) {
    return AS_INT(forward(env, "CloudControlNative.userStop", self, ""));
}

JNIEXPORT jint JNICALL CLOUD(caeCloudState)(JNIEnv *env, jobject self) {
    return AS_INT(forward(env, "CloudControlNative.caeCloudState", self, ""));
}

JNIEXPORT void JNICALL CLOUD(sendHttpResp)(JNIEnv *env, jobject self, jint nicId, jint result, jstring body, jlong callbackId) {
    forward(env, "CloudControlNative.sendHttpResp", self, "IILJ", nicId, result, body, callbackId);
}

JNIEXPORT void JNICALL CLOUD(sendUcomHttpResp)(JNIEnv *env, jobject self, jint nicId, jint result, jstring body,
        jlong callbackId, jlong connId) {
    forward(env, "CloudControlNative.sendUcomHttpResp", self, "IILJJ", nicId, result, body, callbackId, connId);
}

JNIEXPORT void JNICALL CLOUD(userDelete)(JNIEnv *env, jobject self) {
    forward(env, "CloudControlNative.userDelete", self, "");
}

JNIEXPORT jint JNICALL CLOUD(devControl)(JNIEnv *env, jobject self, jstring info) {
    return AS_INT(forward(env, "CloudControlNative.devControl", self, "L", info));
}

JNIEXPORT jstring JNICALL CLOUD(SignBySdkKey)(JNIEnv *env, jobject self, jstring appId, jstring appVersion,
        jstring deviceId, jstring accessToken, jstring domain, jstring path, jstring body) {
    return (jstring) forward(env, "CloudControlNative.SignBySdkKey", self, "LLLLLLL", appId, appVersion, deviceId,
            accessToken, domain, path, body);
}

/* HRDPBaseNative */

#define HRDP_TIMED(name) \
    JNIEXPORT jint JNICALL HRDP(name)(JNIEnv *env, jobject self, jint timeout, jstring data) { \
        return AS_INT(forward(env, "HRDPBaseNative." #name, self, "IL", timeout, data)); \
    }
#define HRDP_DATA(name) \
    JNIEXPORT jint JNICALL HRDP(name)(JNIEnv *env, jobject self, jstring data) { \
        return AS_INT(forward(env, "HRDPBaseNative." #name, self, "L", data)); \
    }

HRDP_TIMED(HrdpsubscribeSync)
HRDP_TIMED(HrdpGroupSubscribeSync)
HRDP_TIMED(HrdpOPSync)
HRDP_TIMED(HrdpUnsubscribeSync)
HRDP_TIMED(HrdpWriteSync)
HRDP_TIMED(HrdpGroupUnSubscribeSync)
HRDP_DATA(netRefreshNotify)
HRDP_DATA(HrdpGroupWrite)
HRDP_DATA(usrLocalInit)
HRDP_DATA(HrdpGroupOp)
HRDP_DATA(HrdpGroupAddorDel)
HRDP_DATA(HrdpGetDeviceMoudle)

JNIEXPORT jint JNICALL HRDP(HrdpSetDeviceID)(JNIEnv *env, jobject self, jstring groupId, jstring data) {
    return AS_INT(forward(env, "HRDPBaseNative.HrdpSetDeviceID", self, "LL", groupId, data));
}

JNIEXPORT jint JNICALL HRDP(usrDiscoveryInit)(JNIEnv *env, jobject self) {
    return AS_INT(forward(env, "HRDPBaseNative.usrDiscoveryInit", self, ""));
}

JNIEXPORT jint JNICALL HRDP(HrdpGroupServiceInit)(JNIEnv *env, jobject self) {
    return AS_INT(forward(env, "HRDPBaseNative.HrdpGroupServiceInit", self, ""));
}

JNIEXPORT jint JNICALL HRDP(setLogLevel)(JNIEnv *env, jobject self, jint level) {
    return AS_INT(forward(env, "HRDPBaseNative.setLogLevel", self, "I", level));
}

JNIEXPORT jint JNICALL HRDP(jniInit)(JNIEnv *env, jobject self, jint mtu, jint security) {
    return AS_INT(forward(env, "HRDPBaseNative.jniInit", self, "II", mtu, security));
}

/* TalnerixControlNative */

JNIEXPORT jint JNICALL TALNERIX(callbackString)(JNIEnv *env, jobject self, jstring json) {
    return AS_INT(forward(env, "TalnerixControlNative.callbackString", self, "L", json));
}
