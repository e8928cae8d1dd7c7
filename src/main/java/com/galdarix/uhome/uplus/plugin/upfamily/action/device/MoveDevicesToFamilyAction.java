/*
 * Moves a batch of devices from one of the user's families to another. execute checks the source
 * "familyId", the target "newFamilyId" and the "deviceIds" array, then looks up both families on
 * the user. It resolves the ids into devices and asks the source family to move them, and the base
 * class's batch handler receives the result. The checks run in a fixed order, each returning early
 * with its own error: arguments, source family, target family, device list.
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

public class MoveDevicesToFamilyAction extends FamilyPluginBaseAction {

    public static final String ACTION = "moveDevicesToFamilyForFamily";

    public MoveDevicesToFamilyAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public void execute(UpUserDomain userDomain, JSONObject args) throws Exception {

        String sourceFamilyId = JsonUtil.optString(args, "familyId");
        String targetFamilyId = JsonUtil.optString(args, "newFamilyId");
        JSONArray deviceIds = getJsonArray(args, "deviceIds");
        if (UpBaseHelper.isBlank(sourceFamilyId) || UpBaseHelper.isBlank(targetFamilyId)
                || null == deviceIds || deviceIds.length() == 0) {
            invokeIllegalArgument(args);
            return;
        }

        // Both families stay null when there is no user, so a missing user is reported as a
        // missing source family, not as a separate error.
        Family sourceFamily = null, targetFamily = null;
        User user = userDomain.getUser();
        if (user != null) {
            sourceFamily = user.getFamilyById(sourceFamilyId);
            targetFamily = user.getFamilyById(targetFamilyId);
        }
        if (null == sourceFamily) {
            invokeFamilyNotExists();
            return;
        }

        if (null == targetFamily) {
            invokeTargetFamilyNotExists();
            return;
        }

        // The user is known to be non-null here, because the source family can only have been
        // found through it. Ids that resolve to no devices end the call with a batch-empty error,
        // so no move is requested.
        List deviceList = FamilyPluginHelper.getBatchDeviceList(deviceIds, user);
        if (null == deviceList || deviceList.isEmpty()) {
            invokeBatchDevicesEmpty();
            return;
        }

        sourceFamily.moveDevicesToFamily(targetFamily, deviceList, result -> handleBatchDeviceResult(result));
    }

    @Override
    public String getAction() {
        return ACTION;
    }
}
