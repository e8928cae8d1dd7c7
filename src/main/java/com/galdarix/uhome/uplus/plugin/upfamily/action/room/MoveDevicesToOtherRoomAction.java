/*
 * Handles a request to move devices between rooms. It checks familyId and newRoomId, resolves the
 * family from the current user, and resolves the target room from that family's floors. It then
 * turns the deviceIds array into the user's matching devices. Only when all of these succeed does
 * it ask the family to move the devices. The callback's result goes to handleBatchDeviceResult
 * instead of invokeBaseResult.
 */
package com.galdarix.uhome.uplus.plugin.upfamily.action.room;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.entity.Device;
import com.galdarix.uhome.uplus.foundation.entity.Family;
import com.galdarix.uhome.uplus.foundation.family.Room;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.upfamily.action.FamilyPluginBaseAction;
import com.galdarix.uhome.uplus.plugin.upfamily.util.FamilyPluginHelper;

import java.util.List;

import org.json.JSONObject;

/**
 * Moves devices of a family into another of its rooms and replies with the batch outcome.
 */
public class MoveDevicesToOtherRoomAction extends FamilyPluginBaseAction {

    public static final String ACTION = "moveDevicesToOtherRoomForFamily";

    public MoveDevicesToOtherRoomAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public void execute(UpUserDomain up, JSONObject args) {
        final String familyId = JsonUtil.optString(args, "familyId");
        final String newRoomId = JsonUtil.optString(args, "newRoomId");
        if (UpBaseHelper.isBlank(familyId) || UpBaseHelper.isBlank(newRoomId)) {
            invokeIllegalArgument(args);
            return;
        }
        final Family family = up.getUser().getFamilyById(familyId);
        if (family == null) {
            invokeFamilyNotExists();
            return;
        }
        // getRoomById searches only this family's floors, so a room id that belongs to another
        // family is reported as not existing.
        final Room room = FamilyPluginHelper.getRoomById(family, newRoomId);
        if (room == null) {
            invokeRoomNotExists();
            return;
        }
        // Ids with no matching device of the user are dropped silently. For example, three ids of
        // which one is unknown yield a two-device move. The call stops only when none match or
        // deviceIds is absent.
        List<Device> devices = FamilyPluginHelper.getBatchDeviceList(getJsonArray(args, "deviceIds"), up.getUser());
        if (devices.isEmpty()) {
            invokeBatchDevicesEmpty();
            return;
        }
        // The batch reply is produced in the callback, after execute has returned.
        family.moveDevicesToRoom(room, devices, result -> handleBatchDeviceResult(result));
    }

    @Override
    public String getAction() {
        return ACTION;
    }
}
