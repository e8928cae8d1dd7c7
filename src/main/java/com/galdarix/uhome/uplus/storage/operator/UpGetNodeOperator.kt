/*
 * Reads one node's value. Here doOperateNode always returns false because checkCondition is false,
 * so the read happens only through getOperateNodeData, which needs no transaction and sends no
 * notification.
 */
package com.galdarix.uhome.uplus.storage.operator

import com.galdarix.uhome.uplus.storage.UpStorageHelper
import com.galdarix.uhome.uplus.storage.UpStorageLog

class UpGetNodeOperator(param: UpOperateNodeParam) : AbstractNodeOperator(param) {

    /**
     * Returning false keeps doOperateNode from opening a transaction for a read.
     */
    override fun checkCondition(): Boolean {
        return false
    }

    override fun doOperate(): Boolean {
        return false
    }

    override fun getOperateNodeData(): String? {
        return when {
            param.name.isEmpty() -> {
                UpStorageLog.logger().info("getNode node failed:name is null or empty")
                null
            }
            else -> {
                // Null is returned for a missing node or for one whose cached type differs from
                // param.type. Otherwise, number types with children yield the children's total in
                // place of the stored value.
                val cacheData = param.cacheNodeManager.searchNodeData(param.name)
                when {
                    cacheData == null -> {
                        UpStorageLog.logger().info("getNode node failed:node not exists")
                        null
                    }
                    cacheData.type != param.type -> {
                        UpStorageLog.logger().info(
                            "getNode node failed:node type mismatch,source node type:{},target node type:{}",
                            param.type,
                            cacheData.type
                        )
                        null
                    }
                    else -> {
                        val isNumberNodeType = UpStorageHelper.isNumberNode(param.type)
                        getNodeLogic(param.name, param.type, isNumberNodeType, cacheData.value)
                    }
                }
            }
        }
    }

    override fun doNotifyNode() {
    }

}
