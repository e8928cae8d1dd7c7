/*
 * Reads the signed-in user's id, the current family's id and the user's member type in that family
 * from the injected user domain. Each static method fetches the domain anew on every call and
 * keeps no state of its own, so results follow whatever the domain holds at that moment. A missing
 * domain, auth data, user or family gives "" or MEMBER_TYPE_MEMBER rather than null.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.family;

import com.galdarix.uhome.uplus.foundation.UpUserDomainInjection;
import com.galdarix.uhome.uplus.foundation.entity.User;
import com.galdarix.uhome.uplus.foundation.user.AuthData;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.UsdkPluginLog;

public class FamilyManager {

    /**
     * Member-type codes: creator 0, manager 1, ordinary member 2; getCurrentFamilyMemberType falls
     * back to MEMBER_TYPE_MEMBER.
     */
    public static final int MEMBER_TYPE_CREATOR = 0;
    public static final int MEMBER_TYPE_MANAGER = 1;
    public static final int MEMBER_TYPE_MEMBER = 2;

    public static String getUserId(){
        if(UpUserDomainInjection.provideUserDomain() != null){
            AuthData authData = UpUserDomainInjection.provideUserDomain().getAuthData();
            if(authData != null){
                return authData.getUHomeUserId();
            }
        }

        return "";
    }

    public static int getCurrentFamilyMemberType(){
        if(UpUserDomainInjection.provideUserDomain() != null){
            User user = UpUserDomainInjection.provideUserDomain().getUser();
            if(user != null && user.getCurrentFamily() != null){
                // The family's value is returned unchecked, so it is not limited to the three
                // constants above; it is logged before returning.
                final int memberType = user.getCurrentFamily().getCurrentMemberType();
                UsdkPluginLog.logger().info("FamilyManager getCurrentFamilyMemberType memberType is {}", memberType);
                return memberType;
            }
        }

        // 没有当前家庭信息时，按普通成员处理
        return MEMBER_TYPE_MEMBER;
    }

    public static String getCurrentFamilyId(){
        if(UpUserDomainInjection.provideUserDomain() != null){
            User user = UpUserDomainInjection.provideUserDomain().getUser();
            if(user != null && user.getCurrentFamily() != null){
                return user.getCurrentFamily().familyId();
            }
        }

        return "";
    }
}
