/*
 * Removes a member from a family as its administrator. After the id checks and the family lookup,
 * findMember scans the family's member list for the member whose user id equals memberId. That
 * FamilyMember object, not the id, is passed to adminDeleteMember, whose result goes to
 * invokeBaseResult.
 */
package com.galdarix.uhome.uplus.plugin.upfamily.action.member;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.entity.Family;
import com.galdarix.uhome.uplus.foundation.family.FamilyMember;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.upfamily.action.FamilyPluginBaseAction;

import org.json.JSONObject;

/**
 * The family's administrator removes a member, named by the member's user id.
 */
public class DeleteMemberAsAdminAction extends FamilyPluginBaseAction {

    public static final String ACTION = "adminDeleteMemberForFamily";

    public DeleteMemberAsAdminAction(PluginPlatform platform) {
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
        final Family family = up.getUser().getFamilyById(familyId);
        if (family == null) {
            invokeFamilyNotExists();
            return;
        }
        FamilyMember member = findMember(family, memberId);
        // A memberId that matches no member is answered as an illegal argument, not as a
        // not-exists error.
        if (member == null) {
            invokeIllegalArgument(args);
            return;
        }
        family.adminDeleteMember(member, result -> invokeBaseResult(result));
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    /**
     * Returns null for a null member list or when nothing matches. Members without memberInfo are
     * skipped and the first match wins: with user ids "a" and "b" and memberId "b", the second
     * member is returned.
     */
    private FamilyMember findMember(Family family, String memberId) {
        if (family.getMemberList() == null) {
            return null;
        }
        for (FamilyMember member : family.getMemberList()) {
            if (member.getMemberInfo() != null && memberId.equals(member.getMemberInfo().getUserId())) {
                return member;
            }
        }
        return null;
    }
}
