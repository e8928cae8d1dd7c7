/*
 * Confirms a single device sharing relation, named by "shareUuid", for the current user. A blank
 * id gives an illegal-argument error and a missing user gives an unknown error, and each returns
 * before any call is made. The user's confirm call reports back through a callback that logs the
 * result. It then answers with a success that carries no data, or forwards the failure result.
 */
package com.galdarix.uhome.uplus.plugin.upfamily.action.device;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.entity.User;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.upfamily.action.FamilyPluginBaseAction;
import com.galdarix.uhome.uplus.plugin.upfamily.util.FamilyPluginLogger;

import org.json.JSONObject;

public class ConfirmDeviceSharingRelationAction extends FamilyPluginBaseAction {
    public static final String ACTION = "confirmDeviceSharingRelationForFamily";

    public ConfirmDeviceSharingRelationAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public void execute(UpUserDomain userDomain, JSONObject args) throws Exception {
        String shareUuid = JsonUtil.optString(args, "shareUuid");
        if (UpBaseHelper.isBlank(shareUuid)) {
            invokeIllegalArgument(args);
            return;
        }

        User user = userDomain.getUser();
        if (null == user) {
            invokeUnknownError();
            return;
        }

        user.confirmDeviceSharingRelation(shareUuid, result -> {
            FamilyPluginLogger.logger().info("ConfirmDeviceSharingRelationAction execute result = {} ", result);
            if (result.isSuccessful()) {
                // Any extra data on a successful result is not passed on; success is sent with a
                // null payload.
                onResult(createSuccessResult(null));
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
