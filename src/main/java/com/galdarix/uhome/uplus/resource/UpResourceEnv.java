/*
 * Four service environments, each with a fixed gray flag: true for the two _GRAY constants and
 * false for the others.
 */
package com.galdarix.uhome.uplus.resource;

/**
 * 资源服务所处的环境。
 */
public enum UpResourceEnv {
    CHINA(false),
    CHINA_GRAY(true),
    SE_ASIA(false),
    SE_ASIA_GRAY(true);

    private final boolean grayMode;

    UpResourceEnv(boolean grayMode) {
        this.grayMode = grayMode;
    }

    /**
     * @return 是否灰度模式（使用测试数据）。
     */
    public boolean isGrayMode() {
        return grayMode;
    }
}
