/*
 * Creates a floor in one of the user's families. It checks familyId and floorOrderId, finds the
 * family among those the user holds and builds FloorArgs from args. The result of createFloor is
 * forwarded to invokeBaseResult.
 */
package com.galdarix.uhome.uplus.plugin.upfamily.action.floor;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.entity.Family;
import com.galdarix.uhome.uplus.foundation.operator.args.FloorArgs;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.upfamily.action.FamilyPluginBaseAction;

import org.json.JSONObject;

/**
 * Adds a floor to a family; familyId and floorOrderId (the floor's level) must be non-blank.
 */
public class CreateFamilyFloorAction extends FamilyPluginBaseAction {

    public static final String ACTION = "createFamilyFloorForFamily";

    public CreateFamilyFloorAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public void execute(UpUserDomain up, JSONObject args) {
        final String familyId = JsonUtil.optString(args, "familyId");
        final String floorOrderId = JsonUtil.optString(args, "floorOrderId");
        // Both ids are required here; a blank one answers invokeIllegalArgument with the args and
        // returns before any lookup.
        if (UpBaseHelper.isBlank(familyId) || UpBaseHelper.isBlank(floorOrderId)) {
            invokeIllegalArgument(args);
            return;
        }
        final Family family = up.getUser().getFamilyById(familyId);
        if (family == null) {
            invokeFamilyNotExists();
            return;
        }
        // No floor id is set. Name, label, logo and picture are optional and are set from args
        // unchecked.
        FloorArgs floorArgs = FloorArgs.create()
                .setFloorOrderId(floorOrderId)
                .setFloorName(JsonUtil.optString(args, "floorName"))
                .setFloorLabel(JsonUtil.optString(args, "floorLabel"))
                .setFloorLogo(JsonUtil.optString(args, "floorLogo"))
                .setFloorPicture(JsonUtil.optString(args, "floorPicture"));
        // The reply comes from the callback, not from execute itself.
        family.createFloor(floorArgs, result -> invokeBaseResult(result));
    }

    @Override
    public String getAction() {
        return ACTION;
    }
}
