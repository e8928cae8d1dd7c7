/*
 * Subscribes the caller to firmware-over-the-air (FOTA) status updates of one device. execute
 * checks deviceId, looks the device up in uSDKDeviceManager and forms a listener id from the event
 * name and deviceId. It attaches globalDevListener to the device only when subscriberManager
 * accepts that id. From then on the listener turns each FOTA status callback into a FOTAStatus and
 * passes it to onChangedData; every other device callback is ignored.
 */
package com.galdarix.uhome.uplus.plugin.usdk.action;

import com.galdarix.uhome.control.cloud.api.FOTAStatusInfo;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.basecore.utils.StringsUtil;
import com.galdarix.uhome.uplus.plugin.usdk.error.PluginError;
import com.galdarix.uhome.uplus.plugin.usdk.exception.ApiException;
import com.galdarix.uhome.uplus.plugin.usdk.exception.IllegalArgumentException;
import com.galdarix.uhome.uplus.plugin.usdk.model.FOTAStatus;
import com.galdarix.uhome.usdk.api.DeviceListener;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceAlarm;
import com.galdarix.uhome.usdk.api.uSDKDeviceAttribute;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKDeviceStatusConst;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AddFOTAListenerAction extends BasePluginAction {
    public static final String ACTION = "setUSDKFOTAListenerForUSDKPlugin";

    public AddFOTAListenerAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    /**
     * Returns true so this action is marked as a listener, whose data keeps arriving through
     * onChangedData after execute has reported success.
     */
    @Override
    public boolean isListener() {
        return true;
    }

    @Override
    public void execute(String pluginName, JSONObject paramJson) {
        // A blank or missing deviceId fails before any device lookup, with the request JSON in the
        // exception.
        String deviceId = JsonUtil.optString(paramJson, "deviceId");
        if (StringsUtil.isNullOrBlank(deviceId)) {
            throw new IllegalArgumentException(paramJson);
        }

        uSDKDevice device = uSDKDeviceManager.getSingleInstance().getDevice(deviceId);
        if (device == null) {
            throw new ApiException(PluginError.DEVICE_NOT_FOUND);
        }

        String eventName = getEventName();

        if (StringsUtil.isNullOrBlank(eventName)) {
            throw new IllegalArgumentException(paramJson);
        }

        // The two parts are joined with no separator, so event "fotaEvt" and device "D42" give
        // "fotaEvtD42".
        String listenerId = eventName + deviceId;

        // When subscribeEvent returns false the device listener is not attached again, yet success
        // is still reported below.
        if (subscriberManager.get().subscribeEvent(listenerId, globalDevListener)) {
            device.addDeviceListener(globalDevListener);
        }

        onResult(createSuccessResult(null));
    }

    private final DeviceListener globalDevListener = new DeviceListener() {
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
            log.debug("FOTA AddFOTAListenerAction = {}", fotaStatusInfo.toString());
            // fotaStatusInfo must be non-null, since toString is called on it for the log before
            // the conversion.
            onChangedData(FOTAStatus.create(fotaStatusInfo));
        }
    };
}
