/*
 * Builds a JSON object that maps device id to device-info JSON for each device in the requested
 * family, using DeviceInfoModel. UpBaseHelper.isBlank decides whether familyId counts as missing.
 * The predicate logs every comparison at debug level, one line per device the manager tests. The
 * object is returned as success even when no device matches.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin.action;

import android.app.Activity;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpPluginDeviceManager;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpPluginDeviceParam;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.model.flutter.DeviceInfoModel;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.util.DeviceHelper;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.util.JsonHelper;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.util.Log;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDeviceInfoByFamilyIdAction extends UpDevicePluginAction {

    public static final String ACTION = "getDeviceInfoMapForDevice";
    public static final String NAME = GetDeviceInfoByFamilyIdAction.class.getName();

    public GetDeviceInfoByFamilyIdAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, final JSONObject arguments, Activity activity) {
        super.execute(action, arguments, activity);

        final String familyId = JsonUtil.optString(arguments, UpPluginDeviceParam.FlutterParam.FAMILY_ID);

        if (UpBaseHelper.isBlank(familyId)) {
            invokeArgumentFailureResult(arguments);
            return;
        }

        JSONObject upDeviceInfoMapJsonObject = new JSONObject();

        List<UpDevice> deviceList = UpPluginDeviceManager.getInstance().getDeviceManager().getDeviceList(upDevice -> {
            // Each device tested produces a debug line with its id and the outcome, which shows
            // why a device was left out.
            boolean isEqual = UpBaseHelper.equals(familyId, DeviceHelper.getDeviceFamilyId(upDevice));
            Log.logger().debug("GetDeviceInfoByFamilyIdAction familyId = {}, deviceId = {} isEqual = {}", familyId, upDevice.deviceId(), isEqual);
            return isEqual;
        });

        // Each matching device becomes an entry keyed by its device id. A device whose info cannot
        // be serialized is printed and skipped.
        for (UpDevice upDevice : deviceList) {
            DeviceInfoModel model = DeviceInfoModel.create(upDevice);
            try {
                JsonHelper.put(upDeviceInfoMapJsonObject, upDevice.deviceId(), DeviceInfoModel.toJson(model));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        invokeSuccessResult(upDeviceInfoMapJsonObject);
    }
}
