/*
 * Holds optional resource lookup fields, each nullable and defaulting to null.
 */
package com.galdarix.uhome.uplus.bind.domain.model

data class ResourceLoaderInfo(
    val model: String? = null,//默认型号
    val typeIds: List<String>? = null,//设备类型
    val prodNo: String? = null,
    val category: String? = null,//品类
    val resourceName: String? = null
)
