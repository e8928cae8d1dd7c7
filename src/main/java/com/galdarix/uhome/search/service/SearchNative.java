package com.galdarix.uhome.search.service;

import com.galdarix.uhome.usdk.base.service.BaseNative;

/**
 * Java face of the native search library: LAN/local search (type 2 = LAN, 1 = local), the
 * smart-link ACK receiver, the Wi-Fi state notification, search of unconnected devices and the
 * parsing of device UUIDs from BLE advertising data. Results come back as packets through
 * {@link BaseNative#onReceive(String)}. Calls return 0 on success.
 */
public class SearchNative extends BaseNative {

    public native int startSearch(int type);

    public native int stopSearch(int type);

    public native int smlkOpenAck();

    public native int smlkCloseAck();

    public native int openWifiStateNotify(String ssid);

    public native int startUnconnectedDevSearch(String host);

    public native String parserDeviceUUID(byte[] bleData);
}
