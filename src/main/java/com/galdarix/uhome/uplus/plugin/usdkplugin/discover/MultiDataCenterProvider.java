/*
 * Supplies data-center settings: service domains, the uplug and user ports, a CA type and the
 * user's registration country ISO code.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.discover;

public interface MultiDataCenterProvider {
    String getUwsDomain();

    String getUserDomain();

    String getAnalyticsDomain();

    String getProfileDomain();

    String getHaigeekDomain();

    String getUplugDomain();

    int getUplugPort();

    int getUserPort();

    int getCAType();

    String getUserRegisterCountryCodeIso();
}
