/*
 * Binds a device through its own Wi-Fi hotspot. startBind rejects a blank hotspot SSID with
 * PARAM_ERROR. Otherwise it builds SoftApBindInfo from the router, SSID, NFC data, timeout and
 * background-timer flag, then starts Binding's soft AP bind with an anonymous callback. That
 * callback forwards progress, success and failure through BaseBind's helpers, and sends a
 * switch_wifi event when the SDK asks for a network change.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.bind.protocol;

import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.nfc.service.entity.NFCInfo;
import com.galdarix.uhome.uplus.plugin.usdkplugin.bind.BindCallback;
import com.galdarix.uhome.uplus.plugin.usdkplugin.bind.BindEvent;
import com.galdarix.uhome.uplus.plugin.usdkplugin.model.bind.BindResult;
import com.galdarix.uhome.uplus.plugin.usdkplugin.model.bind.RouterInfo;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.PluginError;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.UsdkPluginLog;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.bind.BindProgress;
import com.galdarix.uhome.usdk.bind.Binding;
import com.galdarix.uhome.usdk.bind.ISoftApResultCallback;
import com.galdarix.uhome.usdk.bind.SoftApBindInfo;

public class SoftApBind extends BaseBind{
    private String iotDeviceSSID;
    private RouterInfo routerInfo;
    protected NFCInfo nfcInfo;
    /**
     * Passed into the bind info without change.
     */
    private boolean timerValidInBackground;

    public SoftApBind(String iotDeviceSSID, RouterInfo routerInfo, NFCInfo nfcInfo, int timeoutInterval,boolean timerValidInBackground, BindCallback bindCallback) {
        this.iotDeviceSSID = iotDeviceSSID;
        this.routerInfo = routerInfo;
        this.timeoutInterval = timeoutInterval;
        this.nfcInfo = nfcInfo;
        this.timerValidInBackground = timerValidInBackground;
        this.bindCallback = bindCallback;
    }

    @Override
    public void startBind() {
        super.startBind();
        UsdkPluginLog.logger().debug("UsdkPlugin SoftApBind START");
        // A blank hotspot name fails before any SDK call is made.
        if (StringUtil.isBlank(iotDeviceSSID)) {
            UsdkPluginLog.logger().debug("UsdkPlugin SoftApBind startBind hotSpotName is blank");
            BindResult result = new BindResult();
            result.setRetCode(PluginError.PARAM_ERROR.getErrorCode());
            result.setRetInfo(PluginError.PARAM_ERROR.getName());
            // This path calls bindCallback without a null check, so a callback must be supplied.
            bindCallback.onFailure(result);
            return;
        }
        bindSoftApDevice(iotDeviceSSID);
    }

    private void bindSoftApDevice(String iotDeviceSSID) {
        SoftApBindInfo softApBindInfo = buildSoftApBindInfo(routerInfo,iotDeviceSSID,nfcInfo,timeoutInterval,timerValidInBackground);
        // The anonymous callback reaches this object's bindCallback and helpers, so the result of
        // one bind always goes back to the instance that started it.
        Binding.getSingleInstance().bindDeviceBySoftAp(softApBindInfo, new ISoftApResultCallback<uSDKDevice>() {
            @Override
            public void onSuccess(uSDKDevice uSDKDevice) {
                if (null != uSDKDevice) {
                    UsdkPluginLog.logger().debug("UsdkPlugin SoftApBind result={},{}", uSDKDevice.getDeviceId(), uSDKDevice.getUplusId());
                }
                successCallBack(uSDKDevice);
            }

            @Override
            public void onFailure(uSDKError uSDKError) {
                UsdkPluginLog.logger().debug("UsdkPlugin SoftApBind onFailure uSDKError={}", uSDKError);
                // A null error goes straight to failureCallBack, which maps it to USDK_ERROR.
                failureCallBack(uSDKError);
            }

            @Override
            public void notifyProgress(BindProgress bindProgress, String s, String s1) {
                if (null != bindProgress) {
                    UsdkPluginLog.logger().debug("UsdkPlugin SoftApBind bindProgress={}", bindProgress.getStateDescription());
                }
                progressCallBack(bindProgress);
            }

            @Override
            public void switchNetworkNotify() {
                if (bindCallback != null) {
                    bindCallback.onEvent(BindEvent.BIND_EVENT_SWITCH_WIFI);
                }
            }
        });
    }

    /**
     * routerInfo must not be null, and null SSID, BSSID and password values each become empty
     * strings.
     */
    public SoftApBindInfo buildSoftApBindInfo(RouterInfo routerInfo, String iotDeviceSSID, NFCInfo nfcInfo, int timeoutInterval, boolean timerValidInBackground) {
        String routerSSId = routerInfo.getSsid()==null? "":routerInfo.getSsid();
        String routerBSSID = routerInfo.getBssid()==null? "":routerInfo.getBssid();
        String routerPassword = routerInfo.getPassword()==null? "":routerInfo.getPassword();

        // security is always set to false for soft AP binds, and the casts restore the soft AP
        // builder type after setters that return a parent builder.
        SoftApBindInfo softApBindInfo = ((SoftApBindInfo.Builder) ((SoftApBindInfo.Builder) ((SoftApBindInfo.Builder) new SoftApBindInfo.Builder()
                .csNode(null))
                .routerInfo(routerSSId, routerBSSID, routerPassword)
                .iotDeviceSSID(iotDeviceSSID)
                .timeout(timeoutInterval))
                .nfcInfo(nfcInfo)
                .security(false)
                .timerValidInBackground(timerValidInBackground)
                .nfcInfo(nfcInfo))
                .build();
        return softApBindInfo;
    }
}
