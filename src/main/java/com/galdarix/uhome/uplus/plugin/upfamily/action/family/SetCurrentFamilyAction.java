/*
 * Switches the user's current family to the one named by familyId, after checking that the id is
 * non-blank and belongs to a family the user holds.
 */
package com.galdarix.uhome.uplus.plugin.upfamily.action.family;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.entity.Family;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.upfamily.action.FamilyPluginBaseAction;

import org.json.JSONObject;

/**
 * Makes one of the user's families the current one.
 */
public class SetCurrentFamilyAction extends FamilyPluginBaseAction {

    public static final String ACTION = "setCurrentFamilyForFamily";

    public SetCurrentFamilyAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public void execute(UpUserDomain up, JSONObject args) {
        final String familyId = JsonUtil.optString(args, "familyId");
        if (UpBaseHelper.isBlank(familyId)) {
            invokeIllegalArgument(args);
            return;
        }
        // An id the user does not hold answers invokeFamilyNotExists and leaves the current family
        // unchanged.
        final Family family = up.getUser().getFamilyById(familyId);
        if (family == null) {
            invokeFamilyNotExists();
            return;
        }
        // The change is made in place with no callback, so the success reply with null data
        // follows straight after it.
        up.getUser().setCurrentFamily(family);
        onResult(createSuccessResult(null));
    }

    @Override
    public String getAction() {
        return ACTION;
    }
}
