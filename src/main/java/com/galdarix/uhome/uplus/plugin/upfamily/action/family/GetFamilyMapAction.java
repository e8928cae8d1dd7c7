/*
 * Builds one JSON object of every family the logged-in user has, keyed by family id. Each family
 * is converted to the Flutter or the H5 model according to the platform the action was created
 * for, serialised with gson and reparsed into a JSONObject.
 */
package com.galdarix.uhome.uplus.plugin.upfamily.action.family;

import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.UpUserLoginState;
import com.galdarix.uhome.uplus.foundation.entity.Family;
import com.galdarix.uhome.uplus.foundation.entity.User;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upfamily.action.FamilyPluginBaseAction;
import com.galdarix.uhome.uplus.plugin.upfamily.util.FamilyPluginHelper;

import org.json.JSONObject;

/**
 * Replies with the user's families keyed by family id, each in the family model of the calling
 * platform.
 */
public class GetFamilyMapAction extends FamilyPluginBaseAction {

    public static final String ACTION = "getFamiliesForFamily";

    public GetFamilyMapAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public void execute(UpUserDomain up, JSONObject args) throws Exception {
        // The login state is checked before the user is read, so a logged-out caller gets
        // invokeUserNotLogin rather than the not-ready answer.
        if (up.getLoginState() != UpUserLoginState.LOGGED_IN) {
            invokeUserNotLogin();
            return;
        }
        User user = up.getUser();
        if (user == null || user.getFamilyList() == null) {
            invokeUserDataNotReady();
            return;
        }
        JSONObject families = new JSONObject();
        // An empty family list gives a success with an empty object, and a repeated family id
        // keeps the later family. Exceptions from put or from parsing propagate out of execute.
        for (Family family : user.getFamilyList()) {
            Object model = getPluginPlatform() == PluginPlatform.Flutter
                    ? FamilyPluginHelper.convertFlutterFamilyModel(family)
                    : FamilyPluginHelper.convertH5FamilyModel(family);
            families.put(family.familyId(), new JSONObject(gson.toJson(model)));
        }
        onResult(createSuccessResult(families));
    }

    @Override
    public String getAction() {
        return ACTION;
    }
}
