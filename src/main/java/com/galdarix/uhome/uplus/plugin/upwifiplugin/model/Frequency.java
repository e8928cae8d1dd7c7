package com.galdarix.uhome.uplus.plugin.upwifiplugin.model;

/**
 * G24 stands for the 2.4 GHz band and G50 for the 5 GHz band.
 */
public enum Frequency {
    NONE,/**暂时没有*/
    G24,
    /** 2.4G*/
    G50
    /** 5G*/
}
