/*
 * Platforms a log can belong to.
 */
package com.galdarix.uhome.uplog.core.define;

/**
 * 日志所属的平台。
 */
public enum UpLogPlatDef {
    SA,
    ZHIJIA
}
