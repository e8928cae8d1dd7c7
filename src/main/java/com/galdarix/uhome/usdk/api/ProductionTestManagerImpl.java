/*
 * Puts a device into and out of a BLE production test mode, one entry at a time per object.
 * enterTestMode refuses the call unless the SDK has started and no entry is in progress, stores
 * the callback, then checks the device's configurable info by temp id. A new or BLE-less device is
 * registered on BLE, and a ConnectTimeoutListener waits up to 5 seconds for its BLE control
 * device. An existing BLE device completes at once or first connects its needed properties. Every
 * path ends in completeSuccess or failAndReset, which clear the connecting flag and answer the
 * stored callback, and exitTestMode sets BLE mode back to 0, removes the added listeners and
 * disconnects unless bleOnly is set.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.TimeUtil;
import com.galdarix.library.common.util.Timer;
import app.alarm.AbsControlDevice;
import app.localdevice.LocalBLEDevice;
import com.galdarix.uhome.usdk.base.api.ConfigurableDeviceInfo;
import com.galdarix.uhome.usdk.base.api.DeviceInfo;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceManager;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import usdk.callbacks.DeviceCallback;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class ProductionTestManagerImpl implements ProductionTestManager {

    public static final String TAG = "ProductionTestManager";

    /**
     * Filled by completeSuccess; removeListeners detaches each entry from the device being exited
     * and empties the set.
     */
    public final Set<DeviceListener> listeners = new HashSet<>();

    /**
     * Callback of the entry in progress, read by failAndReset and completeSuccess.
     */
    public ICallback<uSDKDevice> connectCallback;

    /**
     * True from an admitted enterTestMode call until failAndReset or completeSuccess clears it.
     */
    public final AtomicBoolean connecting = new AtomicBoolean(false);

    /**
     * Set from device.isCared() only for an existing device; a newly created device sees the
     * previous value, false at first. It decides whether connection needs connectNeedProperties
     * and whether exitTestMode disconnects.
     */
    public boolean bleOnly;

    /**
     * Creates a new object on every call, so the connecting flag, listeners and bleOnly belong to
     * that object; exitTestMode must run on the same object to remove its listeners.
     */
    public static ProductionTestManager getInstance() {
        return new ProductionTestManagerImpl();
    }

    public void addListener(DeviceListener listener) {
        listeners.add(listener);
    }

    @Override
    public void enterTestMode(String tmpId, DeviceListener deviceListener, ICallback<uSDKDevice> callback) {

        // SDK 是否起来
        if (!uSDKManager.getSingleInstance().isStarted()) {
            uSDKError error = ErrorConst.ERR_USDK_UNSTARTED.toError();
            callback.onFailure(error);
            return;
        }

        // 连接处理中
        if (connecting.get()) {
            callback.onFailure(ErrorConst.ERR_USDK_PROD_TEST_MODE_OPENING.toError());
            return;
        }

        // The get above is only a fast path; compareAndSet is what admits a single caller when two
        // race past it.
        if (connecting.compareAndSet(false, true)) {
            connectCallback = callback;
            startTestByTmpId(tmpId, deviceListener);
        } else {
            callback.onFailure(ErrorConst.ERR_USDK_PROD_TEST_MODE_OPENING.toError());
        }
    }

    public final void startTestByTmpId(String tmpId, DeviceListener deviceListener) {

        UHomeDeviceInfo deviceInfo = UHomeDeviceManager.getInstance().getInfoByDeviceTmpId(tmpId);
        if (deviceInfo == null) {
            failWith(ErrorConst.ERR_USDK_DEVICE_NOT_FOUND);
            return;
        }

        // 判断设备状态是否是可配状态
        uSDKLogger.d("%s: deviceInfo = %s", TAG, deviceInfo);
        final ConfigurableDeviceInfo configurableDeviceInfo = deviceInfo.getConfigurableInfo();
        if (configurableDeviceInfo == null) {
            failWith(ErrorConst.ERR_USDK_DEVICE_NOT_FOUND);
            return;
        }

        // Only configStatus 1 is accepted, and a device needing auth (isNeedAuth 1) is refused
        // with the same not-in-config-state error.
        if (configurableDeviceInfo.getConfigStatus() != 1) {
            failWith(ErrorConst.ERR_USDK_DEVICE_IS_NOT_CONFIG_STATE);
            return;
        }

        if (configurableDeviceInfo.getIsNeedAuth() == 1) {
            failWith(ErrorConst.ERR_USDK_DEVICE_IS_NOT_CONFIG_STATE);
            return;
        }

        // exists?
        uSDKDevice device = uSDKDeviceManager.getSingleInstance().getDevice(tmpId);
        if (device != null) {
            // A busy existing device is refused with a fixed failure reason.
            if (device.isBusy()) {
                uSDKError error = ErrorConst.ERR_USDK_NOT_SUPPORT.toError();
                error.setFailureReason("快联订阅状态下不支持");
                failAndReset(error);
                return;
            }
        }

        if (device == null) {
            createBleDevice(deviceInfo, deviceListener);
        } else {
            handleExistingDevice(deviceInfo, device, deviceListener);
        }
    }

    public final void createBleDevice(UHomeDeviceInfo deviceInfo, DeviceListener deviceListener) {

        uSDKDevice device = DeviceRegistry.getInstance()
                .createDevice(deviceInfo.getDeviceId(), deviceInfo.getDeviceTmpId(), deviceInfo.getMac(), deviceInfo.getConfigurableInfo().getUplusId());

        uSDKLogger.d("%s: create new device %s!", TAG, device);
        // Marks BLE mode 1 on the stored info; exitTestMode treats mode 0 as already exited.
        deviceInfo.getDeviceInfo().getBleInfo().setMode(1);
        // The callback is installed before registerBleDevice adds the BLE channel, and its
        // 5-second timer starts now.
        device.setDeviceCallback(new ConnectTimeoutListener(device, deviceListener));

        registerBleDevice(deviceInfo, device);
    }

    public final void registerBleDevice(UHomeDeviceInfo deviceInfo, uSDKDevice device) {

        ConfigurableDeviceInfo configurableDeviceInfo = deviceInfo.getConfigurableInfo();
        com.galdarix.uhome.usdk.api.DeviceBaseInfo2 baseInfo2 = new com.galdarix.uhome.usdk.api.DeviceBaseInfo2(deviceInfo.getMac(),
                configurableDeviceInfo.getUplusId(),
                configurableDeviceInfo.getBleDevId(),
                deviceInfo.getDeviceTmpId());
        // Registers the device with its MAC, uplus id, BLE dev id and temp id under the BLE net
        // type.
        DeviceRegistry.getInstance().addDevice(device, baseInfo2, uSDKDeviceNetTypeConst.NET_BLE);
    }

    public final void handleExistingDevice(UHomeDeviceInfo deviceInfo, uSDKDevice device, DeviceListener deviceListener) {
        bleOnly = device.isCared();

        boolean supportBle = device.isNetTypeContain(uSDKDeviceNetTypeConst.NET_BLE);
        DeviceInfo.BleInfo bleInfo = deviceInfo.getDeviceInfo().getBleInfo();
        // Forces BLE mode 1 so that exitTestMode has something to undo.
        if (bleInfo.getMode() != 1) {
            bleInfo.setMode(1);
        }
        // With BLE already present, bleOnly completes at once and otherwise the needed properties
        // are connected synchronously. Without BLE, the channel is added and the timeout listener
        // waits as for a new device.
        if (supportBle) {
            if (bleOnly) {
                completeSuccess(device, deviceListener);
            } else {
                connectNeedProperties(device, deviceListener);
            }
        } else {
            device.setDeviceCallback(new ConnectTimeoutListener(device, deviceListener));
            registerBleDevice(deviceInfo, device);
        }
    }

    /**
     * Waits for the first LocalBLEDevice notification or the 5-second timer, whichever comes
     * first; the connected flag lets only one of them act.
     */
    public class ConnectTimeoutListener implements DeviceCallback, Runnable {

        public final uSDKDevice device;

        public final DeviceListener listener;

        public final Timer timer;

        public final AtomicBoolean connected = new AtomicBoolean(false);

        public ConnectTimeoutListener(uSDKDevice device, DeviceListener listener) {
            this.device = device;
            this.listener = listener;
            // The timer starts when the listener is built, with this object's run as its target.
            timer =  TimeUtil.timer(5, TimeUnit.SECONDS, this);
        }

        @Override
        public void notifyDevice(AbsControlDevice controlDevice) {

            Class deviceClass = controlDevice.getClass();
            // Notifications from other control-device classes are ignored and leave this callback
            // installed.
            if (deviceClass != LocalBLEDevice.class) {
                return;
            }

            // If the timer won, this only clears the device callback below.
            if (connected.compareAndSet(false, true)) {
                if (bleOnly) {
                    connectDevice(device, listener);
                } else {
                    connectNeedProperties(device, listener);
                }
                // Cancelled after the connect work, which for connectNeedProperties is a
                // synchronous call; the flag already stops run from acting if the timer fires
                // meanwhile.
                timer.cancel();
            }
            device.setDeviceCallback(null);
        }

        @Override
        public void run() {
            // Reports a timeout only if no BLE notification has been handled.
            if (connected.compareAndSet(false, true)) {
                timer.cancel();
                device.setDeviceCallback(null);
                failAndReset(ErrorConst.ERR_USDK_TIMEOUT.toError());
            }
        }
    }

    private void connectDevice(uSDKDevice device, DeviceListener deviceListener) {
        completeSuccess(device, deviceListener);
    }

    public final void connectNeedProperties(uSDKDevice device, DeviceListener deviceListener) {

        // Blocks the calling thread until the properties connect; on any result other than
        // RET_USDK_OK, BLE mode goes back to 0 before failing.
        uSDKError result = device.connectNeedPropertiesSync();
        uSDKLogger.d("%s: connectNeedPropertiesSync %s!", TAG, result);

        if (result.sameAs(uSDKError.RET_USDK_OK)) {
            completeSuccess(device, deviceListener);
        } else {
            device.getUHomeDeviceInfo().getDeviceInfo().getBleInfo().setMode(0);
            failAndReset(result);
        }
    }

    public final void failWith(ErrorConst errorConst) {
        failAndReset(errorConst.toError());
    }

    public final void failAndReset(uSDKError error) {
        // The callback is read before connecting is cleared, since once the flag is false a new
        // enterTestMode may replace connectCallback.
        ICallback<uSDKDevice> callback = connectCallback;
        connecting.set(false);
        callback.onFailure(error);
    }

    public final void completeSuccess(uSDKDevice device, DeviceListener deviceListener) {
        ICallback<uSDKDevice> callback = connectCallback;
        connecting.set(false);
        callback.onSuccess(device);
        // The device listener is attached only after the caller hears of success, and recorded so
        // that exitTestMode can remove it.
        if (deviceListener != null) {
            device.addDeviceListener(deviceListener);
            addListener(deviceListener);
        }
    }

    @Override
    public void exitTestMode(final uSDKDevice device, final ICallback<Void> callback) {

        if (device == null) {
            uSDKError error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            callback.onFailure(error);
            return;
        }

        final DeviceInfo.BleInfo bleInfo = device.getUHomeDeviceInfo().getDeviceInfo().getBleInfo();
        // Mode 0 means the device is already out of test mode, so the call succeeds with no other
        // change.
        if (bleInfo.getMode() == 0) {
            callback.onSuccess(null);
            uSDKLogger.d("%s: already exit by production test!", TAG);
            return;
        }

        // Mode is cleared and listeners removed before any disconnect; for bleOnly the device
        // stays connected.
        bleInfo.setMode(0);
        removeListeners(device);

        if (bleOnly) {
            callback.onSuccess(null);
            return;
        }

        // Success is reported from the disconnect callback whatever its error value.
        device.disconnect(errorConst -> {
            uSDKLogger.d("%s: disconnect by production test!", TAG);
            callback.onSuccess(null);
        });
    }

    public final void removeListeners(uSDKDevice device) {
        // Every recorded listener is removed from the given device and dropped from the set.
        for (Iterator<DeviceListener> iterator = listeners.iterator(); iterator.hasNext();) {
            device.removeDeviceListener(iterator.next());
            iterator.remove();
        }
    }
}
