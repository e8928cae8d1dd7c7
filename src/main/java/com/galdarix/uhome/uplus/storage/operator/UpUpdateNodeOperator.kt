/*
 * Changes a cached node's value under doOperateNode. checkCondition finds the node and stores it
 * in node, doOperate writes through the cache manager, and doNotifyNode reports the change.
 * isNumber and isValueEqual are set in doOperate and read by doNotifyNode, so that call order must
 * hold.
 */
package com.galdarix.uhome.uplus.storage.operator

import com.galdarix.uhome.uplus.storage.UpStorageHelper
import com.galdarix.uhome.uplus.storage.UpStorageLog

class UpUpdateNodeOperator(param: UpOperateNodeParam) : AbstractNodeOperator(param) {

    private var isNumber = false
    private var isValueEqual = false

    override fun checkCondition(): Boolean {
        // Fails on a missing node or a type mismatch. Only on success is node set, which doOperate
        // relies on through node!!.
        val cacheData = param.cacheNodeManager.searchNodeData(param.name)
        when {
            cacheData == null -> {
                UpStorageLog.logger().info("updateNode node failed:node not exists")
            }
            cacheData.type != param.type -> {
                UpStorageLog.logger().info(
                    "updateNode node failed:node type mismatch,source node type:{},target node type:{}",
                    param.type,
                    cacheData.type
                )
            }
            else -> {
                this.node = cacheData
                return true
            }
        }
        return false
    }

    override fun doOperate(): Boolean {
        // 数值类型节点只有在没有子节点时才允许更新
        isNumber = UpStorageHelper.isNumberNode(param.type)
        if (isNumber) {
            // For a number node with children, getNodeLogic computes the read value as their sum,
            // so writing its own value is refused and the transaction is not committed.
            val upNodeDataList = param.cacheNodeManager.searchChildrenData(param.name)
            val isNeedUpdate = upNodeDataList == null || upNodeDataList.isEmpty()
            UpStorageLog.logger().info("updateNode numberLogic isNeedUpdate = $isNeedUpdate")
            if (!isNeedUpdate) {
                UpStorageLog.logger().info("updateNode node failed")
                return false
            }
        }
        // An unchanged value counts as success without any write. The transaction still commits,
        // but isValueEqual stops the notification.
        return if (param.value == node!!.value) {
            UpStorageLog.logger().info("updateNode node value is equal")
            isValueEqual = true
            true
        } else {
            val result = param.cacheNodeManager.updateNodeData(
                param.name,
                node!!.uuid,
                param.type,
                param.value
            )
            UpStorageLog.logger().info("updateNode node param = $param")
            result
        }
    }

    override fun doNotifyNode() {
        // 判断是否有当前节点或父节点注册的监听器
        if (isRegister && !isValueEqual) {
            val mNameList = UpStorageHelper.makeNamesReverse(param.name)
            // Number nodes notify every name that makeNamesReverse returns for param.name, since
            // summed values read for other names can include this node. Other types notify only
            // their own name.
            if (isNumber) {
                for (name in mNameList) {
                    doNotifyNodeChange("update", name)
                }
            } else {
                doNotifyNodeChange("update", param.name)
            }
        } else {
            UpStorageLog.logger().info("doNotifyNode not register or valueEqual")
        }
    }
}
