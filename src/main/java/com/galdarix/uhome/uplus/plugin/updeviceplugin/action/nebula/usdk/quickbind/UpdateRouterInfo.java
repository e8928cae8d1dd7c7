/*
 * Moves an SDK device to another router and reports each step while it does. call builds an
 * UpRouterInfo from the routerInfo object in the call's data and starts updateRouterSsId. Each
 * progress callback is pushed as a change under the action's event name. Success emits the device
 * itself, and handleResult turns it into {deviceId, uplusId}. isListener answers true, in line
 * with these progress changes.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk.quickbind;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.exception.UpDeviceException;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceHelper;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UpRouterInfo;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UpUpdateProgress;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UpUpdateRouterSsIdCallBack;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkErrorDelegate;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpPluginDeviceParam;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpPluginDeviceParam.QuickBindNotifyAttrKey;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk.CallUsdkDeviceAction;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.util.Log;

import io.reactivex.Observable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Moves the device SDK's device of "deviceId" to the router of "routerInfo" ({ssid, password,
 * bssid}): each step is pushed as a change of the call's event name ({deviceId, updateProgress}),
 * the moved device is answered as {deviceId, uplusId}.
 */
public class UpdateRouterInfo extends CallUsdkDeviceAction<UsdkDeviceDelegate> {

    public final static String NAME = "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk.quickbind.UpdateRouterInfo";
    public static final String ACTION = UpPluginDeviceParam.QuickBindFunction.UPDATE_ROUTER_INFO;

    private CallInterface<UsdkDeviceDelegate> call = new CallInterface<UsdkDeviceDelegate>() {
        @Override
        public Observable<UpDeviceResult<UsdkDeviceDelegate>> call(UsdkDeviceDelegate device, JSONObject data) {
            // optJSONObject gives null when the key is absent or not an object. Either case
            // becomes an error inside the returned Observable, not an exception thrown from call.
            JSONObject routerInfoJson = data.optJSONObject(QuickBindNotifyAttrKey.KEY_BIND_ROUTERINFO);
            if (routerInfoJson == null) {
                return Observable.error(getArgumentException(data));
            }
            UpRouterInfo routerInfo = new UpRouterInfo();
            // The fields are not validated; the SDK receives whatever JsonUtil.optString yields
            // for each one.
            routerInfo.setSsId(JsonUtil.optString(routerInfoJson, "ssid"));
            routerInfo.setPassword(JsonUtil.optString(routerInfoJson, "password"));
            routerInfo.setBssId(JsonUtil.optString(routerInfoJson, "bssid"));
            // The password is written as asterisks so it stays out of the log; ssid and bssid are
            // logged as given.
            Log.logger().info("UpdateRouterInfo deviceId = {}, ssid = {}, bssid = {}, password = ******",
                    device.getDeviceId(), routerInfo.getSsId(), routerInfo.getBssId());
            return Observable.create(emitter -> device.updateRouterSsId(routerInfo, new UpUpdateRouterSsIdCallBack() {
                @Override
                public void updateSsIdProgress(UpUpdateProgress progress) {
                    // A new object is built for each step, so no earlier progress leaks into a
                    // later change.
                    JSONObject progressJson = new JSONObject();
                    try {
                        progressJson.put(QuickBindNotifyAttrKey.KEY_RETURN_BIND_DEVICEID, device.getDeviceId());
                        progressJson.put(QuickBindNotifyAttrKey.KEY_RETURN_ROUTER_INFO_PROGRESS, progress.getStateDescription());
                    } catch (JSONException e) {
                        // A failed put is only logged, and the change below is still sent.
                        Log.logger().warn("UpdateRouterInfo progress", e);
                    }
                    // Progress reaches the page as a change, not through the emitter, so the
                    // Observable still yields exactly one value.
                    doChange(createChangedData(getEventName(), progressJson));
                }

                @Override
                public void onSuccess(Integer result) {
                    emitter.onNext(new UpDeviceResult<>(UpDeviceResult.ErrorCode.SUCCESS, device));
                    emitter.onComplete();
                }

                @Override
                public void onFailure(UsdkErrorDelegate error) {
                    // WifiDeviceHelper converts the SDK error, so the failure arrives as an
                    // UpDeviceException.
                    emitter.onError(new UpDeviceException(WifiDeviceHelper.parseUsdkError(error)));
                }
            }));
        }

        @Override
        public void handleResult(UsdkDeviceDelegate device) throws JSONException {
            JSONObject result = new JSONObject();
            result.put(QuickBindNotifyAttrKey.KEY_RETURN_BIND_DEVICEID, device.getDeviceId());
            // If getUplusId returns null, put removes the key, and the answer holds only deviceId.
            result.put(QuickBindNotifyAttrKey.KEY_RETURN_ROUTER_INFO_UPLUSID, device.getUplusId());
            invokeSuccessResult(result);
        }
    };

    public UpdateRouterInfo(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
        this.setCallInterface(this.call);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public boolean isListener() {
        // Marks this action as a listener, matching the progress changes that call sends before
        // the final answer.
        return true;
    }
}
