package com.galdarix.uhome.uppush;

/**
 * Product line whose push servers the data source talks to.
 */
public enum ProductType {
    CHINA, SE_ASIA, EUROPE, SYN_SCENE
}
