/*
 * Handles the device-rename call. It reads deviceId and deviceName from args and rejects either
 * when blank, then looks the device up among the current user's devices. It hands the new name,
 * the checkLevel flag and the type to the device and forwards the device's result to
 * invokeBaseResult.
 */
package com.galdarix.uhome.uplus.plugin.upfamily.action.device;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.entity.Device;
import com.galdarix.uhome.uplus.foundation.entity.Family;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.upfamily.action.FamilyPluginBaseAction;

import org.json.JSONObject;

/**
 * Renames one of the user's devices; with checkLevel the cloud first checks the name.
 */
public class UpdateAndCheckDeviceNameAction extends FamilyPluginBaseAction {

    public static final String ACTION = "updateAndCheckDeviceNameForFamily";

    public UpdateAndCheckDeviceNameAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public void execute(UpUserDomain up, JSONObject args) {
        final String deviceId = JsonUtil.optString(args, "deviceId");
        final String deviceName = JsonUtil.optString(args, "deviceName");
        if (UpBaseHelper.isBlank(deviceId) || UpBaseHelper.isBlank(deviceName)) {
            invokeIllegalArgument(args);
            return;
        }
        // Only devices already held on the user object are found; an unknown id answers with
        // invokeDeviceNotExists and makes no rename call.
        final Device device = up.getUser().getDeviceById(deviceId);
        if (device == null) {
            invokeDeviceNotExists();
            return;
        }
        // checkLevel and type are optional and are passed on as read.
        device.updateAndCheckDeviceName(deviceName, JsonUtil.optBoolean(args, "checkLevel"),
                JsonUtil.optString(args, "type"), result -> invokeBaseResult(result));
    }

    @Override
    public String getAction() {
        return ACTION;
    }
}
