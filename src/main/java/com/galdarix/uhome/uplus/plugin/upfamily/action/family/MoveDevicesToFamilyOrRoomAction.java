/*
 * Moves a batch of devices out of one family into another family and into a given room there. It
 * requires the source "familyId", the target "newFamilyId", both "newRoomId" and "newRoomName",
 * and a non-empty "deviceIds" array. It then looks up both families on the user, resolves the
 * devices, and lets the source family perform the move with the room id and name. The base class
 * handles the batch result.
 */
package com.galdarix.uhome.uplus.plugin.upfamily.action.family;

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

public class MoveDevicesToFamilyOrRoomAction extends FamilyPluginBaseAction {
    public static final String ACTION = "moveDevicesToFamilyOrRoomForFamily";

    public MoveDevicesToFamilyOrRoomAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public void execute(UpUserDomain userDomain, JSONObject args) throws Exception {
        String sourceFamilyId = JsonUtil.optString(args, "familyId");
        String targetFamilyId = JsonUtil.optString(args, "newFamilyId");
        String newRoomId = JsonUtil.optString(args, "newRoomId");
        String newRoomName = JsonUtil.optString(args, "newRoomName");
        JSONArray deviceIds = getJsonArray(args, "deviceIds");
        // The room id and room name are both mandatory; if either one is blank the whole request
        // is rejected before any lookup.
        if (UpBaseHelper.isBlank(sourceFamilyId) || UpBaseHelper.isBlank(targetFamilyId)
                || UpBaseHelper.isBlank(newRoomId) || UpBaseHelper.isBlank(newRoomName)
                || null == deviceIds || deviceIds.length() == 0) {
            invokeIllegalArgument(args);
            return;
        }

        // The families stay null without a user, so a missing user surfaces as a
        // source-family-not-exists error.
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

        // The user is non-null here, because the source family was found through it. An empty
        // device list ends the call with a batch-empty error, so no move is requested.
        List deviceList = FamilyPluginHelper.getBatchDeviceList(deviceIds, user);
        if (null == deviceList || deviceList.isEmpty()) {
            invokeBatchDevicesEmpty();
            return;
        }
        // The source family performs the move and receives the target family, room id, room name
        // and devices in that order.
        sourceFamily.moveDevicesToFamilyOrRoom(targetFamily, newRoomId, newRoomName, deviceList, result -> handleBatchDeviceResult(result));
    }

    @Override
    public String getAction() {
        return ACTION;
    }
}
