/*
 * Registers this instance with UpUsdkPluginManager as the discovery listener for the current
 * platform's name, and republishes discovered-device changes as events. On the Nebula platform,
 * execute first initialises the camera SDK, then registers the listener, and always replies with a
 * fixed success result. onDiscoveredDeviceChanged nests the event and device into an
 * {"event","data"} object. It then wraps that under eventName, taken from the inherited
 * getEventName, and eventData before calling onChanged. The typed add, update and remove callbacks
 * have empty bodies, so none of them emits anything.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.usdkplugin.UpUsdkPluginManager;
import com.galdarix.uhome.uplus.plugin.usdkplugin.discover.IDiscoverListener;
import com.galdarix.uhome.uplus.plugin.usdkplugin.model.devicediscover.BindDiscoverDevice;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.UsdkPluginLog;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.UsdkPluginUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 添加设备发现监听器
 *
 */
public class AddDeviceDiscoveryListener extends UpPluginAction implements IDiscoverListener {

    public static final String NAME = "com.galdarix.uhome.uplus.plugin.usdkplugin.action.AddDeviceDiscoveryListener";
    public static final String ACTION = "addDeviceDiscoveryListener";

    /**
     * Decides whether the camera SDK is set up and which platform name the listener is registered
     * under.
     */
    private PluginPlatform platform;

    public AddDeviceDiscoveryListener(PluginPlatform platform) {
        this.platform = platform;
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject args, Activity activity) {
        super.execute(action, args, activity);
        //初始化cameraSdk
        if (PluginPlatform.Nebula == platform) {
            // Runs before the listener is registered, and uses the application context rather than
            // the activity itself.
            UpUsdkPluginManager.getInstance().initCameraSDK(activity.getApplicationContext());
        }
        UsdkPluginLog.logger().info("addDeviceDiscoveryListener platform is {}", platform);
        // The listener is keyed by the platform's name as given by UsdkPluginUtils.
        UpUsdkPluginManager.getInstance().setDiscoverListener(UsdkPluginUtils.getPlatformName(platform), this);
        // Success is sent without checking any outcome, using literal code and message strings
        // rather than PluginErrorCode values.
        onResult(ResultUtil.createJsonResult("000000", "操作成功", new JSONArray()));
    }

    @Override
    public void onDiscoveredDeviceChanged(String event, JSONObject device) {
        UsdkPluginLog.logger().info("onDiscoveredDeviceChanged event is {}", event);

        // For an event e and device d, the result is
        // {"eventName":getEventName(),"eventData":{"event":e,"data":d}}.
        JSONObject retData = getRetData(getEventName(), getDeviceData(event, device));
        onChanged(retData);
    }

    @Override
    public void onDeviceUpdate(BindDiscoverDevice device) {

    }

    @Override
    public void onDeviceAdd(BindDiscoverDevice device) {

    }

    @Override
    public void onDeviceRemove(BindDiscoverDevice device) {

    }

    private JSONObject getDeviceData(String event, JSONObject device) {
        JSONObject retData = new JSONObject();

        try {
            retData.put("event", event);
            retData.put("data", device);
        } catch (Exception e) {
            // If a put fails, the partly built object is still returned and forwarded.
            e.printStackTrace();
        }
        return retData;
    }

    private JSONObject getRetData(String eventName, JSONObject jsonObject) {
        JSONObject retData = new JSONObject();
        try {
            retData.put("eventName", eventName);
            retData.put("eventData", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retData;
    }
    @Override
    public boolean isListener() {
        return true;
    }
}
