/*
 * Fetches a device's mesh pairing state and its list of paired devices from the SDK, and returns
 * them to the plugin caller as JSON. execute finds the device by the "deviceId" argument and asks
 * it for the state and list asynchronously. The callback reports back through onResult: on
 * success, an object with "pairState" and a "MeshPairInfo" array; on failure, the SDK's error code
 * and description. An unknown device id yields PARAM_ERROR at once. An exception while reading
 * arguments or starting the request yields EXCEPTION, with the exception text as data.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.action.meshPair;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.usdkplugin.device.DeviceManager;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.JsonHelper;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.PluginError;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.UsdkPluginLog;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKUMeshPairDeviceInfo;
import com.galdarix.uhome.usdk.api.uSDKUMeshPairStateAndList;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * The result reaches the caller through onResult from an SDK callback, not as a return value of
 * execute, so execute can return before any result exists.
 */
public class GetDeviceUMeshPairList extends UpPluginAction {
    public static final String ACTION = "getDeviceUMeshPairList";
    public static final String NAME
            = "com.galdarix.uhome.uplus.plugin.usdkplugin.action.meshPair.GetDeviceUMeshPairList";
    public GetDeviceUMeshPairList(PluginPlatform platform) {
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String service, JSONObject args, Activity activity) {
        super.execute(service, args, activity);
        UsdkPluginLog.logger().info("getDeviceUMeshPairList");
        try {
            String deviceId = JsonHelper.optString(args, "deviceId");
            UsdkPluginLog.logger().info("getDeviceUMeshPairList deviceId {}", deviceId);

            // The device comes from the plugin's DeviceManager; a null here means it knows no
            // device for this id, which the else branch reports as PARAM_ERROR.
            uSDKDevice device = DeviceManager.getInstance().getUsdkDevice(deviceId);
            UsdkPluginLog.logger().info("getDeviceUMeshPairList device {}", device);

            if (device != null) {
                // The request is asynchronous: execute returns right after this call, and the
                // caller hears back later from onSuccess or onFailure on this anonymous callback.
                device.getDeviceUMeshPairStateAndList(new ICallback<uSDKUMeshPairStateAndList>() {
                    @Override
                    public void onSuccess(uSDKUMeshPairStateAndList uSDKUMeshPairStateAndList) {
                        try {
                            UsdkPluginLog.logger().info("getDeviceUMeshPairList result {}", uSDKUMeshPairStateAndList);
                            if (uSDKUMeshPairStateAndList != null) {
                                JSONObject deviceRetJObj = new JSONObject();
                                JSONArray pairInfoJArray = new JSONArray();
                                // For example, a state s with two listed devices becomes
                                // {"pairState": s, "MeshPairInfo": [{"devId", "devMac", "typeId"},
                                // {...}]}, one array entry per non-null list item.
                                deviceRetJObj.put("pairState", uSDKUMeshPairStateAndList.getPairState());
                                List<uSDKUMeshPairDeviceInfo> meshPairInfos = uSDKUMeshPairStateAndList.getList();
                                for (uSDKUMeshPairDeviceInfo uSDKUMeshPairDeviceInfo : meshPairInfos) {
                                    // Null entries in the SDK list are skipped, so the array can
                                    // be shorter than the list; an empty list gives an empty
                                    // "MeshPairInfo" array.
                                    if(uSDKUMeshPairDeviceInfo == null){
                                        continue;
                                    }
                                    JSONObject pairInfoJson = new JSONObject();

                                    // These keys match the devId, devMac and typeId fields that
                                    // RemoveDeviceUMeshPair and StartDeviceUMeshPair read from
                                    // "pairDevInfo", so an entry from this array can be sent back
                                    // to them as it is.
                                    pairInfoJson.put("devId", uSDKUMeshPairDeviceInfo.getDeviceId());
                                    pairInfoJson.put("devMac", uSDKUMeshPairDeviceInfo.getMac());
                                    pairInfoJson.put("typeId", uSDKUMeshPairDeviceInfo.getTypeId());
                                    pairInfoJArray.put(pairInfoJson);
                                    UsdkPluginLog.logger().info("getDeviceUMeshPairList pairInfoJson {}", pairInfoJson);
                                }
                                deviceRetJObj.put("MeshPairInfo", pairInfoJArray);
                                UsdkPluginLog.logger().info("getDeviceUMeshPairList result {}", deviceRetJObj);
                                onResult(ResultUtil
                                        .createJsonResult(PluginError.SUCCESS.getErrorCode(), PluginError.SUCCESS.getName(), deviceRetJObj));
                            }
                        } catch (Exception e) {
                            // A failure while building the JSON inside the callback is reported as
                            // EXCEPTION with an empty object as data, unlike the outer catch,
                            // which sends the exception text.
                            e.printStackTrace();
                            onResult(ResultUtil
                                    .createJsonResult(PluginError.EXCEPTION.getErrorCode(), PluginError.EXCEPTION.getName(), new JSONObject()));
                        }
                    }
                    @Override
                    public void onFailure(uSDKError uSDKError) {
                        UsdkPluginLog.logger().info("getDeviceUMeshPairList onFailure uSDKError {}", uSDKError);
                        // USDK_ERROR is the fallback when the SDK passes no error object;
                        // otherwise the SDK's numeric code is turned into a string, so both paths
                        // give createJsonResult a String code.
                        String errorCode = PluginError.USDK_ERROR.getErrorCode();
                        String errorName = PluginError.USDK_ERROR.getName();
                        if (null != uSDKError) {
                            errorCode = String.valueOf(uSDKError.getCode());
                            errorName = uSDKError.getDescription();
                        }
                        onResult(ResultUtil.createJsonResult(errorCode, errorName, new JSONObject()));
                    }
                });
            } else {
                onResult(ResultUtil
                        .createJsonResult(PluginError.PARAM_ERROR.getErrorCode(), PluginError.PARAM_ERROR.getName(), new JSONObject()));
            }

        } catch (Exception e) {
            e.printStackTrace();
            // This catch only covers work done on the calling thread before the callback is
            // registered; exceptions inside onSuccess are handled by the inner catch.
            onResult(ResultUtil
                        .createJsonResult(PluginError.EXCEPTION.getErrorCode(), PluginError.EXCEPTION.getName(), e.toString()));
        }
    }
}
