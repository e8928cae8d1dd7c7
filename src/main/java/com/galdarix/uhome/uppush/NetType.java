package com.galdarix.uhome.uppush;

/**
 * Server environment of the push servers: production (SC), YS and YZ test environments, LT.
 */
public enum NetType {
    SC, LT, YS, YZ, UNKNOWN
}
