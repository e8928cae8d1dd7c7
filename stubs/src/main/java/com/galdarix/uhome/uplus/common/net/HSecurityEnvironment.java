package com.galdarix.uhome.uplus.common.net;

/**
 * Stand-in for the security library's server environment (the library is not served).
 */
public enum HSecurityEnvironment {
    PRODUCTION,
    PRE_PRODUCTION
}
