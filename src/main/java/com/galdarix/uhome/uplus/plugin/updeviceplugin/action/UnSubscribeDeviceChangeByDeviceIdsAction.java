/*
 * Removes device-change subscriptions for a list of device ids. It reads the deviceIds array,
 * takes the platform's stored change observer from UpPluginDeviceManager, and asks the device
 * manager to unsubscribe those ids from that observer. It then clears the stored observer for that
 * platform and replies with an empty object.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin.action;

import android.app.Activity;

import com.galdarix.uhome.updevice.UpDeviceCenter;
import com.galdarix.uhome.updevice.UpDeviceInjection;
import com.galdarix.uhome.updevice.UpDeviceLog;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpPluginDeviceManager;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.util.JsonHelper;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class UnSubscribeDeviceChangeByDeviceIdsAction extends UpDevicePluginAction {
    public static final String CLASS_NAME = "com.galdarix.uhome.uplus.plugin.updeviceplugin.action"
            + ".UnSubscribeDeviceChangeByDeviceIdsAction";
    public static final String ACTION_NAME = "unSubscribeDevicesChangeByDeviceIdsForDevice";

    /**
     * Chooses between the Flutter and Nebula observer slots in UpPluginDeviceManager.
     */
    private boolean isFlutterPlatform;

    public UnSubscribeDeviceChangeByDeviceIdsAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
        if (pluginPlatform == PluginPlatform.Flutter) {
            isFlutterPlatform = true;
        } else {
            isFlutterPlatform = false;
        }
    }

    @Override
    public String getAction() {
        return ACTION_NAME;
    }

    @Override
    public void execute(String service, JSONObject args, Activity activity) {
        super.execute(service, args, activity);
        UpDeviceLog.logger().info("unSubscribeDeviceChangeByDeviceIdsAction arguments={}", args);
        String[] deviceIds = JsonHelper.getStringArray(JsonHelper.optJsonArray(args, "deviceIds"));
        // A missing or empty deviceIds array rejects the request and changes nothing.
        if (deviceIds == null || deviceIds.length == 0) {
            invokeArgumentFailureResult(args);
            UpDeviceLog.logger().info("unSubscribeDeviceChangeByDeviceIdsAction arguments is "
                    + "empty");
        } else {
            List<String> deviceIdList = Arrays.asList(deviceIds);
            // The stored observer may be null, in which case null is passed to the manager as is.
            UpDeviceCenter.UpDeviceChangeObserver upDeviceChangeObserver = null;
            if (isFlutterPlatform) {
                upDeviceChangeObserver = UpPluginDeviceManager.getInstance()
                        .getFlutterDeviceChangeObserver();
            } else {
                upDeviceChangeObserver = UpPluginDeviceManager.getInstance()
                        .getNebulaDeviceChangeObserver();
            }
            UpDeviceInjection.getInstance().getManager().unsubscribeDeviceChangeWithDeviceIds(deviceIdList,
                    upDeviceChangeObserver);

            // The stored observer is cleared whatever ids were given. Later requests on this
            // platform therefore get null until another observer is set.
            if (isFlutterPlatform) {
                UpPluginDeviceManager.getInstance().setFlutterDeviceChangeObserver(null);
            } else {
                UpPluginDeviceManager.getInstance().setNebulaDeviceChangeObserver(null);
            }
            invokeSuccessResult(new JSONObject());
        }
    }
}
