/*
 * Holds one Wi-Fi enhance query result: the status integer read from the cloud and whether the
 * device has a BLE channel.
 */
package com.galdarix.uhome.usdk.api;

public class WifiEnhanceStatus {

    /**
     * The setter does not check against these constants, and the field starts at 0, which equals
     * STATUS_OFF, not STATUS_UNKNOWN.
     */
    public static final int STATUS_UNKNOWN = -1;
    public static final int STATUS_ON = 1;
    public static final int STATUS_OFF = 0;

    //is ble device  uhome device support ble
    public boolean bleAvailable;
    // wifi enhance status 1:on ; 0:off
    public int wifiEnhanceStatus;

    public int getWifiEnhanceStatus(){
        return wifiEnhanceStatus;
    }

    public boolean isBleAvailable(){
        return bleAvailable;
    }

    public void setWifiEnhanceStatus(int wifiEnhanceStatus) {
        this.wifiEnhanceStatus = wifiEnhanceStatus;
    }

    public void setBleAvailable(boolean bleAvailable) {
        this.bleAvailable = bleAvailable;
    }

    @Override
    public String toString() {
        return "WifiEnhanceStatus{" +
                "wifiEnhanceStatus=" + wifiEnhanceStatus +
                ", isBleAvailable=" + bleAvailable +
                '}';
    }
}
