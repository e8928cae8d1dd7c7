/*
 * Deletes a whole family for its administrator. Only familyId is read, and it must be non-blank
 * and name a family the user holds. The result of deleteFamilyAsAdmin goes to invokeBaseResult.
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
 * The family's administrator deletes the family.
 */
public class DeleteFamilyAsAdminAction extends FamilyPluginBaseAction {

    public static final String ACTION = "deleteFamilyAsAdminForFamily";

    public DeleteFamilyAsAdminAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public void execute(UpUserDomain up, JSONObject args) {
        final String familyId = JsonUtil.optString(args, "familyId");
        if (UpBaseHelper.isBlank(familyId)) {
            invokeIllegalArgument(args);
            return;
        }
        // An id not among the user's families answers invokeFamilyNotExists.
        final Family family = up.getUser().getFamilyById(familyId);
        if (family == null) {
            invokeFamilyNotExists();
            return;
        }
        // The family object performs the deletion; this action only picks the family and relays
        // the callback's result.
        family.deleteFamilyAsAdmin(result -> invokeBaseResult(result));
    }

    @Override
    public String getAction() {
        return ACTION;
    }
}
