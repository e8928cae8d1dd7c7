/*
 * Updates a virtual member of one of the user's families. After the familyId and memberId checks
 * and the family lookup, it packs the member's new values into VirtualMemberArgs. The result of
 * modifyVirtualMember is forwarded to invokeBaseResult.
 */
package com.galdarix.uhome.uplus.plugin.upfamily.action.member;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.entity.Family;
import com.galdarix.uhome.uplus.foundation.operator.args.VirtualMemberArgs;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.upfamily.action.FamilyPluginBaseAction;

import org.json.JSONObject;

/**
 * Changes a virtual member of a family; familyId and memberId must be non-blank.
 */
public class ModifyVirtualMemberAction extends FamilyPluginBaseAction {

    public static final String ACTION = "modifyVirtualMemberForFamily";

    public ModifyVirtualMemberAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public void execute(UpUserDomain up, JSONObject args) {
        final String familyId = JsonUtil.optString(args, "familyId");
        final String memberId = JsonUtil.optString(args, "memberId");
        // Only the two ids are required, unlike in AddVirtualMemberAction, which also needs
        // memberName.
        if (UpBaseHelper.isBlank(familyId) || UpBaseHelper.isBlank(memberId)) {
            invokeIllegalArgument(args);
            return;
        }
        final Family family = up.getUser().getFamilyById(familyId);
        if (family == null) {
            invokeFamilyNotExists();
            return;
        }
        // The args key memberName feeds the nickname and isCreater feeds the creator flag. Name,
        // avatar, creator and birthday are optional and set unchecked, so a missing memberName
        // still sets whatever optString returns.
        VirtualMemberArgs virtualMemberArgs = VirtualMemberArgs.create()
                .setFamilyId(familyId)
                .setMemberId(memberId)
                .setNickName(JsonUtil.optString(args, "memberName"))
                .setAvatarUrl(JsonUtil.optString(args, "avatarUrl"))
                .setCreator(JsonUtil.optBoolean(args, "isCreater"))
                .setBirthday(JsonUtil.optString(args, "birthday"));
        family.modifyVirtualMember(virtualMemberArgs, result -> invokeBaseResult(result));
    }

    @Override
    public String getAction() {
        return ACTION;
    }
}
