/*
 * Service environments a log can belong to.
 */
package com.galdarix.uhome.uplog.core.define;

/**
 * 日志所属的服务环境。
 */
public enum UpLogEnvDef {
    SC
}
