/*
 * Subscribes a page to a device's reports and answers the call with the device's current state,
 * including its connection. One listener held by the action turns each device event into a pushed
 * change: an alarm, a sub-device list, a board FOTA status, or, for any other event, a device or
 * sub-device change. BLE data events are dropped. The listener is attached to the device only when
 * subscriberManager's subscribeEvent returns true for the device's key.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.device.UpDeviceListener;
import com.galdarix.uhome.updevice.entity.UpDeviceFotaStatusInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceFotaStatusInfo;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.basecore.utils.StringsUtil;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpDeviceNotFoundException;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpPluginDeviceParam.NebulaOnChangeParam;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpPluginDeviceParam.SubscribeListenerId;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.action.UpDevicePluginAction;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.adapter.UpDeviceToJsonArrayAdapter;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.adapter.UpDeviceToNebulaAdapter;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.adapter.UpFotaInfoToJsonAdapter;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.util.DeviceHelper;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subscribes the page to the reports of the device of "deviceId": the answer is the device now
 * (with its connection); each report is pushed under the page's change name of its kind (device
 * or sub-device change or alarm, sub-device list, board FOTA status). One device listener serves
 * all subscriptions of a page to that device.
 */
public class SubscribeDeviceChangeAction extends UpDevicePluginAction {

    public final static String NAME = "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.SubscribeDeviceChangeAction";
    public static final String ACTION = "subscribeDeviceChangeForDevice";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Each event is posted to the main-looper handler, so building the JSON and calling doChange
     * run on the main thread, whatever thread the device reports on.
     */
    private final UpDeviceListener listener = (eventId, device) -> mainHandler.post(() -> {
        try {
            JSONObject data = new JSONObject();
            String name;
            // A device with a parent counts as a sub-device, which selects the sub-device names
            // for alarms and plain changes.
            boolean isSubDevice = device.getParent() != null;
            switch (eventId) {
                case UpDeviceListener.EVENT_DEVICE_CAUTION:
                    name = isSubDevice ? NebulaOnChangeParam.PUBLIC_NEW_SUB_DEV_ALARM : NebulaOnChangeParam.PUBLIC_NEW_DEV_ALARM;
                    data = UpDeviceToNebulaAdapter.executeWithConnection(device);
                    break;
                case UpDeviceListener.EVENT_SUB_DEV_LIST_CHANGE:
                    name = NebulaOnChangeParam.PUBLISH_NEW_SUB_DEV_LIST_CHANGE;
                    data.put("deviceId", device.deviceId());
                    data.put("subDevList", UpDeviceToJsonArrayAdapter.execute(device.getSubDevList()));
                    break;
                case UpDeviceListener.EVENT_BOARD_FOTA_STATUS_CHANGE:
                    name = NebulaOnChangeParam.PUBLIC_BOARD_FOTA_STATUS;
                    UpDeviceFotaStatusInfo info = device.getDeviceFotaStatusInfo();
                    // Status info of any other implementation type is passed to the adapter as
                    // null.
                    data = UpFotaInfoToJsonAdapter.execute(info instanceof DeviceFotaStatusInfo ? (DeviceFotaStatusInfo) info : null);
                    // deviceId is added after the adapter builds the object, so the pushed status
                    // names its device.
                    data.put("deviceId", device.deviceId());
                    break;
                case UpDeviceListener.EVENT_BLE_REALTIME_DATA:
                case UpDeviceListener.EVENT_BLE_HISTORY_DATA:
                    // the BLE data reports have no form for the pages here
                    return;
                default:
                    name = isSubDevice ? NebulaOnChangeParam.PUBLIC_NEW_SUB_DEV_CHANGE : NebulaOnChangeParam.PUBLISH_NEW_DEVICE_CHANGE;
                    data = UpDeviceToNebulaAdapter.executeWithConnection(device);
            }
            // A JSONException from any case only logs, and this report is not pushed.
            doChange(createChangedData(name, data));
        } catch (JSONException e) {
            Log.logger().warn("SubscribeDeviceChangeAction report of {}", device.deviceId(), e);
        }
    });

    public SubscribeDeviceChangeAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject params, Activity activity) {
        super.execute(action, params, activity);
        String deviceId = JsonUtil.optString(params, "deviceId");
        // Blank ids are rejected before any lookup or subscription.
        if (StringsUtil.isNullOrBlank(deviceId)) {
            invokeArgumentFailureResult(params);
            return;
        }
        UpDevice device;
        try {
            device = DeviceHelper.getDevice(deviceId);
        } catch (UpDeviceNotFoundException e) {
            invokeDeviceNotExistResult();
            return;
        }
        // When subscribeEvent returns false, the device is not attached again, but the call still
        // answers with the current state.
        if (subscriberManager.get().subscribeEvent(listenerKey(deviceId), listener)) {
            device.attach(listener);
        }
        try {
            invokeSuccessResult(UpDeviceToNebulaAdapter.executeWithConnection(device));
        } catch (JSONException e) {
            // If building the answer fails, the error goes to throwableConsumer, and the
            // subscription made above stays in place.
            throwableConsumer(e);
        }
    }

    /**
     * The key of a page's device listener for the device.
     */
    static String listenerKey(String deviceId) {
        // The subscription constant followed by the device id: for device "d1", the key is
        // SUBSCRIBE_DEVICE_CHANGE + "d1", one key per device.
        return SubscribeListenerId.SUBSCRIBE_DEVICE_CHANGE + deviceId;
    }

    @Override
    public boolean isListener() {
        // Reports this action as a listener action to the plugin base class.
        return true;
    }
}
