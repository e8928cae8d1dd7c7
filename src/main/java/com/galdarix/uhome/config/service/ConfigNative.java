/*
 * Wraps a native soft-AP configuration engine behind a handle kept in sAHandler, alongside native
 * entry points for BLE, smart-config and receive-ack flows. softAPInit must run first: it stores
 * the handle from sAInit and fails on 0. After that, softAPConfig and softAPUninit pass the same
 * handle to sAConfig and sAUninit.
 */
package com.galdarix.uhome.config.service;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.TimeUtil;
import com.galdarix.uhome.usdk.base.service.BaseNative;

import app.error.SdkException;

public class ConfigNative extends BaseNative {
    /**
     * Handle returned by sAInit; 0 means no engine was created, and it is also the value before
     * softAPInit runs.
     */
    private long sAHandler = 0;
    /**
     * Sleeps through TimeUtil and returns whatever it reports.
     */
    public static int jniSleep(int milliSeconds){
        return TimeUtil.sleep(milliSeconds);
    }

    public native void init();
    public native void bleConfigInit();
    public native int startBleConfig(int timeout_sec, String iot_token, String iot_endpoint,
            String iot_clientid, String user_token, String user_endpoint,
            String config_ssid, long config_ssid_len, long config_pwd,
            int open_hotspot_mode, String hotspot_ssid_prefix, String hotspot_pwd
    );
    public native int startBleSimpleConfig(int iot_type, String ssid, String pwd,
            String contry_code, int config_mode, String config_ssid);
    public native void stopBleAllConfig();
    public native int startSmartConfig(String ssid, String pwd, String clientID, String uid, String contry_code,
            Object[] ciphers, int cipherLen, int pctrlVer, int ctrlVer);
    public native int stopSmartConfig();
    public native int startRxAck(int timeout_s, String ssid, String pwd, int mtu);
    public native int stopRxAck();
    public native long sAInit();
    public native int sAUninit(long handle);
    public native int sAConfig(long handle, String confBuf);
    public native String getDeviceBindInfo(String user_id, String session_id);

    public int softAPConfig(String sac) throws SdkException{
        uSDKLogger.d("CFG&BD", "SFAP", "softAPConfig sAConfig <%d> <%s>", sAHandler,sac);
        int result = sAConfig(sAHandler, sac);
        uSDKLogger.d("CFG&BD", "SFAP", "softAPConfig sAConfig <%d> <%s> ret %d.", sAHandler,sac,result);
        // Any nonzero native result becomes an SdkException with code 3, so a normal return from
        // this method is always 0.
        if( result  != 0){
            throw new SdkException(3, "softap config fail!");
        }
        return result;
    }

    public void softAPInit() throws SdkException{
        sAHandler = sAInit();
        // A zero handle from sAInit counts as failure, and that zero is still left in sAHandler.
        if( sAHandler == 0 ){
            throw new SdkException(SdkException.START_FAILED_CODE, "soft ap init fail!");
        }
    }
    public int softAPUninit(){
        return sAUninit(sAHandler);
    }
}
