/*
 * Lists the control states a device can be in, each built from a Chinese label and a short key;
 * only the key is kept, returned and compared.
 */
package com.galdarix.uhome.usdk.base.api;

public enum DeviceControlState {
    /**
     * 不可控制
     */
    NONE("不可控制", "none"),

    /**
     * 可控制
     */
    CONTROLLABLE("可控制", "controllable"),

    /**
     * 靠近可控制
     */
    NEAR_CONTROLLABLE("靠近可控制", "nearControllable"),

    /**
     * 可控制且设备侧鉴权通过
     */
    CONTROLLABLE_AND_AUTHORIZED("可控制且设备侧鉴权通过", "controllableAndAuth"),

    /**
     * 新流程下的可控制
     */
    CONTROLLABLE_NEW_FLOW("可控制", "controllableNewFlow");

    final String name;

    DeviceControlState(String name, String key) {
        this.name = key;
    }

    public String getName() {
        return name;
    }

    /**
     * Compares keys, so CONTROLLABLE and CONTROLLABLE_NEW_FLOW differ despite sharing a label;
     * dest must be non-null.
     */
    public boolean sameAs(DeviceControlState dest) {
        if (this.name.equals(dest.getName())) {
            return true;
        }
        return false;
    }
}
