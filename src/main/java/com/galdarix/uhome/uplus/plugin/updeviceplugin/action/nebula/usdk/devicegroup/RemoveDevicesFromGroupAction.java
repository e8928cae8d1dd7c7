/*
 * Removes a list of devices from a group device through the device SDK. The registered call hands
 * the group device and the call's data to the shared operateDeviceList, with the flag false and a
 * 90-second limit. handleResult passes the operation result on to handleDeviceListOperateResult.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk.devicegroup;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.toolkit.DeviceListOperateResult;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceDelegate;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;

import io.reactivex.Observable;

import org.json.JSONObject;

/**
 * Removes the SDK devices of "deviceIds" from the group device of "deviceId".
 */
public class RemoveDevicesFromGroupAction extends AbstractDeviceGroupAction<DeviceListOperateResult> {

    public final static String NAME = "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk.devicegroup.RemoveDevicesFromGroupAction";
    public static final String ACTION = "removeDevicesFromGroupForDevice";

    /**
     * Seconds the device SDK may take for the whole list, as the device library gives it.
     */
    private static final int TIMEOUT = 90;

    private CallInterface<DeviceListOperateResult> call = new CallInterface<DeviceListOperateResult>() {
        @Override
        public Observable<UpDeviceResult<DeviceListOperateResult>> call(UsdkDeviceDelegate group, JSONObject data) {
            // operateDeviceList receives the group device, the call's data with its device list,
            // the flag false and TIMEOUT. The Observable it returns is used as is.
            return operateDeviceList(group, data, false, TIMEOUT);
        }

        @Override
        public void handleResult(DeviceListOperateResult result) throws Exception {
            // Any failure while building the answer leaves through the throws Exception clause
            // instead of being caught here.
            handleDeviceListOperateResult(result);
        }
    };

    public RemoveDevicesFromGroupAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
        // Registers the remove with the base action; without it this action has no call to run.
        this.setCallInterface(this.call);
    }

    @Override
    public String getAction() {
        return ACTION;
    }
}
