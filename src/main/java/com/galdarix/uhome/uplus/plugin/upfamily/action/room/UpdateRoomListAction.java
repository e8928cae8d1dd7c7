/*
 * Refreshes the room list of one floor in a family and returns it as a JSON array. Both familyId
 * and floorId must be non-blank, and the family must exist in the current user's data. The refresh
 * is then requested from the family, and the callback converts the returned rooms with
 * FamilyPluginHelper.convertRoomList. A failed refresh is forwarded unchanged through
 * invokeFailureResult.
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
import com.galdarix.uhome.uplus.plugin.upfamily.util.FamilyPluginLogger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateRoomListAction extends FamilyPluginBaseAction {

    public static final String ACTION = "refreshRoomListForFamily";

    public UpdateRoomListAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(UpUserDomain up, JSONObject args) {
        final String familyId = JsonUtil.optString(args,"familyId");
        final String floorId = JsonUtil.optString(args,"floorId");
        if(UpBaseHelper.isBlank(familyId) || UpBaseHelper.isBlank(floorId)){
            invokeIllegalArgument(args);
            return;
        }

        final Family family = up.getUser().getFamilyById(familyId);
        if(family == null){
            invokeFamilyNotExists();
            return;
        }

        family.refreshRoomList(true, floorId,upBaseResult -> {
            if (upBaseResult.isSuccessful()){
                List<Room> rooms = upBaseResult.getExtraData();
                // The empty array is the fallback reply if conversion below throws.
                JSONArray array = new JSONArray();
                try{
                    // When conversion throws, the error is logged and the empty array is still
                    // sent as a success, so a caller can get success with no rooms even though
                    // rooms were returned.
                    array = FamilyPluginHelper.convertRoomList(rooms);
                } catch (JSONException e) {
                    FamilyPluginLogger.logger().error("action = {}, JSONException = {}",getAction(),e.toString());
                }
                onResult(createSuccessResult(array));
            }else {
                invokeFailureResult(upBaseResult);
            }
        });

    }
}
