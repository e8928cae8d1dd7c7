/*
 * Declares getters for server domains, port numbers, integer settings and a country ISO code,
 * which an implementation supplies to callers.
 */
package com.galdarix.uhome.uplus.sedeviceinitkit;

public interface MultiDataCenterProvider {

    String getHaigeekDomain();

    String getProfileDomain();

    String getUserDomain();

    int getIdentify();

    int getUserPort();

    int getUplugPort();

    int getCAType();

    String getUplugDomain();

    String getUwsDomain();

    String getUserRegisterCountryCodeIso();

    String getAnalyticsDomain();
}
