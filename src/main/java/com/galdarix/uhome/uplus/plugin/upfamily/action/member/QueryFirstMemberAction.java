/*
 * Answers with the family's first-joined member. familyId must be non-blank and name a family the
 * user holds, then queryFirstJoinMember asks for the member and the callback converts it. The
 * result's extra data is copied into a FlutterMemberInfo or an H5MemberInfo by platform,
 * serialised with gson and reparsed, and the reply is sent as a success.
 */
package com.galdarix.uhome.uplus.plugin.upfamily.action.member;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.entity.Family;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.upfamily.action.FamilyPluginBaseAction;
import com.galdarix.uhome.uplus.plugin.upfamily.model.flutter.FlutterMemberInfo;
import com.galdarix.uhome.uplus.plugin.upfamily.model.h5.H5MemberInfo;
import com.galdarix.uhome.uplus.plugin.upfamily.util.FamilyPluginHelper;
import com.galdarix.uhome.uplus.plugin.upfamily.util.FamilyPluginLogger;

import org.json.JSONObject;

/**
 * Replies with the member who joined the family first, in the member model of the calling platform.
 */
public class QueryFirstMemberAction extends FamilyPluginBaseAction {

    public static final String ACTION = "queryFirstMemberForFamily";

    public QueryFirstMemberAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public void execute(UpUserDomain up, JSONObject args) {
        final String familyId = JsonUtil.optString(args, "familyId");
        if (UpBaseHelper.isBlank(familyId)) {
            invokeIllegalArgument(args);
            return;
        }
        final Family family = up.getUser().getFamilyById(familyId);
        if (family == null) {
            invokeFamilyNotExists();
            return;
        }
        family.queryFirstJoinMember(result -> {
            // A failed query goes only to invokeFailureResult.
            if (!result.isSuccessful()) {
                invokeFailureResult(result);
                return;
            }
            // Starts empty so that a conversion failure still leaves something to send.
            JSONObject member = new JSONObject();
            try {
                H5MemberInfo model = getPluginPlatform() == PluginPlatform.Flutter
                        ? FamilyPluginHelper.convertMember(new FlutterMemberInfo(), result.getExtraData())
                        : FamilyPluginHelper.convertMember(new H5MemberInfo(), result.getExtraData());
                // gson serialises by the object's runtime class, so on Flutter the
                // FlutterMemberInfo fields are written even though the variable is typed
                // H5MemberInfo.
                member = new JSONObject(gson.toJson(model));
            } catch (Exception e) {
                // The exception is only logged; the reply below is still a success, carrying the
                // empty object.
                FamilyPluginLogger.logger().error("action:{},exception:{}", ACTION, e.getMessage());
            }
            onResult(createSuccessResult(member));
        });
    }

    @Override
    public String getAction() {
        return ACTION;
    }
}
