/*
 * Binds a BLE device without giving it Wi-Fi credentials. submitConfig marks a timed wait for the
 * tmp id. For devices that support DN config, it fills country and gateway from runtime custom
 * data, then requests a bind code with the device's session key, or queries both when there is
 * none. checkState adds a test that the device offers the BIND_WITHOUT_WIFI config type. Result
 * handling mirrors the Wi-Fi task and also releases quick connect care after finishing. Trace
 * nodes carry the QC trace id.
 */
package app.bind;

import app.mesh.callback.DeviceConfigManager;
import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.trace.api.TraceFactory;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.api.DeviceWrapper;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.IDCAreaCustomData;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceManager;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.bind.TimedBindInfo;
import com.galdarix.uhome.usdk.bind.WithoutWifiBindInfo;
import com.galdarix.uhome.usdk.scanner.ConfigType;
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;

import ble.config.BleConfigParam;

/**
 * BLE 设备绑定，不配置 WiFi
 */
public class BleWithoutWifiBindTask extends BleBindHandler {

    /**
     * Its configurable device decides in submitConfig whether DN config values are sent.
     */
    public final WithoutWifiBindInfo bindInfo8;

    public BleWithoutWifiBindTask(WithoutWifiBindInfo bindInfo) {
        super(bindInfo);
        this.bindInfo8 = bindInfo;
    }

    @Override
    public void prepareBind() {
        // Bind info comes from the base; null yields a parameterless start node.
        TimedBindInfo bindInfo = getBindInfo();
        TraceNode node;
        if(bindInfo != null) {
            ConfigurableDevice device = getDevice();
            String devName = device != null ? device.getName() : "";
            String extendedJson = device != null && device.getExtendInfo() != null ? device.getExtendInfo().toString() : "";
            // A null device gives an empty id, name and extended JSON.
            node = TraceFactory.getSingleInstance().bindDeviceByBleWithoutWifiSR(device != null ? device.getDevId() : "",
                    bindInfo.getTimeout(), getRssi(device), getQcTraceId2(),
                    bindInfo.getAppCsNode(), devName, extendedJson);
        } else {
            node = TraceFactory.getSingleInstance().bindDeviceByBleWithoutWifiSRWithNoIpm(null);
        }
        setSRNode(node);
    }

    /**
     * Looks up device info by tmp id and device id and returns an empty string when nothing is
     * found.
     */
    public final String getQcTraceId2() {
        String qcTraceId = "";
        String tmpId = getDeviceTmpId();
        String deviceId = getDevId();
        UHomeDeviceInfo deviceInfo = UHomeDeviceManager.getInstance().getInfoById(tmpId, deviceId, "");
        if (deviceInfo != null) {
            qcTraceId = deviceInfo.getQCDeviceInfo().getQcTraceId();
        }
        return qcTraceId;
    }

    @Override
    public void onBindError(uSDKError error) {
        // Fixed to "local", unlike the Wi-Fi task, which reads "prot" from the error.
        String node = "local";
        String qcTraceId2 = getQcTraceId2();
        String errorInfo = error.getExtendedString();
        TraceFactory.getSingleInstance().bindDeviceByBleWithoutWifiSS(error.getCode(),
                getDevId(),
                qcTraceId2, getSRNode(), node, errorInfo);
    }

    @Override
    public int getBindType() {
        return 1;
    }

    @Override
    public void submitConfig(BleConfigParam param) {
        String localDeviceTmpId = param.getDeviceTmpId();
        BaseDeviceBinder.bindTimedWaiting(localDeviceTmpId);
        long savePower = System.currentTimeMillis();
        String sessionKey = getDevice().getSessionKey();
        // State 1 is set before any bind code request starts.
        setState(1);

        // Only DN-capable devices get these values. The gateway defaults to the runtime UGw
        // settings, and custom data, when present, overrides country, domain and port.
        if (bindInfo8.getConfigurableDevice() != null && bindInfo8.getConfigurableDevice().isSuppDNConfig()) {
            String country = null;
            String gwDomain = SDKRuntime.getInstance().getUGwDomain();
            int gwPort = SDKRuntime.getInstance().getUGwPort();

            IDCAreaCustomData customData = SDKRuntime.getInstance().getCustomData();
            if (customData != null) {
                country = customData.getCountry();
                gwDomain = customData.getUplugDomain();
                gwPort = customData.getUplugPort();
                uSDKLogger.d("device support dn, so send country and port<%s> to device", param.getDevId() + ":" + param.getDeviceTmpId() + "-" + country + ":" + param.getMainGatewayDomain());
            }

            // Each value is applied only if usable; the gateway needs a non-null domain and a
            // non-negative port, otherwise the param keeps its current values.
            if (country != null) {
                param.setCountry(country);
            }
            if (gwDomain != null && gwPort >= 0) {
                param.setMainGatewayDomain(gwDomain);
                param.setMainGatewayPort(gwPort);
            }
        }
        param.setIdentify(SDKRuntime.getInstance().getIdentify());

        // A null or blank session key means the bind code and the key are queried together;
        // otherwise the existing key is reused.
        if (StringUtil.isNullOrBlank(sessionKey)) {
            queryBindCodeAndSessionKey(param, savePower);
        } else {
            requestBindCode(param, sessionKey, savePower);
        }
    }

    @Override
    public boolean needsSessionKey() {
        return false;
    }

    @Override
    public void handleBindResult(DeviceWrapper device) {
        // Same order as the Wi-Fi task: stop BLE config, flag the info as not finished, run base
        // handling, then finish after a delay.
        DeviceConfigManager.getInstance().stopBleConfig();
        UHomeDeviceInfo deviceInfo = device.getDevice().getUHomeDeviceInfo();
        deviceInfo.setBindWithoutWifiNotFinished(true);
        super.handleBindResult(device);
        uSDKLogger.d("BLE bind: stop ble config delay!");
        uSDKAsyncTask.execute(() -> finishBindWithoutWifi(deviceInfo, device), 2L);
    }

    @Override
    public void finishBindWithoutWifi(UHomeDeviceInfo info, DeviceWrapper deviceWrapper) {
        super.finishBindWithoutWifi(info, deviceWrapper);
        // Runs only after the base finish step completes.
        deviceWrapper.getDevice().releaseQuickConnectCare();
    }

    @Override
    public uSDKError checkState() {
        // A base failure is returned unless the config-type test fails, which replaces it.
        uSDKError result = super.checkState();
        ConfigurableDevice device = getDevice();
        int mask = ConfigType.BIND_WITHOUT_WIFI.getMask();
        // Bitmask test: if the mask were 4 and the device types 3, the AND is 0 and the device is
        // rejected.
        if ((device.getAllConfigTypes() & mask) == 0) {
            uSDKLogger.e("BLE bind: configurableDevice is not BLE device!");
            result = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            result.setFailureReason("ConfigurableDevice is not BLE device!");
            result.put("ConfigurableDevice is not BLE device!");
            result.put("mConfigTypeCode", getDevice().getConfigType() + "");
            return result;
        }
        return result;
    }
}
