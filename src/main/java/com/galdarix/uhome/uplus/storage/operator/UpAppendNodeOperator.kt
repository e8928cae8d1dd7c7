package com.galdarix.uhome.uplus.storage.operator

import com.galdarix.uhome.uplus.storage.UpStorageHelper
import com.galdarix.uhome.uplus.storage.UpStorageLog

/**
 * Adds a node that does not exist yet. Missing parent nodes are created with the type's default
 * value; parents that exist must have the node's type.
 */
class UpAppendNodeOperator(param: UpOperateNodeParam) : AbstractNodeOperator(param) {

    private val parentNames = UpStorageHelper.makeNamesReverse(param.name).drop(1).filter { it.isNotEmpty() }.reversed()

    override fun checkCondition(): Boolean {
        if (param.cacheNodeManager.searchNodeData(param.name) != null) {
            UpStorageLog.logger().info("appendNode node failed:node already exists")
            return false
        }
        for (parentName in parentNames) {
            val parent = param.cacheNodeManager.searchNodeData(parentName)
            if (parent != null && parent.type != param.type) {
                UpStorageLog.logger().info(
                    "appendNode node failed:parent node type mismatch,parent node type:{},node type:{}",
                    parent.type,
                    param.type
                )
                return false
            }
        }
        return true
    }

    override fun doOperate(): Boolean {
        for (parentName in parentNames) {
            if (param.cacheNodeManager.searchNodeData(parentName) == null &&
                param.cacheNodeManager.createNodeData(parentName, param.type, UpStorageHelper.getDefaultValue(param.type)) == null
            ) {
                return false
            }
        }
        node = param.cacheNodeManager.createNodeData(param.name, param.type, param.value)
        UpStorageLog.logger().info("appendNode node param = $param")
        return node != null
    }

    override fun doNotifyNode() {
        if (isRegister) {
            doNotifyNodeChange("add", param.name)
            // A number parent reads as the sum of its children, so its value changed too.
            if (UpStorageHelper.isNumberNode(param.type)) {
                parentNames.forEach { doNotifyNodeChange("update", it) }
            }
        }
    }
}
