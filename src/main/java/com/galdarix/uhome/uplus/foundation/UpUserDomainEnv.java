package com.galdarix.uhome.uplus.foundation;

/**
 * Server environment of the user domain: region (China, South-East Asia, shop) and stage.
 */
public enum UpUserDomainEnv {
    CHINA,
    CHINA_TEST,
    CHINA_DEBUG,
    SE_ASIA,
    SE_ASIA_TEST,
    SHOP,
    SHOP_TEST,
    SHOP_DEBUG
}
