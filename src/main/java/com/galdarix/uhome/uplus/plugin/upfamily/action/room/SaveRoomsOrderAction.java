/*
 * Handles a request to reorder rooms. It reads sortList and familyId and finds the family among
 * the current user's families. It converts sortList into room id strings and passes them as an
 * array, together with floorId, to the family's saveRoomsOrder. The callback result is forwarded
 * through invokeBaseResult. The ids are not checked against the family's rooms here.
 */
package com.galdarix.uhome.uplus.plugin.upfamily.action.room;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.entity.Family;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.upfamily.action.FamilyPluginBaseAction;
import com.galdarix.uhome.uplus.plugin.upfamily.util.FamilyPluginHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Saves the order of the rooms of a floor: sortList holds the room ids in their new order.
 */
public class SaveRoomsOrderAction extends FamilyPluginBaseAction {

    public static final String ACTION = "saveRoomsOrderForFamily";

    public SaveRoomsOrderAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public void execute(UpUserDomain up, JSONObject args) {
        // sortList is checked before familyId, so a request missing both is reported for the list.
        // An empty array is rejected the same way as a missing one.
        final JSONArray sortList = FamilyPluginHelper.optJsonArray(args, "sortList");
        if (sortList == null || sortList.length() == 0) {
            invokeIllegalArgument(args);
            return;
        }
        final String familyId = JsonUtil.optString(args, "familyId");
        if (UpBaseHelper.isBlank(familyId)) {
            invokeIllegalArgument(args);
            return;
        }
        final Family family = up.getUser().getFamilyById(familyId);
        if (family == null) {
            invokeFamilyNotExists();
            return;
        }
        // getStringList skips null entries and keeps the order of the rest. For example, ["r1",
        // null, "r2"] becomes the two ids r1 and r2, saved in that order.
        List<String> roomIds = FamilyPluginHelper.getStringList(sortList);
        // floorId is optional and unvalidated; whatever optString gives for it is passed through.
        family.saveRoomsOrder(roomIds.toArray(new String[0]), JsonUtil.optString(args, "floorId"),
                result -> invokeBaseResult(result));
    }

    @Override
    public String getAction() {
        return ACTION;
    }
}
