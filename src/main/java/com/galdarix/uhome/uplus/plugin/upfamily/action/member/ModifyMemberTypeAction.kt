/*
 * Handles the modifyMemberTypeForFamily call, which changes a family member's type given as an
 * integer. Arguments are checked before the family is looked up on the current user. The family's
 * callback result is passed to invokeBaseResult.
 */
package com.galdarix.uhome.uplus.plugin.upfamily.action.member

import com.galdarix.uhome.upbase.UpBaseHelper
import com.galdarix.uhome.uplus.foundation.UpUserDomain
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil
import com.galdarix.uhome.uplus.plugin.upfamily.action.FamilyPluginBaseAction

import org.json.JSONException
import org.json.JSONObject

class ModifyMemberTypeAction(platform: PluginPlatform?) : FamilyPluginBaseAction(platform) {


    override fun getAction(): String = ACTION

    override fun execute(userDomain: UpUserDomain, arguments: JSONObject) {

        val familyId = JsonUtil.optString(arguments, "familyId")
        val memberId = JsonUtil.optString(arguments, "memberId")

        // getInt throws when memberType is absent or cannot be read as an int, and this is
        // reported as an illegal argument. org.json turns a numeric string such as "2" into 2.
        val memberType: Int = try {
            arguments.getInt("memberType")
        } catch (e: JSONException) {
            invokeIllegalArgument(arguments);
            return;
        }

        // A blank memberId is rejected here. familyId goes straight to the lookup, where an id
        // with no matching family ends in invokeFamilyNotExists.
        if (UpBaseHelper.isBlank(memberId)) {
            invokeIllegalArgument(arguments);
            return;
        }

        val family = userDomain.user.getFamilyById(familyId)
        if (family == null) {
            invokeFamilyNotExists()
            return
        }
        family.modifyFamilyMemberType(memberId, memberType) {
            invokeBaseResult(it)
        }
    }


    companion object {
        const val ACTION = "modifyMemberTypeForFamily"
    }

}
