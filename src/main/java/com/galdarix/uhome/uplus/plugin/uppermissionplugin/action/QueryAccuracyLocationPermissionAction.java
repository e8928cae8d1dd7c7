/*
 * Answers the accuracy-location permission query by starting a location update through
 * LocationFineCompat and reporting whether it succeeded. The callback builds a result object with
 * a fixed name and the granted flag, and hands it to the base action's success path.
 */
package com.galdarix.uhome.uplus.plugin.uppermissionplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.uppermissionplugin.log.UpPermissionPluginLog;
import com.galdarix.uhome.uplus.plugin.uppermissionplugin.util.LocationFineCompat;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 精准定位权限查询接口默认实现
 **/
public class QueryAccuracyLocationPermissionAction extends UpPermissionPluginAction {

    public static final String ACTION = "queryAccuracyLocationPermissionForPlugin";

    public QueryAccuracyLocationPermissionAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public void execute(String action, JSONObject params, Activity activity) {
        super.execute(action, params, activity);
        // Initialised with the application context rather than the activity, and this is done on
        // every execute before the request is made.
        LocationFineCompat.getInstance().init(activity.getApplicationContext());
        // Guards the callback so only its first call reports a result. compareAndSet flips false
        // to true atomically, so a later call, from this or another thread, finds true and does
        // nothing.
        AtomicBoolean executed = new AtomicBoolean(false);
        LocationFineCompat.getInstance().requestLocationUpdatesSafe(isSuccess -> {
            if (executed.compareAndSet(false, true)) {
                JSONObject result = new JSONObject();
                try {
                    result.put("name", "accuracyLocation");
                    result.put("granted", isSuccess);
                    invokeSuccessResult(result);
                } catch (JSONException exception) {
                    // On a JSONException no result is sent back; the error is only logged under
                    // the action name.
                    UpPermissionPluginLog.logger().error("{}: JSONException", QueryAccuracyLocationPermissionAction.ACTION);
                }
            }
        });
    }

    @Override
    public String getAction() {
        return ACTION;
    }
}
