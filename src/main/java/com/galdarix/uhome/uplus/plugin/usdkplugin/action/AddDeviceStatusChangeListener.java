/*
 * Attaches a status listener to one uSDK device and turns its mesh callbacks into events. execute
 * finds the device named by "deviceId" and registers a new UsdkDeviceListener built around this
 * instance through DeviceManager. It then replies SUCCESS, NO_DEVICE or PARAM_ERROR. The paired
 * and unpaired sub-device callbacks build a body with the device id as "mac", a list of
 * sub-devices and an event tag, wrapped by createChangedData. Mesh pair-state changes build a
 * nested state object wrapped by the local getRetData instead. Every callback result goes to
 * onChanged.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.usdkplugin.device.DeviceManager;
import com.galdarix.uhome.uplus.plugin.usdkplugin.device.IUsdkDeviceStatusListener;
import com.galdarix.uhome.uplus.plugin.usdkplugin.device.UsdkDeviceListener;
import com.galdarix.uhome.uplus.plugin.usdkplugin.model.PluginErrorCode;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.UsdkPluginLog;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKUMeshPairDeviceInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 添加设备状态变化监听
 *
 */
public class AddDeviceStatusChangeListener extends UpPluginAction implements IUsdkDeviceStatusListener {
    public static final String NAME = "com.galdarix.uhome.uplus.plugin.usdkplugin.action.AddDeviceStatusChangeListener";
    public static final String ACTION = "addDeviceStatusChangeListener";

    public AddDeviceStatusChangeListener(PluginPlatform platform) {
        // The platform is kept through the base class setter rather than in a field of this class.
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
            UsdkPluginLog.logger().info("AddDeviceStatusChangeListener deviceId is {}", deviceId);
            uSDKDevice device = DeviceManager.getInstance().getUsdkDevice(deviceId);
            if (device != null) {
                // Each successful call builds a new UsdkDeviceListener wrapping this instance and
                // hands it to DeviceManager for this device.
                DeviceManager.getInstance().addDeviceListener(device, new UsdkDeviceListener(this));
                onResult(ResultUtil.createJsonResult(PluginErrorCode.SUCCESS.getCode(),
                        PluginErrorCode.SUCCESS.getName(), new JSONArray()));
            } else {
                onResult(ResultUtil.createJsonResult(PluginErrorCode.NO_DEVICE.getCode(),
                        PluginErrorCode.NO_DEVICE.getName(), new JSONArray()));
            }
        } catch (Exception e) {
            // Any exception while reading arguments or registering becomes a PARAM_ERROR reply.
            e.printStackTrace();
            onResult(ResultUtil.createJsonResult(PluginErrorCode.PARAM_ERROR.getCode(),
                    PluginErrorCode.PARAM_ERROR.getName(), new JSONArray()));
        }
    }

    /**
     * 设备添加到MESH网络中
     */
    @Override
    public void onUpdateUMeshPairedDevs(uSDKDevice device, List<uSDKUMeshPairDeviceInfo> subDevList) {
        UsdkPluginLog.logger().info("onUpdateUMeshPairedDevs device is {}， devs is {}", device, subDevList);
        // The sub-device array goes under "pairedDevice" here and under "unPairedDevice" in the
        // unpair callback.
        String paired = "pairedDevice";
        String event = "onUpdateUMeshPairedDevs";
        // The result is createChangedData("updateUMeshPairedDevsChange",
        // {"mac":id,"pairedDevice":[...],"event":"onUpdateUMeshPairedDevs"}).
        JSONObject retData = getListenerData("updateUMeshPairedDevsChange", event, paired, device, subDevList);

        onChanged(retData);
    }

    @Override
    public void onUpdateUMeshUnPairDevs(uSDKDevice device, List<uSDKUMeshPairDeviceInfo> subDevList) {
        UsdkPluginLog.logger().info("onUpdateUMeshUnPairDevs device is {}， devs is {}", device, subDevList);
        String paired = "unPairedDevice";
        // The event tag says "UnPaired", while the change type on the next line says "UnPair".
        // Both strings are sent as written.
        String event = "onUpdateUMeshUnPairedDevs";
        JSONObject retData = getListenerData("updateUMeshUnPairDevsChange", event, paired, device, subDevList);

        onChanged(retData);
    }

    /**
     * MESH状态变化
     */
    @Override
    public void onMeshPairStateChange(uSDKDevice device, int state) {
        UsdkPluginLog.logger().info("onMeshPairStateChange device is {}， state is {}", device, state);
        // A null device is dropped without an event, because its id is needed for both deviceId
        // and mac.
        if (null == device) {
            return;
        }

        JSONObject stateData = new JSONObject();
        try {
            stateData.put("meshPairState", state);
            stateData.put("deviceId", device.getDeviceId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        String event = "onMeshPair";
        // For device "A1" and state 2, the result is
        // {"eventName":"updateUMeshDeviceStateChange","eventData":{"event":"onMeshPair","data":S,"mac":"A1","onMeshPair":S}},
        // where S is {"meshPairState":2,"deviceId":"A1"}.
        JSONObject retData = getRetData("updateUMeshDeviceStateChange", getStateData(event, stateData, device.getDeviceId()));

        onChanged(retData);
    }

    private JSONObject getListenerData(String stringValue, String event, String paired, uSDKDevice device, List<uSDKUMeshPairDeviceInfo> subDevList) {
        JSONObject body = new JSONObject();
        try {
            // With a null device, "mac" is left out but the event is still built and sent.
            if (device != null) {
                body.put("mac", device.getDeviceId());
            }
            body.put(paired, getPairInfoArray(subDevList));
            body.put("event", event);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return createChangedData(stringValue, body);
    }

    private JSONArray getPairInfoArray(List<uSDKUMeshPairDeviceInfo> subDevList) {
        JSONArray array = new JSONArray();
        // A null list yields an empty array, so the paired or unpaired key is always present.
        if (subDevList == null) {
            return array;
        }
        try {
            for (uSDKUMeshPairDeviceInfo info : subDevList) {
                // Null entries are skipped, so the array can be shorter than the list.
                if (null == info) {
                    continue;
                }
                JSONObject node = new JSONObject();
                node.put("devId", info.getDeviceId());
                node.put("devMac", info.getMac());
                node.put("typeId", info.getTypeId());
                array.put(node);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return array;
    }

    private JSONObject getStateData(String event, JSONObject data, String mac) {
        JSONObject retData = new JSONObject();

        try {
            retData.put("event", event);
            retData.put("data", data);
            retData.put("mac", mac);
            // The same state object is stored under both "data" and "onMeshPair".
            retData.put("onMeshPair", data);
        } catch (Exception e) {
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
