/*
 * Binds a device over BLE. execute validates deviceId and the bleBindInfo object, parses
 * routerInfo and the optional nfcInfo with Gson, and checks the event name. It then starts
 * BindManager.bindDeviceByBLE with itself as the BindCallback. The manager drives the callbacks:
 * onEvent streams progress as change events, while onSuccess and onFailure send the final result
 * through the base-class helpers. Each validation failure returns 900003 with a null payload,
 * which the base class turns into an empty deviceId.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.action;

import android.app.Activity;
import android.text.TextUtils;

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

/**
 * 蓝牙绑定action
 */
public class BindDeviceByBLEAction extends BindDeviceBaseAction implements BindCallback {

    public static final String NAME = "com.galdarix.uhome.uplus.plugin.usdkplugin.action.BindDeviceByBLEAction";

    public static final String ACTION = "bindDeviceByBLE";

    /**
     * js端传递的deviceId
     */
    private static final String DEVICE_ID = "deviceId";

    /**
     * js端传递的bind参数，(nfcInfo, routerInfo)
     */
    private static final String BLE_BIND_INFO = "bleBindInfo";

    /**
     * js端传递的nfcInfo参数
     */
    private static final String NFC_INFO = "nfcInfo";

    /**
     * js端传递的routerInfo参数
     */
    private static final String ROUTER_INFO = "routerInfo";

    /**
     * js端传递的timeout参数
     */
    private static final String TIMEOUT = "timeout";

    public BindDeviceByBLEAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public boolean isListener() {
        return true;
    }

    @Override
    public void execute(String action, JSONObject arguments, Activity context) {
        super.execute(action, arguments, context);
        UsdkPluginLog.logger().debug("bindDeviceByBLEAction execute param is {}", arguments);

        // These defaults hold if parsing stops early. timeout starts at 30, which is also the
        // fallback when bleBindInfo has no usable timeout.
        String deviceId = "";
        RouterInfo routerInfo = null;
        NFCInfo nfcInfo = null;
        int timeout = 30;

        try {
            // optString does not throw, so a missing deviceId becomes an empty string and is
            // rejected by the check below.
            deviceId = arguments.optString(DEVICE_ID, "");

            JSONObject bleBindInfoObject = arguments.optJSONObject(BLE_BIND_INFO);
            if(bleBindInfoObject == null) {
                invokeFailureResult("900003", "非法参数错误", null);
                return;
            }
            UsdkPluginLog.logger().debug("bindDeviceByBLEAction execute bleBindInfo is {}", bleBindInfoObject);

            routerInfo = getRouterInfo(bleBindInfoObject);
            nfcInfo = getNFCInfo(bleBindInfoObject);
            timeout = bleBindInfoObject.optInt(TIMEOUT, 30);
        } catch (RuntimeException e) {
            // Catches runtime errors during parsing, such as Gson failing to map routerInfo or
            // nfcInfo onto its class.
            e.printStackTrace();
            invokeFailureResult("900003", "非法参数错误", null);
            return;
        }
        UsdkPluginLog.logger().debug("bindDeviceByBLEAction execute routerInfo is {}, nfcInfo is {}, timeout is {}", routerInfo, nfcInfo, timeout);

        // nfcInfo may be null; only deviceId and routerInfo are required.
        if(deviceId.isEmpty() || routerInfo == null){
            UsdkPluginLog.logger().info("bindDeviceByBLEAction deviceId or routerInfo is empty");
            invokeFailureResult("900003", "非法参数错误", null);
            return;
        }

        // onEvent names its events with getEventName. If parseAndSetEventName returns an empty
        // name, the bind stops here with 900003.
        String eventName = parseAndSetEventName(arguments);
        UsdkPluginLog.logger().info("bindDeviceByBLEAction action = {} eventName = {}", this.getAction(), eventName);
        if (TextUtils.isEmpty(eventName)) {
            invokeFailureResult("900003", "非法参数错误", null);
            return;
        }
        // Passes this as the callback, so the result arrives later through onSuccess or onFailure
        // and progress arrives through onEvent.
        BindManager.getInstance().bindDeviceByBLE(deviceId, routerInfo, nfcInfo, timeout, this);
    }

    /**
     * Gson serialises the whole BindResult, and the JSON is parsed again into a JSONObject to
     * become the success payload.
     */
    @Override
    public void onSuccess(BindResult bindResult) {
        UsdkPluginLog.logger().debug("BindDeviceByBLEAction onSuccess :: deviceId = {}, uplusId = {}",
                bindResult.getDeviceId(), bindResult.getTypeId());

        try{
            JSONObject responseJSONObject = new JSONObject(new Gson().toJson(bindResult));
            invokeSuccessResult(responseJSONObject);
        }catch (Exception ignored){
            ignored.printStackTrace();
        }
    }

    /**
     * A non-empty device id is returned as {"deviceId": id}. A null or empty id passes null, and
     * the base class fills in an empty deviceId.
     */
    @Override
    public void onFailure(BindResult bindResult) {
        UsdkPluginLog.logger().error("BindDeviceByBLEAction onFailure :: retCode = {}, retInfo = {}",
                bindResult.getRetCode(), bindResult.getRetInfo());

        try {
            String deviceId = bindResult.getDeviceId();
            if(deviceId != null && !deviceId.isEmpty()){
                JSONObject retData = new JSONObject();
                retData.put(DEVICE_ID, deviceId);
                invokeFailureResult(bindResult.getRetCode(), bindResult.getRetInfo(), retData);
            }else {
                invokeFailureResult(bindResult.getRetCode(), bindResult.getRetInfo(), null);
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Each progress string is wrapped as {"bindEvent": value} and sent through doChange under the
     * name from getEventName.
     */
    @Override
    public void onEvent(String bindEvent) {
        UsdkPluginLog.logger().debug("BindDeviceByBLEAction onBindEvent :: bindEvent = {}", bindEvent);
        JSONObject data = new JSONObject();
        try{
            data.put("bindEvent", bindEvent);
            doChange(createChangedData(getEventName(), data));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when routerInfo is missing or is not an object, which execute then rejects.
     * Otherwise Gson maps its fields onto RouterInfo.
     */
    private RouterInfo getRouterInfo(JSONObject bleBindInfoObject) {
        RouterInfo routerInfo = null;
        JSONObject routerInfoObject = bleBindInfoObject.optJSONObject(ROUTER_INFO);
        if (routerInfoObject != null) {
            routerInfo = new Gson().fromJson(routerInfoObject.toString(), RouterInfo.class);
        }
        return routerInfo;
    }

    /**
     * Works like getRouterInfo, but a null result is allowed and is passed to the manager
     * unchanged.
     */
    private NFCInfo getNFCInfo(JSONObject bleBindInfoObject) {
        NFCInfo nfcInfo = null;
        JSONObject nfcInfoObject = bleBindInfoObject.optJSONObject(NFC_INFO);
        if (nfcInfoObject != null) {
            nfcInfo = new Gson().fromJson(nfcInfoObject.toString(), NFCInfo.class);
        }
        return nfcInfo;
    }
}
