/*
 * Checks reachability with a ping run off the calling thread and returns {"isOnlinePing": ...}. It
 * records a tracking event before the ping is queued.
 */
package com.galdarix.uhome.uplus.plugin.upnetworkplugin.action;

import android.app.Activity;
import android.os.AsyncTask;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upnetworkplugin.UpNetworkPluginManager;
import com.galdarix.uhome.uplus.plugin.upnetworkplugin.UpPluginNetworkHelper;
import com.galdarix.uhome.uplus.plugin.upnetworkplugin.log.Log;

import org.json.JSONObject;

public class UpOnLinePingAction extends UpNetworkPluginAction {
    private static final String TAG = UpOnLinePingAction.class.getSimpleName();
    public static final String ACTION = "isOnlinePingForNetwork";

    public UpOnLinePingAction(PluginPlatform nativePlatform) {
        super(nativePlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String platform, JSONObject params, Activity activity) {
        super.execute(platform, params, activity);
        Log.logger().error(TAG + "  UpOnLinePingAction execute");
        UpNetworkPluginManager.getInstance().getUpPluginNetworkHelper().gioTrace("MB19494","智家-手机断网查询接口调用");
        // The shared serial executor runs queued tasks one at a time, so a slow ping delays later
        // ones. The result callback then runs on that background thread, not on the caller's.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            boolean isOnlinePing = false;
            try {
                isOnlinePing = UpPluginNetworkHelper.pingIpAddress();
            } catch (Exception e) {
                Log.logger().error(TAG + "  UpOnLinePingAction IOException: " + e.getMessage());
                // A thrown ping reports failure with the exception message. Returning here means
                // no success result follows.
                invokeFailResult(e.getMessage(), null);
                return;
            }
            JSONObject ret = new JSONObject();
            try {
                ret.put("isOnlinePing", isOnlinePing);
            } catch (Exception e) {
                Log.logger().error(TAG + "  UpOnLinePingAction Exception: " + e.getMessage());
            }
            Log.logger().error(TAG + "  UpOnLinePingAction result: " + ret.toString());
            // A put failure only logs, so success can still carry an empty object.
            onResult(createSuccessResult(ret));
        });
    }


}
