/*
 * Answers a request for one family's details. familyId must be non-blank and name a family the
 * current user already holds. requestFamilyInfo then asks for fresh data, and the callback turns
 * the returned family into the platform's model.
 */
package com.galdarix.uhome.uplus.plugin.upfamily.action.family;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.entity.Family;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.upfamily.action.FamilyPluginBaseAction;
import com.galdarix.uhome.uplus.plugin.upfamily.util.FamilyPluginHelper;

import org.json.JSONObject;

/**
 * Asks the cloud for a family's details and replies with the family model of the calling platform.
 */
public class QueryFamilyInfoAction extends FamilyPluginBaseAction {

    public static final String ACTION = "queryFamilyInfoForFamily";

    public QueryFamilyInfoAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public void execute(UpUserDomain up, JSONObject args) {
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
        family.requestFamilyInfo(result -> {
            // A failed request goes to invokeFailureResult and nothing else is sent.
            if (!result.isSuccessful()) {
                invokeFailureResult(result);
                return;
            }
            // The success reply uses the family carried in the result's extra data, not the cached
            // one looked up above.
            onResult(createSuccessResult(toFamilyModel(result.getExtraData())));
        });
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    /**
     * Picks the Flutter or H5 model by platform, serialises it with gson and reparses the text.
     * Any exception yields an empty object, so the caller still replies with a success carrying
     * {}.
     */
    private JSONObject toFamilyModel(Family family) {
        try {
            Object model = getPluginPlatform() == PluginPlatform.Flutter
                    ? FamilyPluginHelper.convertFlutterFamilyModel(family)
                    : FamilyPluginHelper.convertH5FamilyModel(family);
            return new JSONObject(gson.toJson(model));
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
