package com.galdarix.uhome.uplus.storage.operator

/**
 * One node operation: a write through doOperateNode, or a read through getOperateNodeData.
 */
interface UpNodeOperator {
    fun doOperateNode(): Boolean
    fun getOperateNodeData(): String?
}
