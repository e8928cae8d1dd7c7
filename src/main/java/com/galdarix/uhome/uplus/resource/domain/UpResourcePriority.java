/*
 * Two download priority levels, declared LOW first and HIGH second.
 */
package com.galdarix.uhome.uplus.resource.domain;

/**
 * 资源下载的优先级。
 */
public enum UpResourcePriority {
    LOW, HIGH
}
