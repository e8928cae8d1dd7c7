package com.galdarix.uhome.crash.monitor.config

import androidx.annotation.StringDef

/**
 * 产品环境（productFlavors）："shengchan" 生产，"yanshou" 验收
 */
@StringDef("shengchan", "yanshou")
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.PROPERTY, AnnotationTarget.FIELD)
annotation class ProductEnvironment
