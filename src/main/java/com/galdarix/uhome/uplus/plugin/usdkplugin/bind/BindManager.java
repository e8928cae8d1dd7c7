/*
 * Starts device binding either over Bluetooth or through the device's soft AP hotspot. Each call
 * builds a new protocol object and hands it the caller's BindCallback, and results arrive later
 * through that callback rather than as return values. The class also starts the two SDKs logged as
 * HCamera and HDoor when either one is not yet initialised for the current user. A single lazily
 * created instance serves all callers.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.bind;

import android.content.Context;

import com.galdarix.uhome.cam.HCManager;
import com.galdarix.uhome.cam.interfaces.HCAbstractCallback;
import com.galdarix.uhome.cam.model.HCResult;
import com.galdarix.uhome.cam.utils.EnvServiceUtil;
import com.galdarix.uhome.hcommon.HCommon;
import com.galdarix.uhome.nfc.service.entity.NFCInfo;
import com.galdarix.uhome.uplus.plugin.usdkplugin.bind.protocol.BLEBind;
import com.galdarix.uhome.uplus.plugin.usdkplugin.bind.protocol.SoftApBind;
import com.galdarix.uhome.uplus.plugin.usdkplugin.model.bind.RouterInfo;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.UsdkPluginLog;

public class BindManager {

    private static BindManager mBindManager;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static BindManager getInstance() {
        if (mBindManager == null) {
            mBindManager = new BindManager();
        }
        return mBindManager;
    }

    /**
     * The private constructor leaves getInstance as the only way to obtain a BindManager.
     */
    private BindManager() {
    }

    /**
     * 蓝牙绑定
     *
     * @param discoverDeviceId  扫描的设备id
     * @param routerInfo        路由器信息
     * @param timeoutInterval   连网超时时间
     */
    public void bindDeviceByBLE(String discoverDeviceId,final RouterInfo routerInfo, final NFCInfo nfcInfo, int timeoutInterval,final BindCallback bindCallback) {
        UsdkPluginLog.logger().debug("UsdkPlugin BindManager bindBLEDevice param = {}, {}", discoverDeviceId,  timeoutInterval);
        // A fresh BLEBind per call keeps the state of separate binds apart. An id missing from the
        // scanner's list is reported through bindCallback, not thrown.
        BLEBind bleBind = new BLEBind(discoverDeviceId, routerInfo, nfcInfo,timeoutInterval,bindCallback);
        bleBind.startBind();
    }

    /**
     * soft ap bind
     */
    public void bindDeviceBySoftAp(String iotDeviceSSID, final RouterInfo routerInfo, final NFCInfo nfcInfo, int timeoutInterval, boolean timerValidInBackground, BindCallback bindCallback) {
        UsdkPluginLog.logger().debug("UsdkPlugin BindManager bindDeviceBySoftAp param = {}, {}", iotDeviceSSID, timeoutInterval);
        // timerValidInBackground is copied unchanged into the soft AP bind info.
        SoftApBind softApBind = new SoftApBind(iotDeviceSSID, routerInfo, nfcInfo, timeoutInterval,timerValidInBackground,bindCallback);
        softApBind.startBind();
    }

    public void initHCSdk(Context context) {
        UsdkPluginLog.logger().info("DiscoverManager initTuyaSdk context {} ", context);
        // The user id is read on every call, so the check below applies to whoever is currently
        // signed in.
        String userId = EnvServiceUtil.getInstance().getUserId();
        // Initialisation runs when at least one of the two keys reports not inited for this user.
        // When both are already inited, the method does nothing.
        if (!(HCManager.getInstance().isSdkInited("201c80c70c50031c12015df8edc75d000000c082b004cad0100284f234dc0b40", userId)
                && HCManager.getInstance().isSdkInited("201c80c70c50031c120219f132bd1e0000009c47cd41cbdbd6557966f4251640", userId))) {
            // Both callbacks only log, so the caller of initHCSdk is never told whether
            // initialisation succeeded.
            HCommon.getInstance().initHsdk(context, 0,
                    new HCAbstractCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            UsdkPluginLog.logger().debug("BindingDevice HCamera init success");
                        }

                        @Override
                        public void onFailure(HCResult hcResult) {
                            UsdkPluginLog.logger().debug("BindingDevice HCamera init onFailure hcResult {}", hcResult);
                        }
                    },
                    new HCAbstractCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            UsdkPluginLog.logger().debug("BindingDevice HDoor  init success");
                        }

                        @Override
                        public void onFailure(HCResult hcResult) {
                            UsdkPluginLog.logger().debug("BindingDevice HDoor init onFailure hcResult {}", hcResult);
                        }
                    });
        }
    }

}
