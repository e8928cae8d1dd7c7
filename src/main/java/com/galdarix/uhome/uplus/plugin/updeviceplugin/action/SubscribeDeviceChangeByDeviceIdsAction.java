/*
 * Subscribes to property changes for a list of device ids and forwards each batch of changes as a
 * "devicesChangeByDeviceIds" event. One observer per action instance is stored in the plugin
 * manager, in its Flutter or Nebula slot depending on the platform fixed at construction. The same
 * observer is then handed to the device manager with the requested ids. When it fires, it posts to
 * the main looper, converts the devices into a "deviceInfos" array, and sends the result through
 * doDataChange and doChange. isListener returns true to mark this action as a listener.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin.action;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.galdarix.uhome.updevice.UpDeviceCenter;
import com.galdarix.uhome.updevice.UpDeviceInjection;
import com.galdarix.uhome.updevice.UpDeviceLog;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpPluginDeviceManager;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpPluginDeviceParam;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.adapter.UpDeviceToJsonArrayWithEngineAttributeAdapter;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.util.JsonHelper;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeDeviceChangeByDeviceIdsAction extends UpDevicePluginAction {
    public final static String ACTION_NAME = "subscribeDevicesChangeByDeviceIdsForDevice";
    public final static String CLASS_NAME = SubscribeDeviceChangeByDeviceIdsAction.class.getName();
    /**
     * Device callbacks may arrive on any thread, so they are posted here to be handled on the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String EVENT_NAME = "devicesChangeByDeviceIds";
    private boolean isFlutterPlatform;
    /**
     * execute passes this same instance to both the plugin manager slot and the device
     * subscription.
     */
    private final UpDeviceCenter.UpDeviceChangeObserver observer = new UpDeviceCenter.UpDeviceChangeObserver() {
        @Override
        public void handleDevicePropertyChanged(List<UpDevice> devices) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    JSONObject data = new JSONObject();
                    try {
                        // If conversion throws, the error is logged and the event is still sent,
                        // with no "deviceInfos" key.
                        data.put("deviceInfos", UpDeviceToJsonArrayWithEngineAttributeAdapter.execute(devices));
                    } catch (JSONException e) {
                        UpDeviceLog.logger().error("handleDevicePropertyChanged error={}", e);
                    }
                    doDataChange(data);
                }
            });
        }
    };

    public SubscribeDeviceChangeByDeviceIdsAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
        // Only Flutter is singled out; every other platform uses the Nebula observer slot.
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
    public void execute(String action, final JSONObject arguments, Activity activity) {
        super.execute(action, arguments, activity);
        UpDeviceLog.logger().info("subscribeDevicesChangeByDeviceIds arguments={}", arguments);
        // The ids are read with the Nebula key on both platforms. A missing key and an empty array
        // both end in an argument failure before any observer is registered.
        String[] deviceIdArray = JsonHelper.getStringArray(JsonHelper.optJsonArray(arguments, UpPluginDeviceParam.NebulaParam.DEVICE_IDS));
        if (deviceIdArray == null || deviceIdArray.length == 0) {
            UpDeviceLog.logger().info("subscribeDevicesChangeByDeviceIds deviceIds is empty");
            invokeArgumentFailureResult(arguments);
            return;
        }
        // The observer is stored in the manager before the subscription is made.
        if (isFlutterPlatform) {
            UpPluginDeviceManager.getInstance().setFlutterDeviceChangeObserver(observer);
        } else {
            UpPluginDeviceManager.getInstance().setNebulaDeviceChangeObserver(observer);
        }

        UpDeviceInjection.getInstance().getManager().subscribeDeviceChangeWithDeviceIds(Arrays.asList(deviceIdArray), observer);

        // Success is returned at once with an empty object; change data arrives later, through the
        // observer, as events.
        invokeSuccessResult(new JSONObject());
    }

    /**
     * The data is wrapped by createChangedData under the fixed event name before it is handed to
     * doChange.
     */
    protected void doDataChange(JSONObject data) {
        doChange(createChangedData(EVENT_NAME, data));
    }

    @Override
    public boolean isListener() {
        return true;
    }

}
