/*
 * Reports the outcome of getting Wi-Fi information as a single trace event whose map holds one
 * result code. Some methods always record the same fixed code. Two methods instead pick the code
 * from the live network state: an active network of another type maps to the mobile-network code,
 * and an active Wi-Fi network or no active network maps to the general failure code.
 * WifiUtil.isWifiConnected calls the fixed-code methods while it decides its answer.
 */
package com.galdarix.uhome.uplus.plugin.upwifiplugin.provider.trace;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galdarix.uhome.uplus.plugin.upwifiplugin.util.WifiUtil;
import com.galdarix.uhome.uplus.uptrace.UpEventTrace;
import com.galdarix.uhome.uppermission.log.UpPermissionLog;

import java.util.HashMap;
import java.util.Map;

public class TraceUtil {
    /**
     * Every map built in this class holds only this key, so each event carries nothing but the
     * result code.
     */
    private static String KEY_WIFI_RESULT = "result";

    private static String VALUE_WIFI_SUCCESS = "00000";
    private static String VALUE_PERMISSION_OR_SWITCH_CLOSE = "1";
    private static String VALUE_GET_FAIL = "2";
    private static String VALUE_GET_FAIL_BY_MOBILE_NET = "8";

    private static String EVENT_TRACE_WIFI = "MB36911";

    public static void successTrace() {
        Map<String, Object> map = new HashMap<>();
        map.put(KEY_WIFI_RESULT, VALUE_WIFI_SUCCESS);
        UpEventTrace.trace(EVENT_TRACE_WIFI, map);
    }

    public static void traceWithPermissionDeniedOrSwitchOff() {
        Map<String, Object> map = new HashMap<>();
        map.put(KEY_WIFI_RESULT, VALUE_PERMISSION_OR_SWITCH_CLOSE);
        UpEventTrace.trace(EVENT_TRACE_WIFI, map);
    }

    public static void traceWithGetFail() {
        Map<String, Object> map = new HashMap<>();
        map.put(KEY_WIFI_RESULT, VALUE_GET_FAIL);
        UpEventTrace.trace(EVENT_TRACE_WIFI, map);
    }

    public static void traceWithGetFailByMobileNet() {
        Map<String, Object> map = new HashMap<>();
        map.put(KEY_WIFI_RESULT, VALUE_GET_FAIL_BY_MOBILE_NET);
        UpEventTrace.trace(EVENT_TRACE_WIFI, map);
    }

    /**
     * Checks the Wi-Fi switch first, and consults the active network only when the switch is on.
     * With Wi-Fi on and a mobile active network the result is the mobile-network code. With Wi-Fi
     * off, or a null WifiManager, the result is the permission-or-switch code whatever the
     * network.
     */
    public static void traceWithNoCheckGetFail(Context context){
        Map<String, Object> map = new HashMap<>();
        if(!WifiUtil.isWifiEnabled(context)){
            map.put(KEY_WIFI_RESULT, VALUE_PERMISSION_OR_SWITCH_CLOSE);
        }else{
            ConnectivityManager connectivityManager = WifiUtil.getSysConnectManager(context);
            NetworkInfo netWorkInfo = connectivityManager.getActiveNetworkInfo();
            if (netWorkInfo != null) {
                if (ConnectivityManager.TYPE_WIFI == netWorkInfo.getType()) {
                    map.put(KEY_WIFI_RESULT, VALUE_GET_FAIL);
                }else{
                    map.put(KEY_WIFI_RESULT, VALUE_GET_FAIL_BY_MOBILE_NET);
                }
            }else{
                map.put(KEY_WIFI_RESULT, VALUE_GET_FAIL);
            }
        }
        UpEventTrace.trace(EVENT_TRACE_WIFI, map);
    }

    /**
     * Uses the same network classification as traceWithNoCheckGetFail but never consults the
     * switch, so Wi-Fi off with no active network still records the general failure code.
     */
    public static void traceWithWifiNameEmpty(Context context){
        Map<String, Object> map = new HashMap<>();
        ConnectivityManager connectivityManager = WifiUtil.getSysConnectManager(context);
        NetworkInfo netWorkInfo = connectivityManager.getActiveNetworkInfo();
        if (netWorkInfo != null) {
            if (ConnectivityManager.TYPE_WIFI == netWorkInfo.getType()) {
                map.put(KEY_WIFI_RESULT, VALUE_GET_FAIL);
            }else{
                map.put(KEY_WIFI_RESULT, VALUE_GET_FAIL_BY_MOBILE_NET);
            }
        }else{
            UpPermissionLog.logger().debug("traceWithWifiNameEmpty netWorkInfo is null");
            map.put(KEY_WIFI_RESULT, VALUE_GET_FAIL);
        }
        UpEventTrace.trace(EVENT_TRACE_WIFI, map);
    }
}
