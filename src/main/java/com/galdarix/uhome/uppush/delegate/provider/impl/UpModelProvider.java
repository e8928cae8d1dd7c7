/*
 * Builds a RegisterInfo from a push id and channel id, adding the app's client id and version name
 * and the device model and OS release from Build.
 */
package com.galdarix.uhome.uppush.delegate.provider.impl;

import android.os.Build;

import com.galdarix.uhome.upbase.util.AppUtils;
import com.galdarix.uhome.uppush.model.api.PushAbilityAction;
import com.galdarix.uhome.uppush.model.api.RegisterInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Builds the registration of a push id from the device and the app.
 */
public class UpModelProvider {

    /**
     * A null ability set gives an empty list. Abilities are sent by constant name, e.g. DIALOG as
     * "DIALOG", in the set's iteration order.
     */
    public RegisterInfo createRegisterInfo(String pushId, int channelId, Set<PushAbilityAction> abilities) {
        List<String> names = new ArrayList<>();
        if (abilities != null) {
            for (PushAbilityAction ability : abilities) {
                names.add(ability.name());
            }
        }
        return new RegisterInfo(pushId, channelId, AppUtils.getClientId(), AppUtils.getVersionName(),
                Build.MODEL, Build.VERSION.RELEASE, names);
    }
}
