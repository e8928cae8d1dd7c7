/*
 * Refreshes the device list, then returns either every device or only those in one family, as a
 * JSON array with connection state. updateDeviceList(immediate) runs on the io scheduler. On
 * success, the same device manager is read, filtered by family when one is given. The list is
 * converted to JSON on the ui scheduler, because the conversion happens in the subscribe callback
 * after observeOn. A failed refresh is thrown and reported through throwableConsumer.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula;

import android.app.Activity;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.updevice.UpDeviceManager;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpPluginDeviceManager;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.action.UpDevicePluginAction;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.adapter.UpDeviceToJsonArrayWithConnectionAdapter;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.util.DeviceHelper;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.util.Log;

import org.json.JSONObject;

public class GetDeviceList extends UpDevicePluginAction {

    public static final String NAME = "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.GetDeviceList";
    public static final String ACTION = "getDeviceListForDevice";

    public GetDeviceList(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String actionName, JSONObject pParams, Activity context) {
        super.execute(actionName, pParams, context);
        String familyId = JsonUtil.optString(pParams, "familyId");
        // immediate is passed straight to updateDeviceList, which decides how the refresh is done.
        boolean immediate = JsonUtil.optBoolean(pParams, "immediate");
        Log.logger().info("GetDeviceList.execute familyId, {} immediate:{}", familyId, immediate);
        UpPluginDeviceManager.getInstance().getDeviceManager().updateDeviceList(immediate).
                map(updateDeviceResult -> {
                    if (updateDeviceResult.isSuccessful()) {
                        UpDeviceManager deviceManager = UpPluginDeviceManager.getInstance().getDeviceManager();
                        // A null or empty familyId skips filtering and returns the whole refreshed
                        // list.
                        if (null == familyId || familyId.isEmpty())
                            return deviceManager.getDeviceList();
                        // Each device's family id comes from DeviceHelper and is compared with
                        // exact, case-sensitive equals. For example, familyId "f1" keeps only
                        // devices whose family id is "f1".
                        return deviceManager.getDeviceList(device -> {
                            // Reached only for a non-empty familyId. A value that
                            // UpBaseHelper.isBlank still counts as blank keeps every device
                            // instead of matching none.
                            if (UpBaseHelper.isBlank(familyId))
                                return true;
                            String deviceFamilyId = DeviceHelper.getDeviceFamilyId(device);
                            return familyId.equals(deviceFamilyId);
                        });
                    } else {
                        // A failed refresh is thrown, so no possibly stale list is returned and
                        // throwableConsumer reports the failure.
                        throw getFailureException(updateDeviceResult);
                    }
                }).subscribeOn(UpPluginDeviceManager.getInstance().getScheduler().io())
                .observeOn(UpPluginDeviceManager.getInstance().getScheduler().ui())
                .subscribe(deviceList -> invokeSuccessResult(UpDeviceToJsonArrayWithConnectionAdapter.execute(deviceList)),
                        this::throwableConsumer);
    }
}
