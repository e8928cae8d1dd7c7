/*
 * Handles the modifyVirtualMemberRoleForFamily call. It requires non-blank familyId, memberId and
 * memberRole strings, finds the family on the current user and asks it to change the virtual
 * member's role. The callback result is reported through invokeBaseResult.
 */
package com.galdarix.uhome.uplus.plugin.upfamily.action.member

import com.galdarix.uhome.upbase.UpBaseHelper
import com.galdarix.uhome.uplus.foundation.UpUserDomain
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil
import com.galdarix.uhome.uplus.plugin.upfamily.action.FamilyPluginBaseAction

import org.json.JSONObject

class ModifyVirtualMemberRoleAction(platform: PluginPlatform?) : FamilyPluginBaseAction(platform) {


    override fun getAction(): String = ACTION

    /**
     * arguments is nullable here and is passed unchanged to JsonUtil.optString and
     * invokeIllegalArgument, while userDomain must be non-null.
     */
    override fun execute(userDomain: UpUserDomain, arguments: JSONObject?) {

        val familyId = JsonUtil.optString(arguments, "familyId")
        val memberId = JsonUtil.optString(arguments, "memberId")
        val memberRole = JsonUtil.optString(arguments, "memberRole")
        if (UpBaseHelper.isBlank(familyId) || UpBaseHelper.isBlank(memberId) || UpBaseHelper.isBlank(memberRole)) {
            invokeIllegalArgument(arguments);
            return
        }

        // The lookup runs only after all three strings pass, so a missing family is reported only
        // for otherwise valid input.
        val family = userDomain.user.getFamilyById(familyId)
        if (family == null) {
            invokeFamilyNotExists()
            return
        }
        family.modifyVirtualMemberRole(memberId, memberRole) {
            invokeBaseResult(it)
        }
    }


    companion object {
        const val ACTION = "modifyVirtualMemberRoleForFamily"
    }

}
