/*
 * Tracks devices that join through a router device supporting one-key connect, and reports their
 * arrival, change and departure to a OneKeyConnectScannerListener. setListener registers handler
 * callbacks. Each callback posts to the UI thread, updates mOneKeyConnectDeviceMap (keyed by MAC)
 * and passes a one-element list to the listener. startScanConfigurableDevice checks the token, the
 * connection and support, then subscribes the router device and watches its online status. Going
 * offline clears all found devices and unsubscribes, and reconnecting restarts the scan with the
 * stored callback. The offline path calls mOneKeyConnectScannerListener, which only setListener
 * assigns.
 */
package com.galdarix.uhome.usdk.scanner;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.UIPoster;
import com.galdarix.uhome.usdk.api.DeviceListener;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceAlarm;
import com.galdarix.uhome.usdk.api.uSDKDeviceAttribute;
import com.galdarix.uhome.usdk.api.uSDKDeviceStatusConst;
import com.galdarix.uhome.usdk.base.api.ConfigurableDeviceInfo;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceManager;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;

import app.device.OneKeyConnectHandler;
import app.localdevice.MeshCallbackRegistry;
import app.ota.OneKeyConnectDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class OneKeyConnectScanner {

    /**
     * 扫描互联设备列表
     **/
    private ConcurrentHashMap<String, ConfigurableDeviceInfo> mOneKeyConnectDeviceMap = new ConcurrentHashMap<>();
    /**
     * Shared result list that each call to getConfigurableDeviceList clears and refills.
     */
    private List<ConfigurableDevice> configurableDeviceList = new CopyOnWriteArrayList<>();
    /**
     * This list and the two below are cleared and refilled for every event of their kind, so a
     * listener that keeps the reference sees its contents replaced by the next event.
     */
    private List<ConfigurableDevice> addConfigDeviceList = new CopyOnWriteArrayList<>();
    private List<ConfigurableDevice> removeConfigDeviceList = new CopyOnWriteArrayList<>();
    private List<ConfigurableDevice> updateConfigDeviceList = new CopyOnWriteArrayList<>();

    /**
     * Read once in the constructor; later changes to the device info are not picked up.
     */
    private boolean isOneKeyConnect;
    private uSDKDevice mSDKDevice;
    private ICallback<Void> mICallback;

    public OneKeyConnectScanner(uSDKDevice sdkDevice) {
        this.mSDKDevice = sdkDevice;

        this.isOneKeyConnect = UHomeDeviceManager.getInstance().newIfAbsent(sdkDevice.getDeviceTmpId(), sdkDevice.getDeviceId())
                .getDeviceInfo().getIsSupportOneKeyConnect();
    }

    private OneKeyConnectScannerListener mOneKeyConnectScannerListener;

    /**
     * Looks up the entry by MAC and creates it through UHomeDeviceManager.newTmpInfo (empty first
     * argument, MAC for the other two) when it is absent. Both branches then overwrite the fields
     * from the DTO. The get-then-put is not atomic; the callers run it inside UI-thread posts.
     */
    private ConfigurableDeviceInfo newIfAbsent(OneKeyConnectDto dto) {
        String mac = dto.getMac();
        ConfigurableDeviceInfo configurableDeviceInfo = mOneKeyConnectDeviceMap.get(mac);
        if (null == configurableDeviceInfo) {
            UHomeDeviceInfo deviceInfo = UHomeDeviceManager.getInstance().newTmpInfo("", mac, mac);
            configurableDeviceInfo = deviceInfo.getConfigurableInfo();
            refreshData(dto, mac, configurableDeviceInfo);
            mOneKeyConnectDeviceMap.put(mac, configurableDeviceInfo);
        } else {
            refreshData(dto, mac, configurableDeviceInfo);
        }
        return configurableDeviceInfo;
    }

    /**
     * Overwrites the router device ID, hotspot name and uplus ID on every connect or update event.
     */
    private void refreshData(OneKeyConnectDto dto, String mac, ConfigurableDeviceInfo configurableDeviceInfo) {
        // 以mac作为devId
        configurableDeviceInfo.setDevId(mac);
        configurableDeviceInfo.setRouterDeviceId(dto.getFromDevice());
        configurableDeviceInfo.setHotSpotName(dto.getHostpotName());
        configurableDeviceInfo.setUplusId(dto.getUplusId());
    }

    /**
     * Builds fresh ConfigurableDevice wrappers from the map on each call and returns the same list
     * object every time, so an earlier result changes when this is called again.
     */
    public List<ConfigurableDevice> getConfigurableDeviceList() {
        configurableDeviceList.clear();
        for (String key : mOneKeyConnectDeviceMap.keySet()) {
            ConfigurableDeviceInfo configurableDeviceInfo = mOneKeyConnectDeviceMap.get(key);
            ConfigurableDevice configurableDevice = new ConfigurableDevice(configurableDeviceInfo);
            configurableDeviceList.add(configurableDevice);
        }
        return configurableDeviceList;
    }

    /**
     * 开启互联扫描监听
     */
    public void setListener(OneKeyConnectScannerListener meshScannerListener) {
        mOneKeyConnectScannerListener = meshScannerListener;
        OneKeyConnectHandler.getInstance().setDeviceListener(
                new MeshCallbackRegistry() {
                    @Override
                    public void onConnect(OneKeyConnectDto dto) {
                        // Posting keeps map changes and listener calls on the UI thread, in the
                        // order the events arrived.
                        UIPoster.getInstance().post(() -> {
                            ConfigurableDeviceInfo configurableDeviceInfo = newIfAbsent(dto);
                            addConfigDeviceList.clear();
                            ConfigurableDevice configurableDevice = new ConfigurableDevice(configurableDeviceInfo);
                            addConfigDeviceList.add(configurableDevice);
                            meshScannerListener.findNewDevices(addConfigDeviceList);
                        });
                    }

                    @Override
                    public void onUpdate(OneKeyConnectDto dto) {
                        UIPoster.getInstance().post(() -> {
                            ConfigurableDeviceInfo configurableDeviceInfo = newIfAbsent(dto);
                            updateConfigDeviceList.clear();
                            ConfigurableDevice configurableDevice = new ConfigurableDevice(configurableDeviceInfo);
                            updateConfigDeviceList.add(configurableDevice);
                            meshScannerListener.updateDevices(updateConfigDeviceList);
                        });
                    }

                    @Override
                    public void onDisconnect(final OneKeyConnectDto dto) {
                        UIPoster.getInstance().post(() -> {
                            String mac = dto.getMac();
                            // Only a MAC that was known produces a removal; an unknown MAC is
                            // ignored.
                            ConfigurableDeviceInfo configurableDeviceInfo = mOneKeyConnectDeviceMap.remove(mac);
                            if (configurableDeviceInfo != null) {
                                removeConfigDeviceList.clear();
                                ConfigurableDevice configurableDevice = new ConfigurableDevice(configurableDeviceInfo);
                                removeConfigDeviceList.add(configurableDevice);
                                meshScannerListener.removeDevices(removeConfigDeviceList);
                            }
                        });
                    }
                });
    }


    /**
     * The checks run in order and the first failure ends the call: token, pending control, READY
     * or CONNECTED status, then one-key-connect support. The callback is stored before the checks
     * so the reconnect branch of mDeviceListener can restart with it. The subscribe result goes to
     * the callback asynchronously.
     */
    public void startScanConfigurableDevice(final ICallback<Void> callback) {

        mICallback = callback;

        if (TextUtils.isEmpty(SDKRuntime.getInstance().getToken())) {
            callback.onFailure(ErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST.toError());
            return;
        }

        if (!mSDKDevice.hasPendingControl()) {
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_DEVICE_NOT_CONNECT.toError());
            return;
        }

        if (mSDKDevice.getStatus() != uSDKDeviceStatusConst.STATUS_READY && mSDKDevice.getStatus() != uSDKDeviceStatusConst.STATUS_CONNECTED) {
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_DEVICE_NOT_CONNECTED.toError());
            return;
        }

        if (!isOneKeyConnect) {
            callback.onFailure(ErrorConst.ERR_USDK_NOT_SUPPORT_ONE_KEY_CONNECT.toError());
            return;
        }

        // A request trace is written before subscribing; the response trace is written only on
        // failure here.
        traceBindMsg();
        OneKeyConnectHandler.getInstance().subscribeDevice(mSDKDevice.getDeviceId(), new ICallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                CallbackCaller.success(callback, data);
            }

            @Override
            public void onFailure(uSDKError error) {
                traceBindRespMsg();
                CallbackCaller.failure(callback, error);
            }
        });
        // The status listener is added right after the subscribe request, without waiting for its
        // result, and only when all checks passed.
        mSDKDevice.addDeviceListener(mDeviceListener);
    }

    /**
     * Handles only online-status changes of mSDKDevice; the other callbacks are empty.
     */
    private DeviceListener mDeviceListener = new DeviceListener() {
        @Override
        public void onDeviceBaseInfoChange(uSDKDevice dev) {

        }

        @Override
        public void onDeviceAttributeChange(uSDKDevice dev, List<uSDKDeviceAttribute> attrList) {

        }

        @Override
        public void onDeviceOnlineStatusChange(uSDKDevice dev, uSDKDeviceStatusConst status, int errCode) {
            uSDKLogger.d("OneKeyConnectScanner onDeviceOnlineStatusChange: " + status.getValue());
            // When the router device goes offline and devices were found, every entry is reported
            // as removed in one list, the map is cleared and the subscription dropped. With an
            // empty map nothing happens, and the subscription stays. This runs on the thread that
            // delivers the callback, not through UIPoster.
            if (mSDKDevice == dev
                    && status == uSDKDeviceStatusConst.STATUS_OFFLINE) {
                if (mOneKeyConnectDeviceMap.size() > 0) {
                    traceBindRespMsg();
                    removeConfigDeviceList.clear();
                    Set<String> stringKeySet = mOneKeyConnectDeviceMap.keySet();
                    for (String key : stringKeySet) {
                        ConfigurableDeviceInfo configurableDeviceInfo = mOneKeyConnectDeviceMap.get(key);
                        if (null != configurableDeviceInfo) {
                            ConfigurableDevice configurableDevice = new ConfigurableDevice(configurableDeviceInfo);
                            removeConfigDeviceList.add(configurableDevice);
                        }
                    }

                    mOneKeyConnectDeviceMap.clear();
                    mOneKeyConnectScannerListener.removeDevices(removeConfigDeviceList);
                    OneKeyConnectHandler.getInstance().unsubscribeDevice(mSDKDevice.getDeviceId());
                }
            } else if (mSDKDevice == dev
                    && status == uSDKDeviceStatusConst.STATUS_CONNECTED
                    && null != mICallback) {
                //重新连接后重新开始扫描
                startScanConfigurableDevice(mICallback);
            }
        }

        @Override
        public void onDeviceAlarm(uSDKDevice dev, List<uSDKDeviceAlarm> alarmList) {

        }

        @Override
        public void onSubDeviceListChange(uSDKDevice dev, ArrayList<uSDKDevice> subDevList) {

        }
    };

    private void traceBindMsg() {
        OneKeyConnectHandler.getInstance().traceBind("appStartReqOneKeyConnect", mSDKDevice.getDeviceId(), "");
    }

    private void traceBindRespMsg() {
        OneKeyConnectHandler.getInstance().traceBind("appStartRespOneKeyConnect", mSDKDevice.getDeviceId(), "");
    }

    /**
     * Writes a stop trace, unsubscribes, clears found devices without notifying the listener and
     * removes the status listener. mICallback and the handler listener set by setListener are
     * kept.
     */
    public void stopScanConfigurableDevice() {

        OneKeyConnectHandler.getInstance().traceBind("appStopReqOneKeyConnect", mSDKDevice.getDeviceId(), "");

        OneKeyConnectHandler.getInstance().unsubscribeDevice(mSDKDevice.getDeviceId());
        mOneKeyConnectDeviceMap.clear();
        mSDKDevice.removeDeviceListener(mDeviceListener);
    }
}
