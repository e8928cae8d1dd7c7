/*
 * Unbinds a batch of devices from one of the user's families. The "familyId" and "deviceIds"
 * arguments are checked first, then the family is looked up on the user and the ids are resolved
 * to devices through the helper. The family performs the unbinding, and its result goes to the
 * base class's batch handler. Each failed step returns with its own error before any later step
 * runs.
 */
package com.galdarix.uhome.uplus.plugin.upfamily.action.device;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.entity.Family;
import com.galdarix.uhome.uplus.foundation.entity.User;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.upfamily.action.FamilyPluginBaseAction;
import com.galdarix.uhome.uplus.plugin.upfamily.util.FamilyPluginHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnbindDevicesFromFamilyAction extends FamilyPluginBaseAction {
    public static final String ACTION = "unbindDeviceFromFamilyForFamily";

    public UnbindDevicesFromFamilyAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public void execute(UpUserDomain userDomain, JSONObject args) throws Exception {

        String familyId = JsonUtil.optString(args, "familyId");

        JSONArray deviceIdArr = getJsonArray(args, "deviceIds");
        if (UpBaseHelper.isBlank(familyId) || null == deviceIdArr || deviceIdArr.length() == 0) {
            invokeIllegalArgument(args);
            return;
        }

        User user = userDomain.getUser();
        // With no user the family stays null, so the caller gets a family-not-exists error, not a
        // user error.
        Family family = null;
        if (null != user) {
            family = user.getFamilyById(familyId);
        }
        if (null == family) {
            invokeFamilyNotExists();
            return;
        }

        // The user is non-null here, since the family was found through it. An empty or null
        // device list stops the call before the family is asked to unbind anything.
        List deviceList = FamilyPluginHelper.getBatchDeviceList(deviceIdArr, user);
        if (null == deviceList || deviceList.isEmpty()) {
            invokeBatchDevicesEmpty();
            return;
        }

        family.unbindDevices(deviceList, result -> handleBatchDeviceResult(result));
    }

    @Override
    public String getAction() {
        return ACTION;
    }
}
