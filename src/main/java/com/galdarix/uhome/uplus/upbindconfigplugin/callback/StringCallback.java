package com.galdarix.uhome.uplus.upbindconfigplugin.callback;

/**
 * A text result, such as the phone number suffix of a device's binder.
 */
public interface StringCallback {
    void onStringCallback(String value);
}
