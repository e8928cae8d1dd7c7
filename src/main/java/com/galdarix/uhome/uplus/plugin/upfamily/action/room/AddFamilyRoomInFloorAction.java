/*
 * Handles a request to add a room to a family. It reads familyId and roomName from the arguments
 * and rejects the call as an illegal argument when either is blank. It then looks the family up in
 * the current user's data. The family's createRoomInFloor call then runs, and its callback reports
 * through the base action: either a success object describing the new room, or the failure result
 * passed on unchanged.
 */
package com.galdarix.uhome.uplus.plugin.upfamily.action.room;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.entity.Family;
import com.galdarix.uhome.uplus.foundation.family.Room;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.upfamily.action.FamilyPluginBaseAction;
import com.galdarix.uhome.uplus.plugin.upfamily.util.FamilyPluginLogger;

import org.json.JSONObject;

public class AddFamilyRoomInFloorAction extends FamilyPluginBaseAction {

    public static final String ACTION = "familyAddRoomNewForFamily";

    public AddFamilyRoomInFloorAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public void execute(UpUserDomain up, JSONObject args) {
        final String familyId = JsonUtil.optString(args,"familyId");
        final String roomName = JsonUtil.optString(args,"roomName");
        if(UpBaseHelper.isBlank(familyId) || UpBaseHelper.isBlank(roomName)){
            invokeIllegalArgument(args);
            return;
        }
        final Family family = up.getUser().getFamilyById(familyId);
        if(family == null){
            invokeFamilyNotExists();
            return;
        }
        // floorOrderId and roomClass are optional and not checked here, so an absent key reaches
        // createRoomInFloor as whatever JsonUtil.optString returns for it.
        family.createRoomInFloor(roomName, JsonUtil.optString(args,"floorOrderId"),
                JsonUtil.optString(args,"roomClass"),upBaseResult -> {
                    if (upBaseResult.isSuccessful()) {
                        JSONObject obj = new JSONObject();
                        try {
                            // The new room comes from the result's extra data, and the reply
                            // copies its fields; roomClass in the reply is filled from the room's
                            // type, not echoed from the request.
                            Room room = upBaseResult.getExtraData();
                            obj.put("roomId", room.getId());
                            obj.put("roomName", room.getName());
                            obj.put("roomClass", room.getType());
                            obj.put("floorOrderId", room.getFloorOrderId());
                            obj.put("floorId", room.getFloorId());
                            onResult(createSuccessResult(obj));
                        } catch (Exception e) {
                            // A failure while building the reply object is only logged; onResult
                            // is not reached on this path.
                            FamilyPluginLogger.logger().error("{}: to json obj error", ACTION);
                        }
                    }else {
                        invokeFailureResult(upBaseResult);
                    }
        });
    }

    @Override
    public String getAction() {
        return ACTION;
    }
}
