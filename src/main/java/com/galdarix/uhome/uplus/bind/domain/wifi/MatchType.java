/*
 * How a scan filter's apName is compared with a scanned SSID.
 */
package com.galdarix.uhome.uplus.bind.domain.wifi;

public enum MatchType {
    PREFIX,
    EQUALS,
    SUFFIX
}
