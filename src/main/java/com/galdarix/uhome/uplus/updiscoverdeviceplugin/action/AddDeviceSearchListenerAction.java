/*
 * Handles the request to add a listener, and the action object then serves as the discovery
 * listener itself. execute reads the event name and rejects an empty one with code 900003. It
 * subscribes this object under that name and registers it with the provider only when
 * subscribeEvent returns true. Later provider callbacks for an added, removed or updated device
 * each build an event object holding an eventType string and the converted device info. That
 * object is pushed through doChange under the event name stored during execute.
 */
package com.galdarix.uhome.uplus.updiscoverdeviceplugin.action;

import android.app.Activity;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.updiscoverdevice.DeviceSearchListener;
import com.galdarix.uhome.uplus.updiscoverdevice.model.DiscoverDevInfo;
import com.galdarix.uhome.uplus.updiscoverdeviceplugin.UpDiscoverDevicePluginManager;
import com.galdarix.uhome.uplus.updiscoverdeviceplugin.adapter.DiscoverDevInfoAdapter;
import com.galdarix.uhome.uplus.updiscoverdeviceplugin.log.UpDiscoverDevicePluginLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * eventData:
 * {"eventType":"didFindNewDevice","discoverDevInfo":{}}
 */
public class AddDeviceSearchListenerAction extends UpDiscoverDevicePluginAction implements DeviceSearchListener {

    /**
     * UpDiscoverPluginRegister registers this action under this constant.
     */
    public static final String ACTION_NAME = "AddListenerForDiscoverPlugin";

    public static final String EVENT_TYPE_ADD = "didFindNewDevice";
    public static final String EVENT_TYPE_REMOVE = "didRemoveDevice";
    public static final String EVENT_TYPE_UPDATE = "didUpdateDevice";

    public AddDeviceSearchListenerAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public void execute(String action, JSONObject jsonObject, Activity activity) {
        super.execute(action, jsonObject, activity);

        UpDiscoverDevicePluginLog.logger().debug("AddDeviceSearchListenerAction execute param is {}", jsonObject);

        String eventName = parseAndSetEventName(jsonObject);

        UpDiscoverDevicePluginLog.logger().info("action = {} eventName = {}", getAction(), eventName);

        if (TextUtils.isEmpty(eventName)) {
            invokeFailureResult("900003", "\u975e\u6cd5\u53c2\u6570\u9519\u8bef");
            return;
        }

        // If the subscriber holder or the object it refers to is null, no result of any kind is
        // sent back to the caller.
        if (null != subscriberManager && null != subscriberManager.get()) {
            // The listener is added to the provider only on a true return, yet success is reported
            // either way.
            if (subscriberManager.get().subscribeEvent(eventName, this)) {
                UpDiscoverDevicePluginManager.getInstance().getDiscoverDeviceProvider().addDeviceSearchListener(this);
            }

            invokeSuccessResult(null);
        }
    }

    @Override
    public String getAction() {
        return ACTION_NAME;
    }

    @Override
    public void onDeviceAdd(DiscoverDevInfo discoverDevInfo) {
        UpDiscoverDevicePluginLog.logger().error("onDeviceAdd :: {}", discoverDevInfo.toString());
        doDeviceChange(EVENT_TYPE_ADD, discoverDevInfo);
    }

    @Override
    public void onDeviceRemove(DiscoverDevInfo discoverDevInfo) {
        UpDiscoverDevicePluginLog.logger().error("onDeviceRemove :: {}", discoverDevInfo.toString());
        doDeviceChange(EVENT_TYPE_REMOVE, discoverDevInfo);
    }

    @Override
    public void onDeviceUpdate(DiscoverDevInfo discoverDevInfo) {
        UpDiscoverDevicePluginLog.logger().error("onDeviceUpdate :: {}", discoverDevInfo.toString());
        doDeviceChange(EVENT_TYPE_UPDATE, discoverDevInfo);
    }


    /**
     * If a put throws JSONException, the error is logged and the partly filled eventData is still
     * delivered.
     */
    private void doDeviceChange(String eventType,DiscoverDevInfo discoverDevInfo) {
        JSONObject eventData = new JSONObject();
        try {
            eventData.put("eventType", eventType);
            eventData.put("discoverDevInfo", DiscoverDevInfoAdapter.execute(discoverDevInfo));
        } catch (JSONException e) {
            UpDiscoverDevicePluginLog.logger().error("Cannot deviceToNebulaJsonInfo UpDevice into json object.", e);
        }
        // getEventName() returns the name that parseAndSetEventName stored in execute, so
        // callbacks use the name this object was subscribed under.
        doChange(createChangedData(getEventName(),eventData));
    }



    /**
     * Returning true marks this action as a listener that keeps getting changes after execute
     * returns.
     */
    @Override
    public boolean isListener() {
        return true;
    }
}
