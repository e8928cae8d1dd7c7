/*
 * Base for node operations: doOperateNode runs a subclass's checkCondition, then runs doOperate
 * inside a storage transaction, commits only when doOperate returns true, and calls doNotifyNode
 * after the transaction has ended. Subclasses share the protected node field, which checkCondition
 * may fill for doOperate to use. They also share isRegister, which is fixed when the object is
 * built. getNodeLogic and getTotalCount give number nodes that have children the sum of their
 * children's cached values instead of their own value.
 */
package com.galdarix.uhome.uplus.storage.operator

import com.galdarix.uhome.uplus.storage.UpStorageHelper
import com.galdarix.uhome.uplus.storage.UpStorageLog
import com.galdarix.uhome.uplus.storage.node.UpNodeData
import com.galdarix.uhome.uplus.storage.node.UpNodeType
import java.math.BigDecimal

abstract class AbstractNodeOperator(protected val param: UpOperateNodeParam) : UpNodeOperator {

    // 节点数据对象
    protected var node: UpNodeData? = null
    /**
     * Evaluated once at construction, so doNotifyNode does not see a listener registered for the
     * name or a parent after the operator is built.
     */
    protected var isRegister: Boolean = param.dataChangeDelegate.hasNodeOrParentNodeListener(param.name)

    override fun doOperateNode(): Boolean {
        var isOperateSuccess = false
        UpStorageLog.logger().info("doOperateNode isRegister=$isRegister")
        // An empty name or a failed check returns false without opening a transaction. A false
        // beginTransaction also returns false, and doOperate is not run.
        if (param.name.isNotEmpty() && checkCondition()) {
            if (param.storageDelegate.beginTransaction()) {
                isOperateSuccess = doOperate()
                UpStorageLog.logger().info("doOperate result= $isOperateSuccess")
                if (isOperateSuccess) {
                    // Marked successful before endTransaction so the work is committed.
                    // Notification comes only after the transaction is closed.
                    param.storageDelegate.setTransactionSuccessful()
                    param.storageDelegate.endTransaction()
                    // 操作成功，发送数据变更通知
                    doNotifyNode()
                } else {
                    // Ends the transaction without marking it successful, so doOperate's changes
                    // are not committed.
                    param.storageDelegate.endTransaction()
                }
            }
        }
        return isOperateSuccess
    }

    override fun getOperateNodeData(): String? {
        return null
    }

    abstract fun checkCondition(): Boolean

    abstract fun doOperate(): Boolean

    abstract fun doNotifyNode()

    /**
     * Returns value as given unless isNumberNodeType is true and the cache has children for name.
     * In that case it returns getTotalCount's sum, which is null for a nodeType that getTotalCount
     * doesn't handle.
     */
    fun getNodeLogic(name: String, nodeType: UpNodeType, isNumberNodeType: Boolean, value: String?): String? {
        var mValue: String? = value
        if (isNumberNodeType) {
            val upNodeDataList = param.cacheNodeManager.searchChildrenData(name)
            if (upNodeDataList != null && upNodeDataList.isNotEmpty()) {
                mValue = getTotalCount(upNodeDataList, nodeType)
                UpStorageLog.logger().info("getNode numberLogic upNodeDataList = $upNodeDataList")
                UpStorageLog.logger().info("getNode numberLogic value = ${mValue}")
            } else {
                UpStorageLog.logger().info("getNode numberLogic value = ${mValue}")
            }
        } else {
            UpStorageLog.logger().info("getNode not numberLogic value = ${mValue}")
        }
        return mValue
    }

    /**
     * Sums the children according to nodeType. For INTEGER, children whose values string2Int turns
     * into 3 and 4 give "7". FLOAT and DOUBLE values are passed through float2Int or double2Int
     * before being added as BigDecimal. Any other type returns null.
     */
    private fun getTotalCount(upNodeDataList: List<UpNodeData>, nodeType: UpNodeType): String? {
        when (nodeType) {
            UpNodeType.INTEGER -> {
                var searchIntTotal = 0
                searchTotalValue(upNodeDataList) {
                    val intValue = UpStorageHelper.string2Int(it)
                    searchIntTotal += intValue
                }
                return searchIntTotal.toString()
            }
            UpNodeType.FLOAT -> {
                var searchFloatTotal = BigDecimal(0)
                searchTotalValue(upNodeDataList) {
                    val floatValue = UpStorageHelper.string2Float(it)
                    val intValue = UpStorageHelper.float2Int(floatValue)
                    searchFloatTotal = searchFloatTotal.add(BigDecimal(intValue))
                }
                return searchFloatTotal.toString()
            }
            UpNodeType.DOUBLE -> {
                var searchDoubleTotal = BigDecimal(0)
                searchTotalValue(upNodeDataList) {
                    val doubleValue = UpStorageHelper.string2Double(it)
                    val intValue = UpStorageHelper.double2Int(doubleValue)
                    searchDoubleTotal = searchDoubleTotal.add(BigDecimal(intValue))
                }
                return searchDoubleTotal.toString()
            }
            UpNodeType.LONG -> {
                var searchLongTotal = 0L
                searchTotalValue(upNodeDataList) {
                    val longValue = UpStorageHelper.string2Long(it)
                    searchLongTotal += longValue
                }
                return searchLongTotal.toString()
            }
            else -> {
            }
        }
        return null
    }

    /**
     * Children whose value is null are skipped rather than counted.
     */
    private fun searchTotalValue(upNodeDataList: List<UpNodeData>, listener: (value: String) -> Unit) {
        for (upNodeData in upNodeDataList) {
            upNodeData.value?.let {
                listener.invoke(it)
            }
        }
    }

    fun doNotifyNodeChange(action: String, key: String) {
        param.dataChangeDelegate.notifyNodeChange(action, key)
    }
}
