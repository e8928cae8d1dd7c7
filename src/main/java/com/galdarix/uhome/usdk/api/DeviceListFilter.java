/*
 * Decides which of a device's candidate control channels stay in a list: each filter method takes
 * the caller's list of AbsControlDevice entries and removes entries in place, so later steps see
 * earlier removals. Channels are looked up by exact runtime class through findDeviceOfType.
 * Removals often hinge on whether a CloudDevice entry is present, or on whether an entry is ready
 * or connected as judged by isDevicePositive. filterDevices chains the local-channel rules, while
 * filterBleDevices and filterMeshDevices handle the BLE and mesh entries. The started flag, set
 * through tryStart and cleared through tryStop, decides in removeBleIfPositive whether a BLE
 * channel may be dropped in favour of a positive local or cloud one.
 */
package com.galdarix.uhome.usdk.api;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.ListUtil;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.search.api.SearchManager;
import com.galdarix.uhome.usdk.base.api.BaseDeviceInfo;
import com.galdarix.uhome.usdk.base.api.DevProtocolType;
import com.galdarix.uhome.usdk.base.api.DeviceChannel;
import com.galdarix.uhome.usdk.base.api.DeviceControlState;
import com.galdarix.uhome.usdk.base.api.DeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceManager;
import com.galdarix.uhome.usdk.base.service.AppMonitor;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.service.ScreenMonitor;
import com.galdarix.uhome.usdk.base.utils.BluetoothUtils;

import app.alarm.AbsControlDevice;
import app.localdevice.BleMeshDevice;
import app.localdevice.LocalBLEDevice;
import app.localdevice.LocalDevice;
import app.localdevice.LocalGatewayDevice;
import app.localdevice.LocalHrdpDevice;
import app.cloud.CloudDevice;
import app.device.session.UnbindDeviceSearcher;
import usdk.callbacks.DeviceListProcessor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class DeviceListFilter implements DeviceListProcessor {

    abstract public String getFilterName();

    /**
     * Set by tryStart and cleared by tryStop through compare-and-set, so among concurrent callers
     * only one sees true for each transition; removeBleIfPositive drops a BLE channel only while
     * this is false.
     */
    public AtomicBoolean started = new AtomicBoolean(false);
    /**
     * Holds whatever int a caller passes to setStatus; this class reads it back only through
     * getStatus and gives its values no meaning.
     */
    public AtomicInteger status = new AtomicInteger(0);

    public void setStatus(int value) {
        status.set(value);
    }

    /**
     * Returns true only for the call that moves started from false to true; a second tryStart
     * before tryStop returns false and changes nothing.
     */
    public boolean tryStart() {
        return started.compareAndSet(false, true);
    }

    public boolean isStarted() {
        return started.get();
    }

    public boolean tryStop() {
        return started.compareAndSet(true, false);
    }

    /**
     * Removes at most one entry: the first LocalDevice that reports busy and is neither ready nor
     * connected. Because instanceof is used, subclasses count too. A busy entry that is ready or
     * connected is kept.
     */
    public void removeBusyDevice(List<AbsControlDevice> controlDeviceList) {
        AbsControlDevice localDevice = null;
        for (AbsControlDevice it : controlDeviceList) {
            if (it instanceof LocalDevice && it.isBusy()) {
                if (!isDevicePositive(it)) {
                    localDevice = it;
                    break;
                }
            }
        }
        if (localDevice == null) {
            return;
        }

        uSDKLogger.d("remove busy device = ", localDevice);
        controlDeviceList.remove(localDevice);
    }

    // once the local hrdp device is ready, the plain local device is dropped
    public final void removeLocalHrdpDevice(List<AbsControlDevice> controlDeviceList) {
        // Both lookups match exact classes, so the LocalHrdpDevice entry and the LocalDevice entry
        // are found separately even if one class extends the other.
        AbsControlDevice deviceHrdpDevice = findDeviceOfType(LocalHrdpDevice.class, controlDeviceList);
        // A missing hrdp entry, or one whose status is anything other than STATUS_READY (connected
        // included), leaves the list untouched.
        if (deviceHrdpDevice == null || deviceHrdpDevice.getStatus() != DeviceStatus.STATUS_READY) {
            return;
        }
        AbsControlDevice deviceLocal = findDeviceOfType(LocalDevice.class, controlDeviceList);
        if (deviceLocal != null) {
            controlDeviceList.remove(deviceLocal);
            uSDKLogger.d("remove local device for hrdp ready %s", deviceLocal.getDevId());
        }
    }

    public final void removeLocalWhenBackground(List<AbsControlDevice> controlDeviceList) {
        // When the manager is set to keep the local channel online, nothing is removed, whatever
        // the foreground or screen state.
        if (uSDKDeviceManager.getSingleInstance().isKeepLocalOnline()) {
            return;
        }

        // keep the local device while the app is in the foreground with the screen on
        if (AppMonitor.getSingleInstance().isForeground() && ScreenMonitor.getSingleInstance().isScreenOn()) {
            return;
        }

        // otherwise drop an EPP local device
        final LocalDevice localDevice = (LocalDevice) findDeviceOfType(LocalDevice.class, controlDeviceList);
        if (localDevice == null) {
            return;
        }
        // Only an EPP-protocol local entry is removed; entries with other protocols stay even in
        // the background.
        if (localDevice.getDevProtocolType2() != DevProtocolType.DEV_PROT_EPP) {
            return;
        }
        controlDeviceList.remove(localDevice);
        uSDKLogger.d("loadReduction to the local control dev status=" + localDevice.getStatus());
    }

    public int getStatus() {
        return status.get();
    }

    /**
     * Builds a new list and never modifies controlDeviceList. The result holds the LocalDevice
     * entry only if a token is set, device is non-null, the local entry exists with a non-null
     * uplus id, and the device is an unbound complex device; otherwise it is empty.
     */
    public List<AbsControlDevice> enterSpecialLocalMode(uSDKDevice device, List<AbsControlDevice> controlDeviceList) {
        List<AbsControlDevice> list = new ArrayList<>();

        if (TextUtils.isEmpty(SDKRuntime.getInstance().getToken())) {
            return list;
        }
        if (device == null) {
            return list;
        }
        AbsControlDevice localDevice = findDeviceOfType(LocalDevice.class, controlDeviceList);
        if (localDevice == null) {
            return list;
        }
        String uplusId = localDevice.getUplusId();
        if (uplusId == null) {
            return list;
        }
        if (device.isUnboundComplexDevice()) {
            list.add(localDevice);
        }
        return list;
    }

    /**
     * Runs the local-channel rules in a fixed order on the same list, and each later step looks
     * the LocalDevice entry up again. For example, with a ready hrdp entry, removeLocalHrdpDevice
     * drops the plain local entry, so the background, token and property-sync checks find nothing
     * and return.
     */
    public void filterDevices(uSDKDevice device, List<AbsControlDevice> controlDeviceList) {
        removeBusyDevice(controlDeviceList);

        removeLocalHrdpDevice(controlDeviceList);
        removeLocalWhenBackground(controlDeviceList);
        removeNoTokenLocalDevice(device, controlDeviceList);

        AbsControlDevice localDevice = findDeviceOfType(LocalDevice.class, controlDeviceList);
        if (localDevice == null) {
            return;
        }

        // As the final step, a local entry that still reports needing a property sync is dropped.
        if (localDevice.needsPropertySync()) {
            controlDeviceList.remove(localDevice);
        }
    }

    /**
     * Drops the LocalGatewayDevice entry when the list has no CloudDevice entry; with a cloud
     * entry, or without a gateway entry, the list is unchanged.
     */
    public void removeNoTokenVirtualDevice(List<AbsControlDevice> controlDeviceList) {
        AbsControlDevice gatewayDevice = findDeviceOfType(LocalGatewayDevice.class, controlDeviceList);
        if (gatewayDevice == null) {
            return;
        }

        if (!hasCloudDevice(controlDeviceList)) {
            uSDKLogger.d("remove no token local device<%s>", gatewayDevice.getDevId());
            controlDeviceList.remove(gatewayDevice);
        }
    }

    /**
     * Returns the first non-null entry whose runtime class equals classType exactly, so a subclass
     * instance never matches its parent class. A null classType, or a null or blank list, logs a
     * warning and returns null.
     */
    public AbsControlDevice findDeviceOfType(Class<? extends AbsControlDevice> classType, List<AbsControlDevice> controlDeviceList) {

        if (classType == null) {
            uSDKLogger.w("getControlDeviceWithType with classType = null");
            return null;
        }

        if (ListUtil.isNullOrBlank(controlDeviceList)) {
            uSDKLogger.w("getControlDeviceWithType with controlDeviceList = null or blank");
            return null;
        }

        for (AbsControlDevice controlDevice : controlDeviceList) {
            if (controlDevice != null && controlDevice.getClass().equals(classType)) {
                return controlDevice;
            }
        }

        return null;
    }

    /**
     * Walks an ordered chain of keep-or-remove rules for the LocalBLEDevice entry and stops at the
     * first rule that decides; at most that one entry is removed.
     */
    public void removeUnneededBleDevices(uSDKDevice device, List<AbsControlDevice> controlDeviceList) {

        AbsControlDevice bledevice = findDeviceOfType(LocalBLEDevice.class, controlDeviceList);
        if (bledevice == null) {
            return;
        }

        // With Bluetooth disabled the BLE entry is removed before any mode, care or cloud check
        // runs.
        if (!BluetoothUtils.isBluetoothIsEnable()) {

            uSDKLogger.d("blue tooth is not enable so remove ble device<%s|%s>", bledevice.getDevId(), bledevice.getStatus());
            controlDeviceList.remove(bledevice);
            return;

        } else if (bledevice.needsPropertySync()) {

            controlDeviceList.remove(bledevice);
            return;
        }

        // Device info is looked up by temporary id and device id; a null result skips every rule
        // below that needs it, including the busy check.
        UHomeDeviceInfo uHomeDeviceInfo = UHomeDeviceManager.getInstance().getInfoById(device.getDeviceTmpId(), device.getDeviceId(), "");
        if (uHomeDeviceInfo != null) {
            // Production test mode keeps the BLE entry regardless of the cloud and search state
            // checked later.
            if (uHomeDeviceInfo.getDeviceInfo().getBleInfo().isProdTestMode()) {
                uSDKLogger.d("production test mode keep connected %s %s", device.getDeviceId(), device.getDeviceTmpId());
                return;
            }
        }

        // Special mode keeps the BLE entry; the busy check after it applies only when device info
        // was found.
        if (device.isSpecialMode()) {
            uSDKLogger.d("%s inBleTransparentMode so keep ble pass", device.getDeviceId());
            return;
        } else if (uHomeDeviceInfo != null) {
            if (device.isBusy()) {
                uSDKLogger.d("QCNeedCare is true so keep ble pass");
                return;
            }
        }

        // Without a cloud entry, a BLE entry whose control state is NONE is removed. Failing that,
        // it is still removed when the device is not busy and the unbind searcher holds a pending
        // event for its id.
        AbsControlDevice cloudDevice = findDeviceOfType(CloudDevice.class, controlDeviceList);
        if (cloudDevice == null) {
            if (bledevice.getControlState() == DeviceControlState.NONE) {
                uSDKLogger.d("no token ble device<%s|%s>", bledevice.getDevId(), bledevice.getStatus());
                controlDeviceList.remove(bledevice);
                return;

            } else if (!device.isBusy() && UnbindDeviceSearcher.getInstance().hasPendingEvent(device.getDeviceId())) {
                uSDKLogger.d("no token no qcConnect unbind find ble device<%s|%s>", bledevice.getDevId(), bledevice.getStatus());
                controlDeviceList.remove(bledevice);
                return;
            }
        }

        // With device info, a fat-scale channel or the app-level care flag keeps the entry, a pure
        // BLE device with auto-connect 0 loses it, and a door-lock channel keeps it; any other
        // case falls through to the positive check.
        if (uHomeDeviceInfo != null) {
            DeviceInfo deviceInfo = uHomeDeviceInfo.getDeviceInfo();
            uSDKLogger.d("rmNoNeedBleConnect %s %s", uHomeDeviceInfo, uHomeDeviceInfo.getDeviceInfo().getBleInfo().getAccessoryWifi());
            if (DeviceChannel.isBleFatScale(deviceInfo.getChannel())) {
                return;
            } else if (device.isAppBleNeedCare()) {
                uSDKLogger.d("do not remove subscribe ble device<%s>.", device.getDeviceId());
                return;
            } else if (uHomeDeviceInfo.isPureBLEDevice() && deviceInfo.getBleInfo().getIsAutoConnect() == 0) {
                controlDeviceList.remove(bledevice);
                uSDKLogger.d("remove non-automatic ble device <%s>!", bledevice.getDevId());
                return;
            } else if (DeviceChannel.isBleDoorLock(deviceInfo.getChannel()) || device.isAppBleNeedCare()) {
                uSDKLogger.d("Device[%s] is BleDoor[channel=%d] or BleCare[%b].",
                        device.getDeviceId(), deviceInfo.getChannel(), device.isAppBleNeedCare());
                return;
            }
        }

        // If removeBleIfPositive does not remove it, the entry is still dropped when search has no
        // BLE record for the device id, the entry is neither ready nor connected, and its error
        // number is not -23019.
        if (removeBleIfPositive(device, bledevice, controlDeviceList)) {
            uSDKLogger.d("remove about positive <%s|%s>", bledevice.getDevId(), bledevice.getStatus());
        } else {
            if (SearchManager.getInstance().getBleDevice(device.getDeviceId()) == null &&
                    !isDevicePositive(bledevice) &&
                    bledevice.getErrorNo() != -23019) {
                uSDKLogger.d("not find %s so remove ble device<%s|%s>", device.getDeviceId(),
                        bledevice.getDevId(), bledevice.getStatus());
                controlDeviceList.remove(bledevice);
            }
        }
    }

    /**
     * Keeps the LocalDevice entry when it reports security version 0, when the device is complex,
     * or when the device status is unconnected; in any other case it is removed only if no
     * CloudDevice entry is present.
     */
    public final void removeNoTokenLocalDevice(uSDKDevice device, List<AbsControlDevice> controlDeviceList) {
        final LocalDevice localDevice = (LocalDevice) findDeviceOfType(LocalDevice.class, controlDeviceList);
        if (localDevice == null) {
            return;
        }
        if (localDevice.getSecurityVersion3() == 0) {
            return;
        }
        if (device.isComplexDevice()) {
            return;
        } else if (device.getStatus() == uSDKDeviceStatusConst.STATUS_UNCONNECT) {
            return;
        } else if (!hasCloudDevice(controlDeviceList)) {
            uSDKLogger.d("remove no token local device<%s>", localDevice.getDevId());
            controlDeviceList.remove(localDevice);
        }
    }

    /**
     * Delegates entirely to removeUnneededBleDevices; as a public non-final method it can be
     * overridden.
     */
    public void filterBleDevices(uSDKDevice device, List<AbsControlDevice> controlDeviceList) {
        removeUnneededBleDevices(device, controlDeviceList);
    }

    /**
     * Removes bledevice and returns true only while started is false and the cloud or local entry
     * is ready or connected. A missing entry counts as not positive, so with neither present it
     * returns false and leaves the list alone.
     */
    public boolean removeBleIfPositive(uSDKDevice device,
                                       AbsControlDevice bledevice,
                                       List<AbsControlDevice> controlDeviceList) {
        AbsControlDevice localDevice = findDeviceOfType(LocalDevice.class, controlDeviceList);
        AbsControlDevice cloudDevice = findDeviceOfType(CloudDevice.class, controlDeviceList);
        if (!started.get() && (isDevicePositive(cloudDevice) || isDevicePositive(localDevice))) {
            uSDKLogger.d("local or cloud is positive state so remove ble device<%s|%s>", bledevice.getDevId(), bledevice.getStatus());
            controlDeviceList.remove(bledevice);
            return true;
        } else {
            uSDKLogger.d("local or cloud is positive return false device<%s|%s>", bledevice.getDevId(), bledevice.getStatus());
            return false;
        }
    }

    /**
     * The BleMeshDevice entry, like the gateway entry, is kept only alongside a CloudDevice entry.
     */
    public void filterMeshDevices(List<AbsControlDevice> controlDeviceList) {

        AbsControlDevice meshDevice = findDeviceOfType(BleMeshDevice.class, controlDeviceList);
        if (meshDevice == null) {
            return;
        }
        if (!hasCloudDevice(controlDeviceList)) {
            uSDKLogger.d("remove no token mesh device<%s>", meshDevice.getDevId());
            controlDeviceList.remove(meshDevice);
        }
    }

    /**
     * Produces one bracketed type:status token per entry, each followed by a space, so the text
     * ends with a trailing space; a null or blank list gives [null].
     */
    public String describeDevices(List<AbsControlDevice> controlDeviceList) {

        if (ListUtil.isNullOrBlank(controlDeviceList)) {
            return "[null]";
        }
        final StringBuilder builder = new StringBuilder();
        for (AbsControlDevice it : controlDeviceList) {
            builder.append("[").append(it.getDeviceType2()).append(":").append(it.getStatus()).append("] ");
        }
        return builder.toString();
    }

    public boolean hasCloudDevice(List<AbsControlDevice> controlDeviceList) {
        return findDeviceOfType(CloudDevice.class, controlDeviceList) != null;
    }

    /**
     * Returns false for a null or blank list, or when no entry has exactly class clazz; otherwise
     * returns isDevicePositive for that first match.
     */
    public boolean isClassDevicePositive(List<AbsControlDevice> controlDeviceList, Class<? extends AbsControlDevice> clazz) {

        if (ListUtil.isNullOrBlank(controlDeviceList)) {
            return false;
        }
        AbsControlDevice localDevice = findDeviceOfType(clazz, controlDeviceList);
        if (localDevice == null) {
            return false;
        }
        return isDevicePositive(localDevice);
    }

    /**
     * Positive means the status is STATUS_READY or STATUS_CONNECTED; null and every other status
     * count as not positive.
     */
    public boolean isDevicePositive(AbsControlDevice device) {
        if (device == null) {
            return false;
        }
        return device.getStatus() == DeviceStatus.STATUS_READY ||
                device.getStatus() == DeviceStatus.STATUS_CONNECTED;
    }
}
