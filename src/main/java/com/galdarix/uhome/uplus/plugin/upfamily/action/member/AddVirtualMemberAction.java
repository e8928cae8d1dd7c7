/*
 * Adds a virtual member to one of the user's families. Three strings are read from args and all
 * must be non-blank, and the family is found among those the user holds. The result of
 * addVirtualMember goes to invokeBaseResult.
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
 * Adds a virtual member (one without an account) to a family; familyId, memberId and memberName must be non-blank.
 */
public class AddVirtualMemberAction extends FamilyPluginBaseAction {

    public static final String ACTION = "addVirtualMemberForFamily";

    public AddVirtualMemberAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public void execute(UpUserDomain up, JSONObject args) {
        final String familyId = JsonUtil.optString(args, "familyId");
        final String memberId = JsonUtil.optString(args, "memberId");
        final String memberName = JsonUtil.optString(args, "memberName");
        // Any one blank string rejects the whole call with invokeIllegalArgument before the family
        // lookup.
        if (UpBaseHelper.isBlank(familyId) || UpBaseHelper.isBlank(memberId) || UpBaseHelper.isBlank(memberName)) {
            invokeIllegalArgument(args);
            return;
        }
        final Family family = up.getUser().getFamilyById(familyId);
        if (family == null) {
            invokeFamilyNotExists();
            return;
        }
        // memberId and memberName pass straight through; nothing here checks that the id is new to
        // the family.
        family.addVirtualMember(memberId, memberName, result -> invokeBaseResult(result));
    }

    @Override
    public String getAction() {
        return ACTION;
    }
}
