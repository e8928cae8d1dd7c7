/*
 * Bridges Java and native code for BLE. The native methods have no Java body and are resolved at
 * run time, so calling one whose implementation is not loaded throws UnsatisfiedLinkError. The
 * static Java methods each forward their arguments unchanged to the BleHal singleton, fetching
 * BleHal.getInstance() on every call rather than caching it. The private constructor keeps the
 * class static-only, so it is never instantiated.
 */
package com.galdarix.uhome.ble.hal.jni;

import app.ble.BleHal;

public final class BleHalJNI {

    private BleHalJNI() {

    }

    public static native void init();

    public static native int gbIsHaierBle(String deviceName, byte[] data);

    public static native String gbDecode(int mcd, String mac, String type, int len, byte[] data);

    /* call back */
    public static native void searchResp(int status, String mac, String type, int rssi, byte[] advData, long sn, long timeStamp);

    public static native void connectResp(int status, String mac, String type, long connSn, long connTimeStamp, int maxReqSize);

    public static native void disconnectResp(int status, String mac, String type, long connSn, long connTimeStamp);

    public static native void writeResp(int status, String mac, String uuid, String requestPacketTag, long sn, long timeStamp);

    public static native void readResp(int status, String mac, String uuid, String payLoad, byte[] data, long sn, long timeStamp);

    public static native void notifyCharacteristicResp(String mac, String service, String characteristic, byte[] value, long sn, long timeStamp);

    public static native void btStateNotifyResp(int opcode, long sn, long timeStamp);

    public static native void devConnectStatusResp(int opcode, String mac, long sn, long timeStamp);

    /* call back */
    public static void enableBtStatusListener(long sn, long timeStamp) {
        BleHal.getInstance().registerBtStateListener(sn, timeStamp);
    }

    public static void enableCharacteristicNotification(String address, String service, String characteristic, long sn, long timeStamp) {
        BleHal.getInstance().enableCharacteristicNotification(address, service, characteristic, sn, timeStamp);
    }

    /**
     * Passes type as the first argument of BleHal.connect. onDisconnect and onGattRead pass type
     * the same way, while onGattWrite passes mac.
     */
    public static void onConnect(String type, long sn, long timeStamp) {
        BleHal.getInstance().connect(type, sn, timeStamp);
    }

    public static void onDisconnect(String type, long sn, long timeStamp) {
        BleHal.getInstance().disconnect(type, sn, timeStamp);
    }

    public static void onGattRead(String type, String uuid, String requestPacketTag, long sn, long timeStamp) {
        BleHal.getInstance().readCharacteristic(type, uuid, requestPacketTag, sn, timeStamp);
    }

    public static void onGattWrite(String mac, String uuid, String payLoad, byte[] data, long sn, long timeStamp) {
        BleHal.getInstance().writeCharacteristic(mac, uuid, payLoad, data, sn, timeStamp);
    }

    public static void onSearch(long sn, long timeStamp) {
        BleHal.getInstance().search(sn, timeStamp);
    }

    /**
     * Takes no sn or timeStamp, unlike the other forwarding methods.
     */
    public static void onStopSearch() {
        BleHal.getInstance().stopSearch();
    }

    /**
     * The only forwarding method that returns a value: the int from setDevConnectStateListener is
     * handed back to the caller unchanged.
     */
    public static int onSetDevConnectStatusListener(String type, long sn, long timeStamp) {
        return BleHal.getInstance().setDevConnectStateListener(type, sn, timeStamp);
    }
}
