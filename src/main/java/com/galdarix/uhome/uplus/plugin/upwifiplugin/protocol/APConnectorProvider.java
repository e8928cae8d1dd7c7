/*
 * Connects to an access point, optionally timed, and removes its saved configuration.
 */
package com.galdarix.uhome.uplus.plugin.upwifiplugin.protocol;

import io.reactivex.Observable;

public interface APConnectorProvider {

    Observable<Boolean> connect();

    Observable<Boolean> connect(int timeout);

    void removeWifiConfiguration();

}
