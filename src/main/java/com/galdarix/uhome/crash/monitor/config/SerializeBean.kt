package com.galdarix.uhome.crash.monitor.config

import java.io.Serializable

/**
 * 上报数据实体的标记接口
 */
interface SerializeBean : Serializable
