/*
 * Starts a bind from a QR code string taken from a JSON request and relays the result to the
 * plugin caller. execute reads the code and the timeout, and requires an event name; without one
 * it fails at once with 900003 and never calls the provider. Otherwise this object is the
 * provider's BindCallback. Success is sent as the Gson-serialized BindSuccess, and failure as the
 * provider's retCode and retInfo. Bind progress events received here are not passed on to the
 * caller.
 */
package com.galdarix.uhome.uplus.upbindconfigplugin.plugin.action;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.upbindconfigplugin.Log;
import com.galdarix.uhome.uplus.upbindconfigplugin.callback.BindCallback;
import com.galdarix.uhome.uplus.upbindconfigplugin.model.BindFailure;
import com.galdarix.uhome.uplus.upbindconfigplugin.model.BindSuccess;
import com.galdarix.uhome.uplus.upbindconfigplugin.plugin.UpBindConfigPluginManager;

import org.json.JSONObject;

public class BindDeviceByQRCodeAction extends UpBindConfigPluginAction implements BindCallback {
    public static final String ACTION_NAME = "BindDeviceByQRCodeForBindConfigPlugin";

    private static final String QR_CODE = "qrCode";
    private static final String TIMEOUT_INTERVAL = "timeoutInterval";

    public BindDeviceByQRCodeAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public void execute(String action, JSONObject jsonParams, Activity activity) {
        super.execute(action,jsonParams,activity);
        Log.logger().debug("BindDeviceByQRCodeAction execute param is {}", jsonParams);
        String qrCode = null;
        try {
            // optString returns the text form of any value, so a numeric qrCode arrives as its
            // digits. A missing or JSON null key leaves qrCode null.
            qrCode = jsonParams.has(QR_CODE) && !jsonParams.isNull(QR_CODE) ? jsonParams.optString(QR_CODE) : null;
        }catch (Exception e){
            e.printStackTrace();
        }
        // A missing or non-numeric timeoutInterval becomes 0 and is passed on as that.
        final int timeoutInterval = jsonParams.optInt(TIMEOUT_INTERVAL);
        String eventName = parseAndSetEventName(jsonParams);
        Log.logger().info("action = {} eventName = {}", getAction(), eventName);
        // The event name is checked after parsing but before the provider call, so a request
        // without one fails with 900003 and starts no bind.
        if (TextUtils.isEmpty(eventName)) {
            invokeFailureResult("900003", "非法参数错误");
            return;
        }
        UpBindConfigPluginManager.getInstance().getBindConfigProvider().bindDeviceByQRCode(qrCode,timeoutInterval,this);
    }

    @Override
    public String getAction() {
        return ACTION_NAME;
    }

    @Override
    public void onSuccess(BindSuccess bindSuccess) {
        Log.logger().debug("BindDeviceByQRCodeAction onSuccess :: deviceId = {}, uplusId = {}", bindSuccess.getDeviceId(), bindSuccess.getUplusId());
        try {
            // Gson output is reparsed into a JSONObject. Any exception is only printed, so the
            // caller then gets no success result.
            invokeSuccessResult(new JSONObject(new Gson().toJson(bindSuccess)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(BindFailure bindFailure) {
        Log.logger().debug("BindDeviceByQRCodeAction onFailure :: retCode = {}, retInfo = {}", bindFailure.getRetCode(), bindFailure.getRetInfo());
        // The failure code and message are passed straight through from the provider.
        invokeFailureResult(bindFailure.getRetCode(),bindFailure.getRetInfo());
    }

    @Override
    public boolean isListener() {
        return true;
    }

    @Override
    public void onEvent(String bindEvent) {
    }
}
