/*
 * Attaches a UsdkDeviceListener wrapping this instance to one uSDK device and reports mesh
 * pair-state changes as usdkStatusChange events. execute looks up the device by "deviceId",
 * registers the listener through DeviceManager, and replies SUCCESS, NO_DEVICE or PARAM_ERROR. On
 * each pair-state change, the state and device id are put into a data object and nested under the
 * "onMeshPair" event tag. That is then wrapped by createChangedData with the usdkStatusChange type
 * and passed to onChanged.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.usdkplugin.device.DeviceManager;
import com.galdarix.uhome.uplus.plugin.usdkplugin.device.IUsdkDeviceStateListener;
import com.galdarix.uhome.uplus.plugin.usdkplugin.device.UsdkDeviceListener;
import com.galdarix.uhome.uplus.plugin.usdkplugin.model.PluginErrorCode;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.UsdkPluginLog;
import com.galdarix.uhome.usdk.api.uSDKDevice;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 添加设备变化监听
 *
 */
public class AddUSDKDeviceChangeListener extends UpPluginAction implements IUsdkDeviceStateListener {
    public static final String NAME = "com.galdarix.uhome.uplus.plugin.usdkplugin.action.AddUSDKDeviceChangeListener";
    public static final String ACTION = "addUSDKDeviceChangeListener";
    /**
     * Event tag put in the "event" field of each forwarded state change.
     */
    private final String EVENT_MESH_PAIR = "onMeshPair";

    private final String KEY_MESH_PAIR_STATE = "meshPairState";

    private final String EVENT_DEVICE_ID = "deviceId";

    /**
     * Change type passed to createChangedData for every event this class emits.
     */
    private final String EVENT_USDK_STATUS_CHANGE = "usdkStatusChange";

    public AddUSDKDeviceChangeListener(PluginPlatform platform) {
        // The platform is kept through the base class setter rather than in a field.
        setPluginPlatform(platform);
    }


    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject args, Activity activity) {
        super.execute(action, args, activity);
        try {
            String deviceId = JsonUtil.optString(args, "deviceId");
            UsdkPluginLog.logger().info("AddUSDKDeviceChangeListener deviceId is {}", deviceId);
            uSDKDevice device = DeviceManager.getInstance().getUsdkDevice(deviceId);
            if (device != null) {
                // Each successful call registers a new wrapper around this instance for the
                // device.
                DeviceManager.getInstance().addDeviceListener(device, new UsdkDeviceListener(this));
                onResult(ResultUtil.createJsonResult(PluginErrorCode.SUCCESS.getCode(),
                        PluginErrorCode.SUCCESS.getName(), new JSONArray()));
            } else {
                onResult(ResultUtil.createJsonResult(PluginErrorCode.NO_DEVICE.getCode(),
                        PluginErrorCode.NO_DEVICE.getName(), new JSONArray()));
            }
        } catch (Exception e) {
            // Argument or registration failures become a PARAM_ERROR reply instead of an
            // exception.
            e.printStackTrace();
            onResult(ResultUtil.createJsonResult(PluginErrorCode.PARAM_ERROR.getCode(),
                    PluginErrorCode.PARAM_ERROR.getName(), new JSONArray()));
        }
    }

    /**
     * MESH状态变化
     */
    @Override
    public void onMeshPairStateChange(uSDKDevice device, int state) {
        // A null device is logged and dropped, because its id is required in the payload.
        if (null == device) {
            UsdkPluginLog.logger().info("AddUSDKDeviceChangeListener device is null");
            return;
        }
        UsdkPluginLog.logger().info("AddUSDKDeviceChangeListener device is {}， state is {}", device, state);

        JSONObject stateData = new JSONObject();
        try {
            stateData.put(KEY_MESH_PAIR_STATE, state);
            stateData.put(EVENT_DEVICE_ID, device.getDeviceId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // For device "A1" and state 2, this sends createChangedData("usdkStatusChange",
        // {"event":"onMeshPair","data":{"meshPairState":2,"deviceId":"A1"}}).
        onChanged(createChangedData(EVENT_USDK_STATUS_CHANGE, getStateData(EVENT_MESH_PAIR, stateData)));
    }

    private JSONObject getStateData(String event, JSONObject data) {
        JSONObject retData = new JSONObject();

        try {
            retData.put("event", event);
            retData.put("data", data);
        } catch (Exception e) {
            // If a put fails, the partly filled object is still returned and sent.
            e.printStackTrace();
        }
        return retData;
    }
    @Override
    public boolean isListener() {
        return true;
    }
}
