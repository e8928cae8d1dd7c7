/*
 * Lists the vendor types used to key the processor registry. Each constant carries a code and a
 * display name.
 */
package com.galdarix.uhome.uplus.kit.upluskit.uppush.vendor;

/**
 * 厂商类型枚举
 */
public enum VendorType {
    XIAOMI("xiaomi", "小米"),
    HUAWEI("huawei", "华为"),
    HONOR("honor", "荣耀"),
    OPPO("oppo", "OPPO"),
    VIVO("vivo", "vivo"),
    DEFAULT("default", "默认");
    
    private final String code;
    private final String name;
    
    VendorType(String code, String name) {
        this.code = code;
        this.name = name;
    }
    
    public String getCode() {
        return code;
    }
    
    /**
     * Returns the display name shown in the log lines. This is a different value from the enum's
     * built-in name(), which would return the constant's identifier.
     */
    public String getName() {
        return name;
    }
}
