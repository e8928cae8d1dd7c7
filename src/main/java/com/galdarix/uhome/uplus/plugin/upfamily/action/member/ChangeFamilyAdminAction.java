/*
 * Transfers a family's administration. familyId and memberId must be non-blank and the family must
 * be one the user holds. changeFamilyAdmin is then called with the member id, and its result goes
 * to invokeBaseResult.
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
 * Hands the family's administration to one of its members.
 */
public class ChangeFamilyAdminAction extends FamilyPluginBaseAction {

    public static final String ACTION = "changeFamilyAdminForFamily";

    public ChangeFamilyAdminAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public void execute(UpUserDomain up, JSONObject args) {
        final String familyId = JsonUtil.optString(args, "familyId");
        final String memberId = JsonUtil.optString(args, "memberId");
        if (UpBaseHelper.isBlank(familyId) || UpBaseHelper.isBlank(memberId)) {
            invokeIllegalArgument(args);
            return;
        }
        // An unknown family answers invokeFamilyNotExists and stops.
        final Family family = up.getUser().getFamilyById(familyId);
        if (family == null) {
            invokeFamilyNotExists();
            return;
        }
        // Unlike in DeleteMemberAsAdminAction, the member id is not matched against the family's
        // member list here; it goes to changeFamilyAdmin as given.
        family.changeFamilyAdmin(memberId, result -> invokeBaseResult(result));
    }

    @Override
    public String getAction() {
        return ACTION;
    }
}
