/*
 * Lets a caller subscribe to network connect and disconnect changes and forwards each change as a
 * JSON event. execute reads the event name from the arguments and subscribes this action under it.
 * Only on a new subscription does it register the action with the network-config provider, and the
 * caller gets success either way. The provider later calls onNetworkStatusChange, which builds a
 * payload and pushes it through doChange to the subscribed event.
 */
package com.galdarix.uhome.uplus.upnetworkconfigplugin.plugin.action;

import android.app.Activity;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.CellInfo;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.NetworkBaseInfo;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.WiFiInfo;
import com.galdarix.uhome.uplus.upnetworkconfigplugin.plugin.UpNetworkConfigPluginManager;
import com.galdarix.uhome.uplus.upnetworkconfigplugin.plugin.adapter.CellInfoToJSONObjectAdapter;
import com.galdarix.uhome.uplus.upnetworkconfigplugin.plugin.adapter.WiFiInfoToJSONObjectAdapter;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.protocol.OnNetworkConnectChangeListener;
import com.galdarix.uhome.uplus.upnetworkconfigplugin.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AddNetworkConnectChangeListenerAction extends UpNetworkConfigPluginAction implements OnNetworkConnectChangeListener {
    public static final String ACTION_NAME = "AddNetworkConnectChangeListenerForNetworkConfigPlugin";

    public AddNetworkConnectChangeListenerAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public void execute(String action, JSONObject arguments, Activity context) {
        super.execute(action, arguments, context);
        Log.logger().debug("AddNetworkConnectChangeListenerAction execute param is {}", arguments);
        String eventName = parseAndSetEventName(arguments);
        Log.logger().info("action = {} eventName = {}", getAction(), eventName);
        // A missing or empty event name replies with 900003 and subscribes nothing.
        if (TextUtils.isEmpty(eventName)) {
            invokeFailureResult("900003", "参数错误");
            return;
        }
        // When the subscriber manager or its referent is null, nothing is subscribed and no result
        // is sent at all.
        if (subscriberManager != null && subscriberManager.get() != null) {
            // The action is added to the provider only when subscribeEvent returns true; the
            // success reply is sent in both cases.
            boolean status = subscriberManager.get().subscribeEvent(eventName, this);
            if (status) {
                UpNetworkConfigPluginManager.getInstance().getNetworkConfigProvider().addNetworkConnectChangeListener(this);
            }
            invokeSuccessResult(null);
        }
    }

    @Override
    public String getAction() {
        return ACTION_NAME;
    }


    @Override
    public void onNetworkStatusChange(boolean isConnect, NetworkBaseInfo networkBaseInfo) {
        Log.logger().debug("onNetworkStatusChange :: isConnect = {},  networkBaseInfo = {}", isConnect, networkBaseInfo);
        // The payload always has isConnect. It carries wiFiInfo for a WiFiInfo, cellInfo for a
        // CellInfo, and neither for any other type or null. For example, a disconnect with null
        // info sends {"isConnect":false}.
        JSONObject data = new JSONObject();
        try {
            data.put("isConnect", isConnect);
            if (networkBaseInfo instanceof WiFiInfo) {
                WiFiInfo wifi = (WiFiInfo) networkBaseInfo;
                data.put("wiFiInfo", WiFiInfoToJSONObjectAdapter.execute(wifi));
            } else if (networkBaseInfo instanceof CellInfo) {
                CellInfo cellInfo = (CellInfo) networkBaseInfo;
                data.put("cellInfo", CellInfoToJSONObjectAdapter.execute(cellInfo));
            }
            // A JSONException from any put skips doChange, so that change is only logged and never
            // reaches the subscriber.
            doChange(createChangedData(getEventName(), data));
        } catch (JSONException e) {
            Log.logger().error("Cannot deviceToNebulaJsonInfo UpDevice into json object.", e);
        }
    }

    @Override
    public boolean isListener() {
        return true;
    }
}
