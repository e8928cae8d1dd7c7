/*
 * Starts a SoftAP bind. It reads a "softApBindInfo" object from the arguments, maps its router
 * part and its optional NFC part with Gson, and passes these to BindManager together with the
 * device hotspot SSID, the timeout and the background-timer flag. The class is itself the
 * BindCallback, so BindManager reports back through onSuccess, onFailure and onEvent, which turn
 * results into success or failure replies and progress into change events. The event name is
 * parsed from the arguments before the bind starts and is read back with getEventName in onEvent.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.action;

import android.app.Activity;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.basecore.utils.UpPluginErrors;
import com.google.gson.Gson;
import com.galdarix.uhome.nfc.service.entity.NFCInfo;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.usdkplugin.bind.BindCallback;
import com.galdarix.uhome.uplus.plugin.usdkplugin.bind.BindManager;
import com.galdarix.uhome.uplus.plugin.usdkplugin.model.bind.BindResult;
import com.galdarix.uhome.uplus.plugin.usdkplugin.model.bind.RouterInfo;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.UsdkPluginLog;

import org.json.JSONException;
import org.json.JSONObject;

public class BindDeviceBySoftApAction extends BindDeviceBaseAction implements BindCallback {

    /**
     * Argument key for the device's own hotspot SSID. A missing or empty value fails the call.
     */
    private static final String IOT_SSID = "iotDeviceSSID";
    private static final String ROUTER_INFO = "routerInfo";
    private static final String NFC_INFO = "nfcInfo";
    private static final String DEVICE_ID = "deviceId";
    private static final String TIMEOUT = "timeout";
    /**
     * Argument key for the background-timer flag, which defaults to false.
     */
    private static final String TIME_VALID = "timerValidInBackground";
    private static final String SOFT_AP_BIND_INFO = "softApBindInfo";

    public static final String ACTION = "bindDeviceBySoftAp";
    public static final String NAME = "com.galdarix.uhome.uplus.plugin.usdkplugin.action.BindDeviceBySoftApAction";

    public BindDeviceBySoftApAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public boolean isListener() {
        // Action执行时，有事件回调
        return true;
    }

    @Override
    public void execute(String action, JSONObject args, Activity callbackContext) {
        super.execute(action, args, callbackContext);
        UsdkPluginLog.logger().debug("BindDeviceBySoftApAction execute param is {}", args);

        NFCInfo nfcInfo = null;
        RouterInfo routerInfo = null;
        // The default of 30 is kept when the timeout is absent.
        int timeout = 30;
        String iotSsid = "";
        boolean isTimerValidInBackground = false;
        // If args is null, optJSONObject throws a NullPointerException, which the catch below
        // swallows. routerInfo then stays null, and the check after the block answers
        // ILLEGAL_ARGUMENT.
        try {
            JSONObject softApBindInfo = args.optJSONObject(SOFT_AP_BIND_INFO);
            if (softApBindInfo == null) {
                invokeFailureResult(UpPluginErrors.ExtraCode.ILLEGAL_ARGUMENT, UpPluginErrors.ExtraInfo.ILLEGAL_ARGUMENT, null);
                return;
            }
            JSONObject routerObject = softApBindInfo.optJSONObject(ROUTER_INFO);
            if (routerObject == null) {
                UsdkPluginLog.logger().info("BindDeviceBySoftApAction routerInfo is empty");
                invokeFailureResult(UpPluginErrors.ExtraCode.ILLEGAL_ARGUMENT, UpPluginErrors.ExtraInfo.ILLEGAL_ARGUMENT, null);
                return;
            }
            // The router object is turned back into text so that Gson can map it onto RouterInfo.
            routerInfo = new Gson().fromJson(routerObject.toString(), RouterInfo.class);
            JSONObject nfcObject = softApBindInfo.optJSONObject(NFC_INFO);
            if (nfcObject != null) {
                nfcInfo = new Gson().fromJson(nfcObject.toString(), NFCInfo.class);
            }
            // optInt coerces a numeric string, so "60" gives 60. A value that cannot be read as a
            // number keeps the default of 30.
            timeout = softApBindInfo.optInt(TIMEOUT, timeout);
            iotSsid = softApBindInfo.optString(IOT_SSID,"");
            isTimerValidInBackground = softApBindInfo.optBoolean(TIME_VALID,false);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        // This check also catches the case where a RuntimeException above left routerInfo unset.
        if (routerInfo == null || iotSsid.isEmpty()) {
            UsdkPluginLog.logger().info("BindDeviceBySoftApAction deviceId or routerInfo is empty");
            invokeFailureResult(UpPluginErrors.ExtraCode.ILLEGAL_ARGUMENT, UpPluginErrors.ExtraInfo.ILLEGAL_ARGUMENT, null);
            return;
        }

        String eventName = parseAndSetEventName(args);
        UsdkPluginLog.logger().info("BindDeviceBySoftApAction action = {} eventName = {}", getAction(),
                eventName);
        if (TextUtils.isEmpty(eventName)) {
            invokeFailureResult(UpPluginErrors.ExtraCode.ILLEGAL_ARGUMENT, UpPluginErrors.ExtraInfo.ILLEGAL_ARGUMENT, null);
            return;
        }

        // Passing this object as the callback ties the later onSuccess, onFailure and onEvent
        // calls to this action instance.
        BindManager.getInstance().bindDeviceBySoftAp(iotSsid, routerInfo, nfcInfo, timeout,
                isTimerValidInBackground, this);
    }

    @Override
    public void onSuccess(BindResult bindResult) {
        UsdkPluginLog.logger().debug("BindDeviceBySoftApAction onSuccess :: deviceId = {}, uplusId = {}",
                bindResult.getDeviceId(), bindResult.getTypeId());
        try {
            Gson gson = new Gson();
            // BindResult is serialized to JSON text and parsed into a JSONObject. If either step
            // throws, the exception is only printed and invokeSuccessResult is not reached.
            String result = gson.toJson(bindResult);
            JSONObject jsonObject = new JSONObject(result);
            invokeSuccessResult(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(BindResult bindResult) {
        UsdkPluginLog.logger().error("BindDeviceBySoftApAction onFailure :: retCode = {}, retInfo = {}",
                bindResult.getRetCode(), bindResult.getRetInfo());
        try {
            String deviceId = bindResult.getDeviceId();
            // The device id goes into the failure data only when it is non-empty. Otherwise the
            // failure carries null extra data.
            if (deviceId != null && !deviceId.isEmpty()) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(DEVICE_ID, deviceId);
                invokeFailureResult(bindResult.getRetCode(), bindResult.getRetInfo(), jsonObject);
            } else {
                invokeFailureResult(bindResult.getRetCode(), bindResult.getRetInfo(), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEvent(String bindEvent) {
        UsdkPluginLog.logger().debug("BindDeviceBySoftApAction onBindEvent :: bindEvent = {}", bindEvent);

        JSONObject data = new JSONObject();
        try {
            data.put("bindEvent", bindEvent);
            // Progress is wrapped under the event name stored by parseAndSetEventName in execute.
            JSONObject changedData = createChangedData(getEventName(), data);

            doChange(changedData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
