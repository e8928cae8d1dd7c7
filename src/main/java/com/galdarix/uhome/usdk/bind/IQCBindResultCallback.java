/*
 * Bind result callback whose three-argument progress method defaults to the five-argument one,
 * with an empty bssid and enableScanCode false.
 */
package com.galdarix.uhome.usdk.bind;

public interface IQCBindResultCallback<R> extends IBindResultCallback<R> {

    void notifyProgress(BindProgress progress, String ssid, String password, String bssid, boolean enableScanCode);

    @Override
    default void notifyProgress(BindProgress progress, String ssid, String password) {
        notifyProgress(progress, ssid, password, "", false);
    }
}
