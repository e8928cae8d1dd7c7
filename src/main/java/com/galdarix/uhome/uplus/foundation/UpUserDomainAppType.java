package com.galdarix.uhome.uplus.foundation;

/**
 * The client app the user domain serves.
 */
public enum UpUserDomainAppType {
    ZHI_JIA
}
