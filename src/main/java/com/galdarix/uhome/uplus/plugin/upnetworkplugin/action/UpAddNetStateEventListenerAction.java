/*
 * Subscribes a caller-keyed network-change event and, only when that subscription succeeds,
 * registers a listener with the shared network helper. The listener turns every connectivity
 * change into a "NetworkChanged" payload. It is kept in a field so release can unregister it. The
 * remove action finds the same listener through the subscriber manager under the matching
 * "NetworkChanged_" key.
 */
package com.galdarix.uhome.uplus.plugin.upnetworkplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upnetworkplugin.UpNetworkPluginManager;
import com.galdarix.uhome.uplus.plugin.upnetworkplugin.UpPluginNetworkHelper;
import com.galdarix.uhome.uplus.plugin.upnetworkplugin.log.Log;
import com.galdarix.uhome.uplus.plugin.upnetworkplugin.model.NetworkType;

import org.json.JSONObject;

public class UpAddNetStateEventListenerAction extends UpNetworkPluginAction {

    private static final String TAG = UpAddNetStateEventListenerAction.class.getSimpleName();
    public static final String ACTION = "addNetStateEventListenerForNetwork";

    /**
     * Saved here so release can reach the application context that was used when the listener was
     * registered.
     */
    private Activity activity;

    /**
     * Stays null when the manager is missing or the subscription fails, so release then skips
     * unregistering.
     */
    private UpPluginNetworkHelper.NetStateChangeListener listener;
    public UpAddNetStateEventListenerAction(PluginPlatform nativePlatform) {
        super(nativePlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String platform, JSONObject params, Activity activity) {
        super.execute(platform, params, activity);
        String key = getKey(params);
        Log.logger().info(TAG + " UpAddNetStateEventListenerAction key= " + key);
        this.activity = activity;
        if (subscriberManager != null && subscriberManager.get() != null) {
            // Joins the fixed prefix and the caller key, e.g. key "a1" gives "NetworkChanged_a1".
            // The remove action builds the same string to find this subscription.
            final String eventKey = "NetworkChanged_" + key;

            listener = new UpPluginNetworkHelper.NetStateChangeListener() {
                @Override
                public void onNetConnected(NetworkType networkType) {

                    // Every type except NETWORK_NO counts as connected, so a change between two
                    // connected types is still reported as online.
                    boolean connected = !networkType.name().equals(NetworkType.NETWORK_NO.name());
                    JSONObject data = new JSONObject();
                    try {
                        data.put("retCode", "000000");
                        data.put("retInfo", connected ? "网络已连接": "网络已断开");
                        // Flutter callers get retData as an object such as {"isOnline": true}.
                        // Other platforms get the plain string "online" or "offline".
                        if (PluginPlatform.Flutter == getPluginPlatform()) {
                            JSONObject retData = new JSONObject();
                            retData.put("isOnline", connected);
                            data.put("retData", retData);
                        } else {
                            data.put("retData",  connected ? "online" : "offline" );
                        }
                    }catch (Exception e){
                        Log.logger().error(TAG + "  UpAddNetStateEventListenerAction onNetConnected Exception: " + e.getMessage());
                    }
                    // Sent even when a put threw, so the payload can lack the fields after the
                    // failing one.
                    onChanged(createChangedData("NetworkChanged", data));
                }
            };
            if(subscriberManager.get().subscribeEvent(eventKey, listener)){
                UpNetworkPluginManager.getInstance().getUpPluginNetworkHelper().registerNetStateChange(activity.getApplicationContext(), listener);
            }else{// 订阅失败时不注册监听
                listener = null;
            }
            // Success is reported even when the subscription failed and no listener was
            // registered.
            onResult(createSuccessResult(null));
        } else {
            invokeFailResult("UpPluginSubscriberManager is null", null);
        }
    }

    @Override
    public void release() {
        if (listener!=null) {
            UpNetworkPluginManager.getInstance().getUpPluginNetworkHelper().unregisterNetStateChange(activity.getApplicationContext(), listener);
        }

        super.release();
    }

    @Override
    public boolean isListener() {
        return true;
    }
}
