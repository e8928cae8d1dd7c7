/*
 * Renames a room. familyId, roomId and roomName must all be non-blank, and the family must exist
 * for the current user. The room is then found in that family through
 * FamilyPluginHelper.getRoomById, and the family's editRoomName call does the update; its result
 * is passed through invokeBaseResult unchanged.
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

public class UpdateRoomNameAction extends FamilyPluginBaseAction {

    public static final String ACTION = "updateRoomNameForFamily";

    public UpdateRoomNameAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(UpUserDomain up, JSONObject args) {
        final String familyId = JsonUtil.optString(args, "familyId");
        final String roomId = JsonUtil.optString(args, "roomId");
        final String roomName = JsonUtil.optString(args, "roomName");

        if (UpBaseHelper.isBlank(familyId) || UpBaseHelper.isBlank(roomId) || UpBaseHelper.isBlank(roomName)) {
            invokeIllegalArgument(args);
            return;
        }

        final Family family = up.getUser().getFamilyById(familyId);
        if(family == null){
            invokeFamilyNotExists();
            return;
        }

        // The room object is looked up by id from the family's own data rather than built from the
        // arguments, so editRoomName gets whatever the helper returns for roomId.
        Room room = FamilyPluginHelper.getRoomById(family,roomId);
        family.editRoomName(room, roomName, baseResult -> invokeBaseResult(baseResult));
    }
}
