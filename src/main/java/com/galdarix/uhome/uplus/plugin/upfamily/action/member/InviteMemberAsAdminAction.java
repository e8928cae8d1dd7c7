/*
 * Handles the action in which a family administrator invites a user into a family. execute
 * requires a non-blank familyId, userId and nickname plus an integer memberType, then resolves the
 * family from the current user and calls adminInviteMember. On success the callback replies with
 * the family id and invite code taken from the returned FamilyInfo. On failure it forwards the
 * result to invokeFailureResult.
 */
package com.galdarix.uhome.uplus.plugin.upfamily.action.member;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.entity.Family;
import com.galdarix.uhome.uplus.foundation.family.FamilyInfo;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.upfamily.action.FamilyPluginBaseAction;
import com.galdarix.uhome.uplus.plugin.upfamily.util.FamilyPluginLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteMemberAsAdminAction extends FamilyPluginBaseAction {

    public static final String ACTION = "adminInviteMemberForFamily";

    public InviteMemberAsAdminAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public void execute(UpUserDomain domain, JSONObject params) {

        String familyId = JsonUtil.optString(params, "familyId");
        String userId = JsonUtil.optString(params, "userId");
        // memberRole is not validated, so a blank or absent role is passed on exactly as read.
        String memberRole = JsonUtil.optString(params, "memberRole");
        String nickname = JsonUtil.optString(params, "nickname");
        int memberType;

        if (UpBaseHelper.isBlank(familyId) || UpBaseHelper.isBlank(userId) || UpBaseHelper.isBlank(nickname)) {
            invokeIllegalArgument(params);
            return;
        }

        try {
            // getInt throws JSONException when the key is missing or the value cannot be read as a
            // number. That case becomes an illegal-argument reply instead of an exception.
            memberType = params.getInt("memberType");
        } catch (JSONException e) {
            invokeIllegalArgument(params);
            return;
        }

        // getUser() is dereferenced without a null check, so a user must be present in the domain
        // whenever this action runs.
        Family family = domain.getUser().getFamilyById(familyId);
        if (family == null) {
            invokeFamilyNotExists();
            return;
        }

        // Only memberType is a primitive here. The three strings were checked for blankness above,
        // except memberRole.
        family.adminInviteMember(userId, memberRole, memberType, nickname, result -> {
            if (result.isSuccessful()) {
                JSONObject ret = new JSONObject();
                try {
                    FamilyInfo familyInfo = result.getExtraData();
                    ret.put("familyId", familyInfo.getFamilyId());
                    ret.put("inviteCode", familyInfo.getInviteCode());
                    onResult(createSuccessResult(ret));
                } catch (Exception e) {
                    FamilyPluginLogger.logger().error("{}: to json obj error", getAction());
                }
            } else {
                // Failures are passed through unchanged, so the caller sees the family layer's own
                // error.
                invokeFailureResult(result);
            }
        });
    }

    @Override
    public String getAction() {
        return ACTION;
    }
}
