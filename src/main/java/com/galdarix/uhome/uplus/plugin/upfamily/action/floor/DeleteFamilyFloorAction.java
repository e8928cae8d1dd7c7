/*
 * Deletes a floor from one of the user's families. familyId and floorId must be non-blank and the
 * family must be one the user holds, and the result of deleteFloor is forwarded to
 * invokeBaseResult.
 */
package com.galdarix.uhome.uplus.plugin.upfamily.action.floor;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.entity.Family;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.upfamily.action.FamilyPluginBaseAction;

import org.json.JSONObject;

/**
 * Deletes a floor of a family; familyId and floorId must be non-blank.
 */
public class DeleteFamilyFloorAction extends FamilyPluginBaseAction {

    public static final String ACTION = "deleteFamilyFloorForFamily";

    public DeleteFamilyFloorAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public void execute(UpUserDomain up, JSONObject args) {
        final String familyId = JsonUtil.optString(args, "familyId");
        final String floorId = JsonUtil.optString(args, "floorId");
        if (UpBaseHelper.isBlank(familyId) || UpBaseHelper.isBlank(floorId)) {
            invokeIllegalArgument(args);
            return;
        }
        // A family id the user does not hold answers invokeFamilyNotExists and makes no delete
        // call.
        final Family family = up.getUser().getFamilyById(familyId);
        if (family == null) {
            invokeFamilyNotExists();
            return;
        }
        // floorId is not matched against the family's floors here; it goes to deleteFloor as
        // given.
        family.deleteFloor(floorId, result -> invokeBaseResult(result));
    }

    @Override
    public String getAction() {
        return ACTION;
    }
}
