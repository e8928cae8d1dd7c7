package com.galdarix.uhome.uplus.storage.node

/**
 * One stored node: its path name, times, type and value as text.
 */
data class UpNodeData(
    val uuid: String,
    val name: String,
    val createTime: Long,
    val updateTime: Long,
    var value: String?,
    val type: UpNodeType
)
