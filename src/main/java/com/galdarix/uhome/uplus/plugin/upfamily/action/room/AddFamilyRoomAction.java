/*
 * Handles a room-creation request. It checks familyId and roomName and finds the family among the
 * current user's families. It then builds a RoomArgs from roomName, roomClass and floorId and asks
 * the family to create the room, forwarding the callback result to invokeBaseResult. A blank id or
 * name is reported before any lookup, and an unknown family is reported before anything is built.
 */
package com.galdarix.uhome.uplus.plugin.upfamily.action.room;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.entity.Family;
import com.galdarix.uhome.uplus.foundation.operator.args.RoomArgs;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.upfamily.action.FamilyPluginBaseAction;

import org.json.JSONObject;

/**
 * Creates a room in a family, on the given floor when floorId is set. familyId and roomName must be non-blank.
 */
public class AddFamilyRoomAction extends FamilyPluginBaseAction {

    public static final String ACTION = "familyAddRoomForFamily";

    public AddFamilyRoomAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public void execute(UpUserDomain up, JSONObject args) {
        final String familyId = JsonUtil.optString(args, "familyId");
        final String roomName = JsonUtil.optString(args, "roomName");
        if (UpBaseHelper.isBlank(familyId) || UpBaseHelper.isBlank(roomName)) {
            invokeIllegalArgument(args);
            return;
        }
        final Family family = up.getUser().getFamilyById(familyId);
        if (family == null) {
            invokeFamilyNotExists();
            return;
        }
        // roomClass and floorId are not validated, so whatever JsonUtil.optString returns for a
        // missing key reaches RoomArgs unchanged.
        RoomArgs roomArgs = RoomArgs.create()
                .setName(roomName)
                .setType(JsonUtil.optString(args, "roomClass"))
                .setFloorId(JsonUtil.optString(args, "floorId"));
        // The reply comes from the callback, so execute returns before the room exists.
        family.createRoom(roomArgs, result -> invokeBaseResult(result));
    }

    @Override
    public String getAction() {
        return ACTION;
    }
}
