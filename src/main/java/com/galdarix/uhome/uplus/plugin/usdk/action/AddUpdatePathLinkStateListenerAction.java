/*
 * Subscribes the caller to connection-state changes of one device on each of its channels. execute
 * follows the same steps as AddFOTAListenerAction: check deviceId, look the device up, build the
 * listener id from event name and deviceId, and attach globalDevListener only if subscriberManager
 * accepts it. The listener reports remote, local and BLE state changes through
 * UpdateDeviceStatus.create, tagged "Remote", "Local" or "Ble". It reports Wi-Fi online state as
 * an UpdateDeviceStatus filled in by hand and tagged "Wifi". Each status goes out through
 * onChangedData; the remaining DeviceListener callbacks are left empty.
 */
package com.galdarix.uhome.uplus.plugin.usdk.action;

import com.galdarix.uhome.control.cloud.api.FOTAStatusInfo;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.basecore.utils.StringsUtil;
import com.galdarix.uhome.uplus.plugin.usdk.error.PluginError;
import com.galdarix.uhome.uplus.plugin.usdk.exception.ApiException;
import com.galdarix.uhome.uplus.plugin.usdk.exception.IllegalArgumentException;
import com.galdarix.uhome.uplus.plugin.usdk.model.UpdateDeviceStatus;
import com.galdarix.uhome.uplus.plugin.usdk.util.UsdkHelper;
import com.galdarix.uhome.usdk.api.DeviceListener;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceAlarm;
import com.galdarix.uhome.usdk.api.uSDKDeviceAttribute;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKDeviceOnlineState;
import com.galdarix.uhome.usdk.api.uSDKDeviceStatusConst;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AddUpdatePathLinkStateListenerAction extends BasePluginAction {
    public static final String ACTION = "uSDKDeviceSetUpdateDeviceStateListenerPlugin";//action string

    /**
     * 通道Local
     */
    public static final String CHANNEL_LOCAL = "Local";
    /**
     * 通道Remote
     */
    public static final String CHANNEL_REMOTE = "Remote";
    /**
     * 通道BLE
     */
    public static final String CHANNEL_BLE = "Ble";
    /**
     * 通道Wifi
     */
    public static final String CHANNEL_WIFI = "Wifi";

    public AddUpdatePathLinkStateListenerAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    /**
     * Marks this as a listener action, so statuses keep coming through onChangedData after execute
     * has returned.
     */
    @Override
    public boolean isListener() {
        return true;
    }

    @Override
    public void execute(String pluginName, JSONObject paramJson) {
        // deviceId is logged before it is checked, so rejected requests also leave a log line.
        String deviceId = JsonUtil.optString(paramJson, "deviceId");
        log.info("uSDKDeviceSetUpdateDeviceStateListenerPlugin deviceId={}", deviceId);

        if (StringsUtil.isNullOrBlank(deviceId)) {
            throw new IllegalArgumentException(paramJson);
        }

        uSDKDevice device = uSDKDeviceManager.getSingleInstance().getDevice(deviceId);
        if (device == null) {
            throw new ApiException(PluginError.DEVICE_NOT_FOUND);
        }

        // The event name comes from the base class, not from paramJson, yet a blank value is still
        // reported as an argument error carrying paramJson.
        String eventName = getEventName();
        log.info("uSDKDeviceSetUpdateDeviceStateListenerPlugin eventNameTemp={}", eventName);

        if (StringsUtil.isNullOrBlank(eventName)) {
            throw new IllegalArgumentException(paramJson);
        }

        // For event "stateEvt" and device "D42" the id is "stateEvtD42"; a second call with the
        // same pair yields the same id.
        String listenerId = eventName + deviceId;

        // Only an accepted subscription attaches the listener; otherwise the device is left
        // untouched, but success is still returned at the end.
        if (subscriberManager.get().subscribeEvent(listenerId, globalDevListener)) {
            log.info("uSDKDeviceSetUpdateDeviceStateListenerPlugin addDeviceListener listenerId ={}", listenerId);
            device.addDeviceListener(globalDevListener);
        }

        onResult(createSuccessResult(null));
    }

    /**
     * There is one listener instance per action object; it is both the handle given to
     * subscribeEvent and the object attached to the device. Its channel tags "Local", "Remote" and
     * "Ble" differ from the uSDKCommunicationChannel strings that ExecOperationAction reads.
     */
    private final DeviceListener globalDevListener = new DeviceListener() {
        @Override
        public void onUpdateRemoteState(uSDKDevice uSDKDevice, uSDKDeviceStatusConst uSDKDeviceStatusConst, uSDKError uSDKError) {
            // The device may be null here. Only the log line is guarded: the device, the state and
            // the error are all passed to UpdateDeviceStatus.create as received.
            if (uSDKDevice != null) {
                log.info("uSDKDeviceSetUpdateDeviceStateListenerPlugin onUpdateRemoteState deviceId ={}",
                    uSDKDevice.getDeviceId());
            }
            log.info("uSDKDeviceSetUpdateDeviceStateListenerPlugin onUpdateRemoteState deviceStatus ={}", uSDKDeviceStatusConst);
            onChangedData(UpdateDeviceStatus.create(uSDKDevice, uSDKDeviceStatusConst, CHANNEL_REMOTE, uSDKError));
        }

        @Override
        public void onWifiOnlineState(uSDKDevice uSDKDevice, uSDKDeviceOnlineState uSDKDeviceOnlineState) {
            // Unlike the other state callbacks, a null device stops here, since getDeviceId is
            // needed to fill the status.
            if (uSDKDevice == null) {
                log.warn("uSDKDeviceSetUpdateDeviceStateListenerPlugin onWifiOnlineState device is null");
                return;
            }
            log.info("uSDKDeviceSetUpdateDeviceStateListenerPlugin onWifiOnlineState uSDKDeviceOnlineState={}", uSDKDeviceOnlineState);
            //uSDKDeviceOnlineState 转 statusCode
            UpdateDeviceStatus status = new UpdateDeviceStatus();
            // Only device id, status code and channel are set, because this callback has no
            // uSDKError to pass on.
            status.setDeviceId(uSDKDevice.getDeviceId());
            // UsdkHelper.convertToIntFrom turns the online-state enum into the integer status code
            // carried by the status.
            status.setDeviceStatusCode(UsdkHelper.convertToIntFrom(uSDKDeviceOnlineState));
            status.setCommunicationChannel(CHANNEL_WIFI);
            log.info("uSDKDeviceSetUpdateDeviceStateListenerPlugin onWifiOnlineState status={}", status);
            onChangedData(status);
        }

        @Override
        public void onUpdateLocalState(uSDKDevice uSDKDevice, uSDKDeviceStatusConst uSDKDeviceStatusConst, uSDKError uSDKError) {
            if (uSDKDevice != null) {
                log.info("uSDKDeviceSetUpdateDeviceStateListenerPlugin onUpdateLocalState deviceId ={}",
                    uSDKDevice.getDeviceId());
            }
            log.info("uSDKDeviceSetUpdateDeviceStateListenerPlugin onUpdateLocalState deviceStatus ={}", uSDKDeviceStatusConst);
            // Same handling as the remote callback, tagged with CHANNEL_LOCAL.
            onChangedData(UpdateDeviceStatus.create(uSDKDevice, uSDKDeviceStatusConst, CHANNEL_LOCAL, uSDKError));
        }

        @Override
        public void onUpdateBleState(uSDKDevice uSDKDevice, uSDKDeviceStatusConst uSDKDeviceStatusConst, uSDKError uSDKError) {
            if (uSDKDevice != null) {
                log.info("uSDKDeviceSetUpdateDeviceStateListenerPlugin onUpdateBleState deviceId ={}",
                    uSDKDevice.getDeviceId());
            }
            log.info("uSDKDeviceSetUpdateDeviceStateListenerPlugin onUpdateBleState deviceStatus ={}", uSDKDeviceStatusConst);
            // Same handling again, tagged with CHANNEL_BLE.
            onChangedData(UpdateDeviceStatus.create(uSDKDevice, uSDKDeviceStatusConst, CHANNEL_BLE, uSDKError));
        }

        // The online status, attribute, alarm, base info, sub-device and FOTA callbacks do nothing
        // in this listener.
        @Override
        public void onDeviceOnlineStatusChange(uSDKDevice uSDKDevice, uSDKDeviceStatusConst uSDKDeviceStatusConst, int i) {

        }

        @Override
        public void onDeviceAttributeChange(uSDKDevice uSDKDevice, List<uSDKDeviceAttribute> list) {

        }

        @Override
        public void onDeviceAlarm(uSDKDevice uSDKDevice, List<uSDKDeviceAlarm> list) {

        }

        @Override
        public void onDeviceBaseInfoChange(uSDKDevice uSDKDevice) {

        }

        @Override
        public void onSubDeviceListChange(uSDKDevice uSDKDevice, ArrayList<uSDKDevice> arrayList) {

        }

        @Override
        public void onUpdateFOTAStatus(uSDKDevice uSDKDevice, FOTAStatusInfo fotaStatusInfo) {

        }
    };
}
