/*
 * Adds member devices to a group device. CallUsdkDeviceAction resolves the group from "deviceId",
 * and the call passes add=true to operateDeviceList with the members of "deviceIds". The outcome
 * is answered through handleDeviceListOperateResult as success and failure lists.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk.devicegroup;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.toolkit.DeviceListOperateResult;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceDelegate;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;

import io.reactivex.Observable;

import org.json.JSONObject;

/**
 * Adds the SDK devices of "deviceIds" to the group device of "deviceId".
 */
public class AddDevicesToGroupAction extends AbstractDeviceGroupAction<DeviceListOperateResult> {

    public final static String NAME = "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk.devicegroup.AddDevicesToGroupAction";
    public static final String ACTION = "addDevicesToGroupForDevice";

    /**
     * Seconds the device SDK may take for the whole list, as the device library gives it.
     */
    private static final int TIMEOUT = 180;

    /**
     * This is a field initializer, so it exists before the constructor passes it to
     * setCallInterface. The anonymous class reaches the outer action's operateDeviceList and
     * answering helpers.
     */
    private CallInterface<DeviceListOperateResult> call = new CallInterface<DeviceListOperateResult>() {
        @Override
        public Observable<UpDeviceResult<DeviceListOperateResult>> call(UsdkDeviceDelegate group, JSONObject data) {
            // The group found by "deviceId" is the device the members are added to, and data is
            // the whole argument object that holds "deviceIds".
            return operateDeviceList(group, data, true, TIMEOUT);
        }

        @Override
        public void handleResult(DeviceListOperateResult result) throws Exception {
            handleDeviceListOperateResult(result);
        }
    };

    public AddDevicesToGroupAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
        this.setCallInterface(this.call);
    }

    @Override
    public String getAction() {
        return ACTION;
    }
}
