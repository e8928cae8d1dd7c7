/*
 * Cancels one or more device sharing relations for the current user and reports the outcome to the
 * caller. execute reads the "shareUuids" array and turns it into a string list. A missing or empty
 * array, or an empty list, ends the call with an illegal-argument error, and a missing user ends
 * it with an unknown error. Otherwise the user's cancel call runs, and its callback either turns
 * the result's extra data into the success payload or passes the failure on.
 */
package com.galdarix.uhome.uplus.plugin.upfamily.action.device;

import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.entity.User;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upfamily.action.FamilyPluginBaseAction;
import com.galdarix.uhome.uplus.plugin.upfamily.util.FamilyPluginHelper;
import com.galdarix.uhome.uplus.plugin.upfamily.util.FamilyPluginLogger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CancelDeviceSharingRelationAction extends FamilyPluginBaseAction {
    public static final String ACTION = "cancelDeviceSharingRelationForFamily";

    public CancelDeviceSharingRelationAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public void execute(UpUserDomain userDomain, JSONObject args) throws Exception {
        JSONArray shareUuidArr = getJsonArray(args, "shareUuids");
        if (null == shareUuidArr || shareUuidArr.length() <= 0) {
            invokeIllegalArgument(args);
            return;
        }

        // A non-empty array that still converts to an empty list is rejected the same way as a
        // missing array.
        List<String> shareUuids = FamilyPluginHelper.getStringList(shareUuidArr);
        if (shareUuids.isEmpty()) {
            invokeIllegalArgument(args);
            return;
        }

        User user = userDomain.getUser();
        if (null == user) {
            invokeUnknownError();
            return;
        }

        user.cancelDeviceSharingRelation(shareUuids, result -> {
            FamilyPluginLogger.logger().info("CancelDeviceSharingRelationAction execute result = {} ", result);
            if (result.isSuccessful()) {
                JSONObject data = new JSONObject();
                // The extra data is serialised with Gson and parsed back into a JSONObject. If
                // either step throws, the error is only logged and data stays an empty object, so
                // success is still reported, with an empty payload.
                try {
                    String jsonStr = gson.toJson(result.getExtraData());
                    data = new JSONObject(jsonStr);
                } catch (Exception e) {
                    FamilyPluginLogger.logger().error("action:{},exception:{}",
                            ACTION, e.toString());
                }
                FamilyPluginLogger.logger().info("CancelDeviceSharingRelationAction execute jsonObject = {} ", data);
                onResult(createSuccessResult(data));
            } else {
                invokeFailureResult(result);
            }
        });
    }

    @Override
    public String getAction() {
        return ACTION;
    }
}
