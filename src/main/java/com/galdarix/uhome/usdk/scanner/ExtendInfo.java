/*
 * Immutable holder for a device's extended version data (protocol, config, key, hardware, platform
 * and software short id); only the software short id can be changed after construction.
 */
package com.galdarix.uhome.usdk.scanner;

public class ExtendInfo {
    private final String protoVer;
    private final String configVer;
    private final String keyVer;
    private final String hwVer;
    private final String hwPlatform;

    public ExtendInfo(String protoVer, String configVer, String keyVer, String hwVer, String hwPlatform, String swShortID) {
        this.protoVer = protoVer;
        this.configVer = configVer;
        this.keyVer = keyVer;
        this.hwVer = hwVer;
        this.hwPlatform = hwPlatform;
        this.swShortID = swShortID;
    }

    /**
     * The one non-final field; setSwShortID replaces the value given to the constructor.
     */
    private String swShortID;

    public String getConfigVer() {
        return configVer;
    }

    public String getHwPlatform() {
        return hwPlatform;
    }

    public String getHwVer() {
        return hwVer;
    }

    public String getKeyVer() {
        return keyVer;
    }

    public String getProtoVer() {
        return protoVer;
    }

    public String getSwShortID() {
        return swShortID;
    }

    public void setSwShortID(String swShortID) {
        this.swShortID = swShortID;
    }

    @Override
    public String toString() {
        // Quotes each field, so a null prints as 'null' and an empty value as ''.
        return "ExtendInfo{" +
                "protoVer='" + protoVer + '\'' +
                ", configVer='" + configVer + '\'' +
                ", keyVer='" + keyVer + '\'' +
                ", hwVer='" + hwVer + '\'' +
                ", hwPlatform='" + hwPlatform + '\'' +
                ", swShortID='" + swShortID + '\'' +
                '}';
    }
}
