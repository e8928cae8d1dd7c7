package com.galdarix.uhome.uplus.logic.model.resource;

/**
 * 资源配置中图标的地址（LE侧）
 */
public class IconUri {
    /**
     * The icon slots of Icon.EMPTY.
     */
    public static IconUri EMPTY = new IconUri();
}
