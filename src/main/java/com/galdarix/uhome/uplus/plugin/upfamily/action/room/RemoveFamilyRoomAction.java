/*
 * Handles a room deletion request. It checks that familyId and roomId are present, finds the
 * family among the current user's families, and finds the room among that family's floors. It then
 * asks the family to delete that Room object and forwards the callback result to invokeBaseResult.
 * The checks run in that order, so a blank id is reported before any lookup and an unknown family
 * before an unknown room.
 */
package com.galdarix.uhome.uplus.plugin.upfamily.action.room;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.entity.Family;
import com.galdarix.uhome.uplus.foundation.family.Room;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.upfamily.action.FamilyPluginBaseAction;
import com.galdarix.uhome.uplus.plugin.upfamily.util.FamilyPluginHelper;

import org.json.JSONObject;

/**
 * Deletes a room of a family. familyId and roomId must be non-blank and the room must be one of the family's.
 */
public class RemoveFamilyRoomAction extends FamilyPluginBaseAction {

    public static final String ACTION = "familyRemoveRoomForFamily";

    public RemoveFamilyRoomAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public void execute(UpUserDomain up, JSONObject args) {
        final String familyId = JsonUtil.optString(args, "familyId");
        final String roomId = JsonUtil.optString(args, "roomId");
        if (UpBaseHelper.isBlank(familyId) || UpBaseHelper.isBlank(roomId)) {
            invokeIllegalArgument(args);
            return;
        }
        final Family family = up.getUser().getFamilyById(familyId);
        if (family == null) {
            invokeFamilyNotExists();
            return;
        }
        // Resolving the Room object first means deleteRoom is only given a room found in this
        // family's floor list.
        final Room room = FamilyPluginHelper.getRoomById(family, roomId);
        if (room == null) {
            invokeRoomNotExists();
            return;
        }
        // The reply is sent from the callback, not when execute returns.
        family.deleteRoom(room, result -> invokeBaseResult(result));
    }

    @Override
    public String getAction() {
        return ACTION;
    }
}
