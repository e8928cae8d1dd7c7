package com.galdarix.uhome.uplus.storage.operator

import com.galdarix.uhome.uplus.storage.UpStorageHelper
import com.galdarix.uhome.uplus.storage.UpStorageLog

/**
 * Deletes a node of any type together with its sub-nodes.
 */
class UpDeleteNodeOperator(param: UpOperateNodeParam) : AbstractNodeOperator(param) {

    override fun checkCondition(): Boolean {
        node = param.cacheNodeManager.searchNodeData(param.name)
        if (node == null) {
            UpStorageLog.logger().info("deleteNode node failed:node not exists")
            return false
        }
        return true
    }

    override fun doOperate(): Boolean {
        return param.cacheNodeManager.deleteNodeData(param.name)
    }

    override fun doNotifyNode() {
        if (isRegister) {
            doNotifyNodeChange("delete", param.name)
            // A number parent reads as the sum of its children, so its value changed too.
            if (UpStorageHelper.isNumberNode(node!!.type)) {
                UpStorageHelper.makeNamesReverse(param.name).drop(1).forEach { doNotifyNodeChange("update", it) }
            }
        }
    }
}
