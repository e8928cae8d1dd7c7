/*
 * Edits a family's info. After the id and name checks and the lookup among the user's families, it
 * gathers the new values into a FamilyInfoArgs. It passes that to editFamilyInfo, whose result
 * goes to invokeBaseResult.
 */
package com.galdarix.uhome.uplus.plugin.upfamily.action.family;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.entity.Family;
import com.galdarix.uhome.uplus.foundation.operator.args.FamilyInfoArgs;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.upfamily.action.FamilyPluginBaseAction;

import org.json.JSONObject;

/**
 * Changes a family's name, position and location; familyId and familyName must be non-blank.
 */
public class UpdateFamilyInfoAction extends FamilyPluginBaseAction {

    public static final String ACTION = "updateFamilyInfoForFamily";

    public UpdateFamilyInfoAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public void execute(UpUserDomain up, JSONObject args) {
        final String familyId = JsonUtil.optString(args, "familyId");
        final String familyName = JsonUtil.optString(args, "familyName");
        if (UpBaseHelper.isBlank(familyId) || UpBaseHelper.isBlank(familyName)) {
            invokeIllegalArgument(args);
            return;
        }
        final Family family = up.getUser().getFamilyById(familyId);
        if (family == null) {
            invokeFamilyNotExists();
            return;
        }
        FamilyInfoArgs familyInfoArgs = FamilyInfoArgs.create()
                .setFamilyId(familyId)
                .setName(familyName)
                .setPosition(JsonUtil.optString(args, "familyPosition"));
        JSONObject location = args.optJSONObject("familyLocation");
        // Longitude, latitude and city code are set only when familyLocation is a JSON object;
        // otherwise they stay as FamilyInfoArgs.create() left them. Inside the location none of
        // the three is checked, so a location holding only cityCode still sets all three from
        // whatever optString returns.
        if (location != null) {
            familyInfoArgs.setLongitude(JsonUtil.optString(location, "longitude"))
                    .setLatitude(JsonUtil.optString(location, "latitude"))
                    .setCityCode(JsonUtil.optString(location, "cityCode"));
        }
        family.editFamilyInfo(familyInfoArgs, result -> invokeBaseResult(result));
    }

    @Override
    public String getAction() {
        return ACTION;
    }
}
