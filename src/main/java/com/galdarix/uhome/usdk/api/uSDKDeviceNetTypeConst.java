/*
 * Network path kinds, each with a fixed Chinese label returned by getValue. Both lookups fall back
 * to NET_LOCAL.
 */
package com.galdarix.uhome.usdk.api;

public enum uSDKDeviceNetTypeConst {
    NET_REMOTE("远程"),
    NET_LOCAL("本地"),
    NET_TALNERIX("本机"),
    NET_BLE("蓝牙"),
    NET_MESH("MESH"),
    NET_LOCAL_GATEWAY("本地网关"),
    NET_LOCAL_HRDP("HRDP");

    /**
     * An unknown or null name makes valueOf throw, and the catch gives NET_LOCAL.
     */
    static public uSDKDeviceNetTypeConst getInstance(String value){
        try{
            return uSDKDeviceNetTypeConst.valueOf(value);
        } catch(Exception e) {
        //ignore
        }
        return NET_LOCAL;
    }

    private final String content;

    uSDKDeviceNetTypeConst(String content) {
        this.content = content;
    }
    public String getValue() {
        return content;
    }

    /**
     * Index into declaration order, so 3 gives NET_BLE, and negative or out-of-range indexes give
     * NET_LOCAL. Reordering constants changes this mapping.
     */
    static public uSDKDeviceNetTypeConst getInstance(int index ){
        try{
            return uSDKDeviceNetTypeConst.values()[index];
        } catch(Exception e){
            //ignore
        }
        return NET_LOCAL;
    }
}
