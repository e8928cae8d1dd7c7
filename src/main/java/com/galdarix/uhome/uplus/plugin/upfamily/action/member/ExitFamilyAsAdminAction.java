/*
 * Lets the family's administrator leave. familyId and userId must be non-blank and the family must
 * be one the user holds. exitFamilyAsAdmin is then called with userId, and its result goes to
 * invokeBaseResult.
 */
package com.galdarix.uhome.uplus.plugin.upfamily.action.member;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.entity.Family;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.upfamily.action.FamilyPluginBaseAction;

import org.json.JSONObject;

/**
 * The family's administrator leaves the family, handing it to the member named by userId.
 */
public class ExitFamilyAsAdminAction extends FamilyPluginBaseAction {

    public static final String ACTION = "exitFamilyAsAdminForFamily";

    public ExitFamilyAsAdminAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public void execute(UpUserDomain up, JSONObject args) {
        final String familyId = JsonUtil.optString(args, "familyId");
        final String userId = JsonUtil.optString(args, "userId");
        // Either blank value stops the call with invokeIllegalArgument before any lookup.
        if (UpBaseHelper.isBlank(familyId) || UpBaseHelper.isBlank(userId)) {
            invokeIllegalArgument(args);
            return;
        }
        final Family family = up.getUser().getFamilyById(familyId);
        if (family == null) {
            invokeFamilyNotExists();
            return;
        }
        // userId is passed through as read; unlike in DeleteMemberAsAdminAction, it is not looked
        // up in the member list.
        family.exitFamilyAsAdmin(userId, result -> invokeBaseResult(result));
    }

    @Override
    public String getAction() {
        return ACTION;
    }
}
