/*
 * Handles the removeDevicesFromFamilyForFamily call. It requires a non-blank familyId and a
 * non-empty deviceIds array, finds that family on the current user, turns the ids into a batch
 * device list and asks the family to remove those devices. Each failed check reports its own error
 * and returns, and the removal result goes to handleBatchDeviceResult.
 */
package com.galdarix.uhome.uplus.plugin.upfamily.action.device

import com.galdarix.uhome.upbase.UpBaseHelper
import com.galdarix.uhome.uplus.foundation.UpUserDomain
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil
import com.galdarix.uhome.uplus.plugin.upfamily.action.FamilyPluginBaseAction
import com.galdarix.uhome.uplus.plugin.upfamily.util.FamilyPluginHelper

import org.json.JSONObject

class RemoveDevicesFromFamilyAction(platform: PluginPlatform) :
    FamilyPluginBaseAction(platform) {

    override fun getAction(): String = ACTION

    override fun execute(userDomain: UpUserDomain?, arguments: JSONObject?) {
        val familyId = JsonUtil.optString(arguments, "familyId")
        val deviceIds = getJsonArray(arguments, "deviceIds");
        if (UpBaseHelper.isBlank(familyId) || deviceIds == null || deviceIds.length() == 0) {
            invokeIllegalArgument(arguments);
            return;
        }

        // A null userDomain or user leaves family null, so this case is reported as a missing
        // family rather than an illegal argument.
        val user = userDomain?.user
        val family = user?.getFamilyById(familyId)
        if (family == null) {
            invokeFamilyNotExists()
            return
        }
        val batchDeviceList = FamilyPluginHelper.getBatchDeviceList(deviceIds, user);
        if (batchDeviceList.isNullOrEmpty()) {
            invokeBatchDevicesEmpty();
            return;
        }

        family.removeDevices(batchDeviceList, { handleBatchDeviceResult(it) });
    }

    companion object {
        const val ACTION = "removeDevicesFromFamilyForFamily"
    }
}
