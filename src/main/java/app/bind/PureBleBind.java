/*
 * Binds a pure-BLE configurable device in two stages. startBind opens a config trace and calls
 * config, which on a background task asks DeviceConfigManager to run BLE configuration within the
 * remaining time and relays mapped progress through a UIBindCallback. On success, handleBindResult
 * either runs a TimedBindTask with the returned record's fields or creates the device directly,
 * registering it in DeviceRegistry as a BLE device. The adapter in startBind then closes the
 * config trace and passes the wrapper to bindWithCallback, which asks DeviceBindingManager to bind
 * with retry. A failure at either stage reaches the caller's callback, and a config failure also
 * closes the trace with its code.
 */
package app.bind;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.trace.api.TraceFactory;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.api.DeviceRegistry;
import com.galdarix.uhome.usdk.api.DeviceWrapper;
import com.galdarix.uhome.usdk.api.DeviceBaseInfo2;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKDeviceNetTypeConst;
import com.galdarix.uhome.usdk.base.api.BLEKeyEntity;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.IProcessCallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;
import com.galdarix.uhome.usdk.bind.BindProgress;
import com.galdarix.uhome.usdk.bind.IBindCallback;
import com.galdarix.uhome.usdk.bind.PureBLEBindInfo;
import com.galdarix.uhome.usdk.scanner.ConfigStatus;
import com.galdarix.uhome.usdk.scanner.ConfigType;
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;

import java.util.Map;

import app.cloud.DeviceSdkFacade;
import app.mesh.callback.BleConfigParam;
import app.mesh.callback.DeviceConfigManager;
import ble.config2.DeviceInfoRecord;
import device.DeviceBleEvent;

/**
 * 裸蓝绑定类
 */
public class PureBleBind extends BaseBindTask {

    /**
     * Holds the same bind info object passed to the base class, kept as its concrete pure-BLE
     * type.
     */
    public PureBLEBindInfo bindInfo13;
    /**
     * Config trace node opened in startBind. It is closed by traceStatus and also handed to
     * bindWithCallback for the later bind step.
     */
    public TraceNode traceNode;
    
    public PureBleBind(PureBLEBindInfo bindInfo) {
        super(bindInfo);
        // Clears the base class's support-device-bind flag for this task.
        setSupportDeviceBind(false);
        this.bindInfo13 = bindInfo;
    }

    @Override
    public void startBind(IBindCallback<DeviceWrapper> callback) {
        // The node is stored in a field, not only passed to the adapter, because bindWithCallback
        // reads it later.
        traceNode = traceDeviceStart();
        config(new BindCallbackAdapter<DeviceWrapper>(){
            @Override
            public void onSuccess(DeviceWrapper device) {
                traceStatus(0, traceNode);
                bindWithCallback(device, callback);
            }

            @Override
            public void onFailure(uSDKError error) {
                traceStatus(error.getCode(), traceNode);
                CallbackCaller.failure(callback, error);
            }
        });
    }

    public final TraceNode traceDeviceStart() {
        return TraceFactory.getSingleInstance().setBleDevIdCS(bindInfo13.getConfigurableDevice().getDevId(), getSRNode());
    }

    public final void traceStatus(int errCode, TraceNode traceNode) {
        TraceFactory.getSingleInstance().setBleDevIdCR(errCode, bindInfo13.getConfigurableDevice().getDevId(), getUplusId(), traceNode);
    }

    @Override
    public void config(IBindCallback<DeviceWrapper> callback) {
        UIBindCallback uiCallback = new UIBindCallback(callback);
        // requestBind runs off the calling thread through uSDKAsyncTask, and all of its results go
        // to the UIBindCallback wrapper.
        uSDKAsyncTask.execute(() -> requestBind(uiCallback), 1);
    }

    public final void requestBind(UIBindCallback<DeviceWrapper> callback) {
        BleConfigParam param = new BleConfigParam();
        ConfigurableDevice device = bindInfo13.getConfigurableDevice();
        param.setBleDevId(device.getBleDevId());
        param.setDevId(device.getDevId());
        param.setDeviceTmpId(device.getDeviceTempID());

        // The remaining time is divided by 1000 and truncated, e.g. 45500 becomes 45. Events whose
        // state code maps to no BindProgress are dropped, and success passes the device record to
        // handleBindResult.
        DeviceConfigManager.getInstance().startBleConfig(param, (int) (getRemainTime() / 1000), getSRNode(), new IProcessCallback<DeviceBleEvent, DeviceInfoRecord>() {
            @Override
            public void onProcess(DeviceBleEvent deviceBleEvent) {
                BindProgress progress = toBindProgress(deviceBleEvent.getStateCodeSeconds());
                if(null != progress){
                    postProgress(callback, progress);
                }
            }

            @Override
            public void onFailure(uSDKError error) {
                CallbackCaller.failure(callback, error);
            }

            @Override
            public void onSuccess(DeviceInfoRecord record) {
                handleBindResult(record, callback);
            }
        });
    }

    public final void handleBindResult(DeviceInfoRecord deviceInfo, UIBindCallback callback){
        // Stored before branching, because createDevice, traceStatus and bindWithCallback all read
        // it back through getUplusId.
        setUplusId(deviceInfo.getUplusId());
        DeviceWrapper wrapper = new DeviceWrapper();
        wrapper.setDeviceName("mqtt");
        // A complete record (see isValidResult) runs a TimedBindTask first, and the device is
        // created only if that task succeeds. Otherwise the device is created and success is
        // reported at once.
        if(isValidResult(deviceInfo)){
            TimedBindTask.Builder2 builder = new TimedBindTask.Builder2();
            // Record fields map as written: net id to setBindMode, uuid to setDeviceId, MAC to
            // setToken, uplus id to setSsid, and the configurable device's product code to
            // setPassword. The timeout is the bind's remaining time.
            TimedBindTask task = builder.setBindMode(deviceInfo.getNetId())
                    .setDeviceId(deviceInfo.getUuid())
                    .setDeviceType(bindInfo13.getConfigurableDevice().getDeviceInfo().getMachineID())
                    .setToken(deviceInfo.getDeviceMac())
                    .setSsid(deviceInfo.getUplusId())
                    .setTimeout(getRemainTime())
                    .setPassword(bindInfo13.getConfigurableDevice().getProductCode())
                    .setCallback(new ICallback<Void>() {
                        @Override
                        public void onSuccess(Void data) {
                            wrapper.setDevice(createDevice(deviceInfo.getUuid()));
                            CallbackCaller.success(callback, wrapper);
                        }

                        @Override
                        public void onFailure(uSDKError error) {
                            CallbackCaller.onFailure(callback, error);
                        }
                    }).build();
            task.startWithTimeout();
        } else {
            wrapper.setDevice(createDevice(deviceInfo.getUuid()));
            CallbackCaller.success(callback, wrapper);
        }

    }

    /**
     * A record is complete only when the net id is nonzero and the uplus id, uuid and long product
     * code are all non-empty; for example, a record with net id 0 takes the direct-create path.
     */
    public final boolean isValidResult(DeviceInfoRecord deviceInfo){
        if(null == deviceInfo)
            return false;

        return deviceInfo.getNetId() != 0 &&
                !TextUtils.isEmpty(deviceInfo.getUplusId()) &&
                !TextUtils.isEmpty(deviceInfo.getUuid()) &&
                !TextUtils.isEmpty(deviceInfo.getLongProductCode());
    }

    @Override
    public uSDKError checkState() {
        // The base check runs first, but its result is returned only if every check here passes,
        // so these errors take precedence. The order is: device present, PURE_BLE mask bit set,
        // status CONFIG_ABLE, then timeout within 30..180 inclusive.
        uSDKError error = super.checkState();
        if(bindInfo13.getConfigurableDevice() == null){
            uSDKLogger.e("CFG&BD", "BD-INF", "ConfigurableDevice is null!", new Object[0]);
            uSDKError error2 = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error2.setFailureReason("ConfigurableDevice is null!");
            error2.put("ConfigurableDevice is null!");
            error2.put("ConfigurableDevice", "");
            return error2;
        } else if((ConfigType.PURE_BLE.getMask() & bindInfo13.getConfigurableDevice().getConfigType()) == 0){
            uSDKLogger.e("CFG&BD", "BD-INF", "ConfigurableDevice is not PURE_BLE device!", new Object[0]);
            uSDKError error2 = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error2.setFailureReason("ConfigurableDevice is not BLE device!");
            error2.put("ConfigurableDevice is not BLE device!");
            error2.put("mConfigTypeCode", "" + bindInfo13.getConfigurableDevice().getConfigType());
            return error2;
        } else if(bindInfo13.getConfigurableDevice().getConfigStatus() != ConfigStatus.CONFIG_ABLE){
            uSDKLogger.e("CFG&BD", "BD-INF", "ConfigurableDevice is in triggerConfigurable!", new Object[0]);
            uSDKError error2 = ErrorConst.ERR_USDK_DEVICE_IS_NOT_CONFIG_STATE.toError();
            error2.setFailureReason("ConfigurableDevice is not in CONFIG_ABLE!");
            return error2;
        } else if (bindInfo13.getTimeout() < 30 || this.bindInfo13.getTimeout() > 180) {
            uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter timeout :" + bindInfo13.getTimeout(), new Object[0]);
            uSDKError error2 = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error2.setFailureReason("timeout=" + bindInfo13.getTimeout());
            error2.put("illegal parameter timeout :" + bindInfo13.getTimeout());
            error2.put("mTimeout", "" + bindInfo13.getTimeout());
            return error2;
        }
        return error;
    }

    @Override
    public void onDeviceOnline() {
        // Queries device status only when a cloud user facade exists; the bind code is sent only
        // if bind codes are supported, otherwise 0.
        DeviceSdkFacade sdkFacade = uSDKDeviceManager.getSingleInstance().getCloudUser();
        if (null != sdkFacade) {
            long bindCode = isSupportBindCode() ? getBindCode() : 0;
            sdkFacade.queryDeviceStatus(getDevId(), bindCode, 0x01, 5, getTraceId(), null);
        }
    }

    @Override
    public void prepareBind() {
        // Opens the bind-level trace node from the device id, timeout and the app's trace node;
        // the other trace calls attach to it through getSRNode.
        TraceNode sr = TraceFactory.getSingleInstance().pureBleBindSR(bindInfo13.getConfigurableDevice().getDevId(),
                    bindInfo13.getTimeout(), bindInfo13.getAppCsNode());
        setSRNode(sr);
    }

    @Override
    public void onBindError(uSDKError error) {
        // The trace protocol tag comes from the error's "prot" extended entry and becomes "local"
        // when that entry is missing or empty.
        Map<String, String> map = error.getExtendedInfo();
        String prot = (String)map.get("prot");
        if(prot == null || prot.isEmpty()){
            prot = "local";
        }
        int errCode = error.getCode();
        TraceFactory.getSingleInstance().pureBleBindSS(errCode, bindInfo13.getConfigurableDevice().getDevId(), getSRNode(), prot, error.getExtendedString());
    }

    @Override
    public void bindWithCallback(DeviceWrapper wrapper, ICallback<DeviceWrapper> callback) {
        // Binds with the wrapper's device id and temp id, the stored uplus id, the remaining time
        // and the config trace node opened in startBind.
        DeviceBindingManager.getInstance().bindDeviceWithRetry(wrapper.getDeviceId(), wrapper.getDeviceTmpId(), getUplusId(),
                0, 0, getRemainTime(), traceNode, callback);
    }

    public final uSDKDevice createDevice(String deviceId) {
        ConfigurableDevice configurableDevice = bindInfo13.getConfigurableDevice();
        String mac = "";
        DeviceRegistry registry = DeviceRegistry.getInstance();
        String deviceTmpId = configurableDevice.getDeviceTempID();
        String productCode = getUplusId();
        String bleDevId = configurableDevice.getBleDevId();

        // If a BLE key entity exists for the BLE id, the MAC comes from it and the device id falls
        // back to the configurable device's id when blank. Without an entity, the MAC and device
        // id both stay empty strings.
        BLEKeyEntity entity = BLEKeyEntity.getBLEKeyEntity(bleDevId);
        if (null != entity) {
            mac = entity.getMac();
            deviceId = StringUtil.isNotBlank(deviceId)? deviceId: configurableDevice.getDevId();
        } else {
            deviceId = "";
        }
        // The device and its base info are built from the same values and registered under
        // NET_BLE; the product code here is the stored uplus id.
        uSDKDevice device = registry.createDevice(deviceId, deviceTmpId, mac, productCode);
        DeviceBaseInfo2 baseInfo = createDeviceInfo(deviceId, deviceTmpId, productCode, bleDevId);
        registry.addDevice(device, baseInfo, uSDKDeviceNetTypeConst.NET_BLE);
        return device;
    }

    public final DeviceBaseInfo2 createDeviceInfo(String deviceId, String deviceTmpId, String productCode, String bleDevId) {
        // The constructor receives the product code and BLE id before the temp id, so the argument
        // order differs from this method's parameters.
        return new DeviceBaseInfo2(deviceId, productCode, bleDevId, deviceTmpId);
    }
}
