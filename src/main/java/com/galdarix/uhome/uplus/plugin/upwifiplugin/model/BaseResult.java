/*
 * Immutable pair of an extra code and an extra info string, both fixed at construction; subclasses
 * add their own payload.
 */
package com.galdarix.uhome.uplus.plugin.upwifiplugin.model;

public class BaseResult {
    private final String extraCode;
    private final String extraInfo;

    public BaseResult(String extraCode, String extraInfo) {
        this.extraCode = extraCode;
        this.extraInfo = extraInfo;
    }

    public String getExtraCode() {
        return extraCode;
    }


    public String getExtraInfo() {
        return extraInfo;
    }

}
