/*
 * Holds the Bind function toggle as two lists of country codes, which Gson fills from remote
 * config; toString prints both lists for logging.
 */
package com.galdarix.uhome.uplus.seasia.application.entity;

import java.util.List;

public class BindToggle {

    public List<String> bindUseH5CountryCodeList;
    public List<String> bindShowScanCountryCodeList;

    @Override
    public String toString() {
        return "BindToggle{" +
                "bindUseH5CountryCodeList=" + bindUseH5CountryCodeList +
                ", bindShowScanCountryCodeList=" + bindShowScanCountryCodeList +
                '}';
    }
}
