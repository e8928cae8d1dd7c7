/*
 * Starts a Bluetooth LE scan for an event name chosen by the caller and streams each found device
 * as an event. execute stores the event name as listenerId, subscribes under it, and starts the
 * scan only on a new subscription; the success reply for that path comes from onStartScan. Each
 * onSuccess wraps the BleInfo under "bleInfo" and sends it through doChange. onFailure replies
 * with the provider's error and drops the subscription.
 */
package com.galdarix.uhome.uplus.upnetworkconfigplugin.plugin.action;

import android.app.Activity;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.BleInfo;
import com.galdarix.uhome.uplus.upnetworkconfigplugin.plugin.UpNetworkConfigPluginManager;
import com.galdarix.uhome.uplus.upnetworkconfigplugin.plugin.adapter.BleInfoToJSONObjectAdapter;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.protocol.OnScanCallback;
import com.galdarix.uhome.uplus.upnetworkconfigplugin.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class StartBleScanAction extends UpNetworkConfigPluginAction implements OnScanCallback {
    public static final String ACTION_NAME = "StartBleScanForNetworkConfigPlugin";
    /**
     * This is the event name from the most recent execute. onFailure unsubscribes by this name.
     */
    private String listenerId;

    public StartBleScanAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public void execute(String action, JSONObject arguments, Activity context) {
        super.execute(action, arguments, context);
        Log.logger().debug("StartScanAction execute param is {}", arguments);
        String eventName = parseAndSetEventName(arguments);
        listenerId = eventName;
        Log.logger().info("StartScanAction action = {} eventName = {}", getAction(), eventName);
        if (TextUtils.isEmpty(eventName)) {
            invokeFailureResult("900003", "参数错误");
            return;
        }
        // When there is no subscriber manager, execute returns without sending any reply.
        if (subscriberManager == null || subscriberManager.get() == null) {
            return;
        }
        boolean status = subscriberManager.get().subscribeEvent(listenerId, this);
        // The scan starts only after a new subscription, so results have a listener to reach.
        // A repeated subscription joins the scan already started under that event name.
        if (status) {
            // No reply is sent here. The caller's result arrives later through onStartScan or
            // onFailure.
            UpNetworkConfigPluginManager.getInstance().getNetworkConfigProvider().startBleScan(this);
        } else {
            invokeSuccessResult(null);
        }
    }

    @Override
    public String getAction() {
        return ACTION_NAME;
    }


    @Override
    public void onSuccess(BleInfo bleInfo) {
        JSONObject data = new JSONObject();
        // If the adapter throws, the event is still sent, with the data object left empty.
        try {
            data.put("bleInfo", BleInfoToJSONObjectAdapter.execute(bleInfo));
        } catch (JSONException e) {
            Log.logger().error("Cannot into json object.", e);
        }
        doChange(createChangedData(getEventName(), data));
    }

    @Override
    public void onFailure(String errorCode, String errorMessage) {
        invokeFailureResult(errorCode, errorMessage);
        if (subscriberManager.get() != null) {
            subscriberManager.get().unsubscribeEvent(listenerId);
        }
    }

    @Override
    public void onStartScan() {
        invokeSuccessResult(null);
    }

    @Override
    public boolean isListener() {
        return true;
    }
}
