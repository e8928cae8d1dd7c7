package com.galdarix.uhome.crash.monitor.config

import androidx.annotation.StringDef

/**
 * 日志领域："China" 或 "SoutheastAsia"（决定上报的服务地址）
 */
@StringDef("China", "SoutheastAsia")
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.PROPERTY, AnnotationTarget.FIELD)
annotation class Region
