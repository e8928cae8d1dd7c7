/*
 * Declares the Wi-Fi device toolkit contract on top of UpDeviceToolkit. It holds shared constants
 * for the protocol name, parameter keys, gateway endpoints and timeout limits. It also provides
 * client id access, start-option injection and three resource methods that each report through an
 * Observable of UpDeviceResult<String>.
 */
package com.galdarix.uhome.updevice.toolkit.usdk;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.toolkit.UpDeviceToolkit;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.USDKStartOptionsDelegate;

import io.reactivex.Observable;

/**
 *  接口：Wifi设备工具箱
 *  --------------------------------------------------------
 *  Wifi 设备控制接口
 *
 */

public interface WifiDeviceToolkit extends UpDeviceToolkit {

    String VERSION = "";
    String PROTOCOL = "haier-usdk";

    /**
     * Callers must use these exact strings as the keys for identity, user, token and app version
     * values.
     */
    String KEY_USDK_IDENTIFY = "usdk-identify";
    String KEY_USER_ID = "usdk-user-id";
    String KEY_ACCESS_TOKEN = "usdk-access-token";
    String KEY_APP_VERSION = "app-version";

    /**
     * The debug gateway and the release gateway each pair one host with one port.
     */
    String GATEWAY_HOST_DEBUG = "usermg.uopendev.haier.net";
    String GATEWAY_HOST_RELEASE = "gw.haier.net";
    int GATEWAY_PORT_DEBUG = 56821;
    int GATEWAY_PORT_RELEASE = 56811;
    /**
     * The default timeout lies between the minimum and the maximum.
     */
    int TIMEOUT_DEF = 15;
    int TIMEOUT_MIN = 5;
    int TIMEOUT_MAX = 60;

    String getClientId();

    void setUSDKStartOptions(USDKStartOptionsDelegate delegate);

    @Override
    Observable<UpDeviceResult<String>> attachDecodeResource(String deviceId, String censusId);

    @Override
    Observable<UpDeviceResult<String>> detachResource(String deviceId, String censusId);

    @Override
    Observable<UpDeviceResult<String>> attachResource(String deviceId, String censusId);


}
