/*
 * One decoded storage node: name, timestamps, integer type and optional value.
 */
package com.galdarix.uhome.uplus.rust.storage

data class NodeData<T>(
    val uuid: String,
    val name: String,
    val createTime: Long,
    val updateTime: Long,
    val type: Int,
    val value: T?
)
