/*
 * Reads the current family, or its id, from the user domain's user, returning null when there is
 * no user or no current family.
 */
package com.galdarix.uhome.updevice.utils;

import com.galdarix.uhome.uplus.foundation.UpUserDomainInjection;
import com.galdarix.uhome.uplus.foundation.entity.Family;
import com.galdarix.uhome.uplus.foundation.entity.User;

public class FamilyUtils {
    public static Family getCurrentFamily() {
        User user = UpUserDomainInjection.provideUserDomain()
                .getUser();
        if (user == null) {
            return null;
        }
        return user.getCurrentFamily();
    }

    public static String getCurrentFamilyId() {
        Family f = getCurrentFamily();
        if (f == null) {
            return null;
        }
        return f.familyId();
    }
}
