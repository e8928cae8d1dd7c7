/*
 * Reports details of the router the device is connected to, built from the connected Wi-Fi info
 * and the system's latest scan results. Execution first passes a location permission step, either
 * a check or a request depending on the noPermission flag, and both paths lead into
 * checkAndExecuteScan. That method either fails with a permission or operation error, or hands a
 * RouterInfo to notifyResult. notifyResult turns it into JSON and chooses success or failure by
 * whether the latest scan contains the connected network. Each outcome also fires a matching
 * TraceUtil event.
 */
package com.galdarix.uhome.uplus.plugin.upwifiplugin.action;

import android.app.Activity;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.ErrConstant;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.UpWifiPluginManager;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.log.UpWifiPluginLog;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.RouterInfo;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.provider.WifiPluginProvider;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.provider.trace.TraceUtil;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.util.WifiUtil;
import com.galdarix.uhome.uppermission.Permission;
import com.galdarix.uhome.uppermission.PermissionCallBack;
import com.galdarix.uhome.uppermission.error.PermissionError;

import java.util.EnumSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UpGetConnectWifiInfoNotCheckWifi extends UpWifiPluginAction {
    public static final String ACTION_NAME = "getWifiInfoForNotCheckWiFi";

    public static final String ACTION_NAME_TWO = "getWifiInfoWithNewMethod";

    public UpGetConnectWifiInfoNotCheckWifi(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public void execute(String action, JSONObject param, final Activity activity) {
        super.execute(action, param, activity);
        UpWifiPluginLog.logger().debug("UpGetConnectWifiInfoNoCheck execute param is {}", param);
        final WifiPluginProvider provider = UpWifiPluginManager.getInstance().getWifiPluginProvider();
        // A missing noPermission counts as false, which takes the requestPermission branch below.
        boolean isNoPermission = param.optBoolean("noPermission", false);
        UpWifiPluginLog.logger().debug("UpGetConnectWifiInfoNoCheck get param noPermission is {}", isNoPermission);
        if (isNoPermission) {
            // With noPermission true, the provider's checkPermission is used instead of
            // requestPermission; both callbacks then lead to the same scan logic.
            provider.checkPermission(EnumSet.of(Permission.LOCATION), activity, new PermissionCallBack() {
                @Override
                public void onResult(boolean isGranted, List<String> grantedPermissions, List<String> deniedPermissions) {
                    UpWifiPluginLog.logger().debug("UpGetConnectWifiInfoNoCheck check permission result is {}", isGranted);
                    // A denial is not handled here; checkAndExecuteScan turns isGranted false into
                    // the NO_PERMISSION failure.
                    checkAndExecuteScan(isGranted, provider, activity);
                }

                @Override
                public void onError(PermissionError error) {
                    // An error from the permission layer is traced and reported with the same
                    // NO_PERMISSION code as a denial, so callers cannot tell the two apart.
                    UpWifiPluginLog.logger().error("UpGetConnectWifiInfoNoCheck check permission error {}", error);
                    TraceUtil.traceWithPermissionDeniedOrSwitchOff();
                    invokeFailureResult(ErrConstant.ErrCode.NO_PERMISSION, ErrConstant.ErrInfo.NO_PERMISSION);
                }
            });
        } else {
            provider.requestPermission(EnumSet.of(Permission.LOCATION), activity, new PermissionCallBack() {
                @Override
                public void onResult(boolean isGranted, List<String> grantedPermissions, List<String> deniedPermissions) {
                    UpWifiPluginLog.logger().debug("UpGetConnectWifiInfoNoCheck request permission result is {}", isGranted);
                    checkAndExecuteScan(isGranted, provider, activity);
                }

                @Override
                public void onError(PermissionError error) {
                    UpWifiPluginLog.logger().error("UpGetConnectWifiInfoNoCheck request permission error {}", error);
                    TraceUtil.traceWithPermissionDeniedOrSwitchOff();
                    invokeFailureResult(ErrConstant.ErrCode.NO_PERMISSION, ErrConstant.ErrInfo.NO_PERMISSION);
                }
            });
        }
    }

    /**
     * Runs after the permission step. If permission is granted, a null connected WifiInfo gives
     * OPERATE_FAIL; otherwise the scan results are matched against it and the router info is
     * reported. If it is not granted, the result is a NO_PERMISSION failure.
     */
    private void checkAndExecuteScan(boolean isGranted, WifiPluginProvider provider, Activity activity) {
        if (isGranted) {
            WifiInfo wifiInfo = provider.getConnectedWifiInfo(activity);
            if (null != wifiInfo) {
                // getScanResults returns the results of the most recent scan the system holds; no
                // new scan is started here.
                List<ScanResult> scanResults = provider.getSysWifiManager(activity).getScanResults();
                RouterInfo currentRouterInfo = WifiUtil.getConnectedRouteInfo(scanResults, wifiInfo);
                UpWifiPluginLog.logger().debug("UpGetConnectWifiInfoNoCheck get router info result is {}", currentRouterInfo);
                // An empty SSID only changes which trace event fires; the router info is still
                // reported below.
                if (TextUtils.isEmpty(currentRouterInfo.getSsid())) {
                    TraceUtil.traceWithWifiNameEmpty(activity);
                } else {
                    TraceUtil.successTrace();
                }
                notifyResult(currentRouterInfo);
            } else {
                TraceUtil.traceWithNoCheckGetFail(activity);
                invokeFailureResult(ErrConstant.ErrCode.OPERATE_FAIL, ErrConstant.ErrInfo.OPERATE_FAIL);
            }
        } else {
            UpWifiPluginLog.logger().debug("UpGetConnectWifiInfoNoCheck get connect wifi info is null");
            TraceUtil.traceWithPermissionDeniedOrSwitchOff();
            invokeFailureResult(ErrConstant.ErrCode.NO_PERMISSION, ErrConstant.ErrInfo.NO_PERMISSION);
        }
    }

    private void notifyResult(RouterInfo routerInfo) {
        JSONObject object = new JSONObject();
        try {
            object.put("ssid", routerInfo.getSsid());
            object.put("bssid", routerInfo.getBssid());
            // is5G and isNeedPassWord are sent as the strings "true" or "false", not as JSON
            // booleans, so callers must compare strings.
            object.put("is5G", String.valueOf(routerInfo.isIs5G()));
            object.put("isNeedPassWord", String.valueOf(routerInfo.isNeedPassWord()));
            object.put("type", routerInfo.getType());
            // Security and frequency fall back to an empty string because org.json's put with a
            // null value removes the key, which would drop them from the result; the other fields
            // have no such fallback.
            object.put("security", null != routerInfo.getSecurity() ? routerInfo.getSecurity() : "");
            object.put("rssi", routerInfo.getRssi());
            object.put("frequency", null != routerInfo.getFrequency() ? routerInfo.getFrequency() : "");
            object.put("capabilities", routerInfo.getCapabilities());
            object.put("centerFreq0", routerInfo.getCenterFreq0());
            object.put("centerFreq1", routerInfo.getCenterFreq1());
            object.put("channelWidth", routerInfo.getChannelWidth());
            object.put("timestamp", routerInfo.getTimestamp());
            object.put("signalLevel", routerInfo.getSignalLevel());
        } catch (JSONException e) {
            UpWifiPluginLog.logger().error("UpGetConnectWifiInfoNoCheck create json result error", e);
        }
        UpWifiPluginLog.logger().debug("UpGetConnectWifiInfoNoCheck notify success result is {}", object);
        // Both branches send the same JSON. When the latest scan did not contain the connected
        // network, it arrives as a SCAN_NOT_CONTAIN_CONNECT failure with the data attached instead
        // of as a success.
        if (routerInfo.isLatestScanContainsCurrent()) {
            invokeSuccessResult(object);
        } else {
            invokeFailureResult(ErrConstant.ErrCode.SCAN_NOT_CONTAIN_CONNECT,
                    ErrConstant.ErrInfo.SCAN_NOT_CONTAIN_CONNECT,
                    object);
        }
    }

    @Override
    public String getAction() {
        return ACTION_NAME;
    }
}
