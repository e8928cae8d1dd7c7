/*
 * Holds a presence code and the pop-up tip that goes with it, both set once in final fields by the
 * constructor. The nested interfaces group code strings as offline codes in the 9000 range and
 * BLE-online codes in the 8000 range.
 */
package com.galdarix.uhome.updevice.model;

public class ConnectivityPresenceInfo {



    private final String presenceCode;

    private final PopUpTipInfo popUpTipInfo;

    /**
     * Neither argument is checked, so either getter may return null.
     */
    public ConnectivityPresenceInfo(String presenceCode, PopUpTipInfo popUpTipInfo) {
        this.presenceCode = presenceCode;
        this.popUpTipInfo = popUpTipInfo;
    }

    public String getPresenceCode() {
        return presenceCode;
    }

    public PopUpTipInfo getPopUpTipInfo() {
        return popUpTipInfo;
    }

    public interface OfflineState {

        String NORMAL_CODE = "9000";

        String WIFI_BIND_CODE = "9001";

        String CONFIG_NET_GUIDE_BIND_CODE = "9002";

        String BLE_MONITOR_CODE = "9003";


    }

    public interface BleOnlineState {
        String WIFI_BIND_CODE = "8001";

        String WIFI_SETTING_CODE = "8004";

        String CONFIG_NET_GUIDE_BIND_CODE = "8002";

    }

    @Override
    public String toString() {
        return "ConnectivityPresenceInfo{" +
                "presenceCode='" + presenceCode + '\'' +
                ", popUpTipInfo=" + popUpTipInfo +
                '}';
    }
}
